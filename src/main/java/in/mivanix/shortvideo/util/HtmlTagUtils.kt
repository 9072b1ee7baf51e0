/*
 * Replaces @{key} placeholders with colored @name text and parses the result as HTML.
 */
package `in`.mivanix.shortvideo.util

import android.text.Html
import android.text.Spanned

/**
 * @description 字段串富文本处理类
 */
object HtmlTagUtils {

    fun buildTaggedHtml(input: String, tags: Map<String, String>): Spanned {
        var result = input
        tags.entries.forEach {
            // For tags 7 to Ann, "hi @{7}" becomes "hi <font color='#ffdd00'>@Ann </font>".
            // Unmatched placeholders stay as plain text.
            result = result.replace("@{${it.key}}", wrapInColor("@${it.value} "))
        }
        return Html.fromHtml(result)
    }

    private fun wrapInColor(text: String) = String.format("<font color='%s'>"
            + "%s" + "</font>", "#ffdd00", text)

}
