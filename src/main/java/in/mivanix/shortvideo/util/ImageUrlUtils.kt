package `in`.mivanix.shortvideo.util

import android.widget.ImageView

object ImageUrlUtils {
    /**
     * The url to load into the view: trimmed, and a scheme-less "//host/…" address gets https.
     * Null for a blank url.
     */
    fun buildUrl(view: ImageView?, url: String?): String? {
        val trimmed = url?.trim()
        if (trimmed.isNullOrEmpty()) return null
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }
}
