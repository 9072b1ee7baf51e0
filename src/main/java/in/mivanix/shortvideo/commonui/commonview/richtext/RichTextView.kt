/*
 * Builds a SpannableString in which each matching user or topic token gets its own TapSpan, a
 * ClickableSpan that colours its text and calls the matching listener. spanAll marks every
 * occurrence of a token. onTouchEvent maps a finger lift to a character offset and clicks the
 * TapSpan found there, so the spans react without a movement method being set on the view.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanAtUserCallBackListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanTopicCallBackListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.HashTagModel
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * Shows text with each "@name" of the given users and each "#name" of the given topics coloured
 * and tappable. A tap on such a span goes to its listener; a tap elsewhere is a plain click.
 */
class RichTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private var atColor = Color.BLUE
    private var topicColor = Color.BLUE
    private var atUserListener: SpanAtUserCallBackListener? = null
    private var topicListener: SpanTopicCallBackListener? = null

    fun setAtColor(color: Int) {
        atColor = color
    }

    fun setTopicColor(color: Int) {
        topicColor = color
    }

    fun setSpanAtUserCallBackListener(listener: SpanAtUserCallBackListener?) {
        atUserListener = listener
    }

    fun setSpanTopicCallBackListener(listener: SpanTopicCallBackListener?) {
        topicListener = listener
    }

    /**
     * A user is looked up as "@name", or as the bare name when the text has no "@name".
     */
    fun setRichText(text: String?, users: List<UserModel>?, topics: List<HashTagModel>?) {
        val spannable = SpannableString(text ?: "")
        users?.forEach { user ->
            if (user.name.isEmpty()) return@forEach
            // Example: text "hi bo" with user "bo" has no "@bo", so the bare "bo" is marked, even
            // inside a longer word such as "bob".
            val token = if (spannable.indexOf("@" + user.name) >= 0) "@" + user.name else user.name
            // The span captures this user, so a tap reports the right model.
            spanAll(spannable, token, object : TapSpan(atColor) {
                override fun onClick(widget: View) {
                    atUserListener?.onAtUserClick(widget, user)
                }
            })
        }
        topics?.forEach { topic ->
            if (topic.name.isEmpty()) return@forEach
            // Topics are matched only with their "#".
            spanAll(spannable, "#" + topic.name, object : TapSpan(topicColor) {
                override fun onClick(widget: View) {
                    topicListener?.onTopicClick(widget, topic)
                }
            })
        }
        setText(spannable)
    }

    private fun spanAll(spannable: SpannableString, token: String, span: TapSpan) {
        var from = spannable.indexOf(token)
        var first = true
        while (from >= 0) {
            // Setting an already attached span again only moves it, so each later occurrence gets
            // a copy.
            val s = if (first) span else span.copy()
            spannable.setSpan(s, from, from + token.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            first = false
            // The search resumes after the match, so occurrences never overlap.
            from = spannable.indexOf(token, from + token.length)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val spanned = text as? Spanned
        val layout = layout
        if (spanned != null && event.action == MotionEvent.ACTION_UP && layout != null) {
            // Converts the touch point into layout coordinates by removing padding and adding
            // scroll.
            val x = event.x.toInt() - totalPaddingLeft + scrollX
            val y = event.y.toInt() - totalPaddingTop + scrollY
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val spans = spanned.getSpans(offset, offset, TapSpan::class.java)
            // getOffsetForHorizontal returns the nearest offset, so a tap past the end of a short
            // line would hit its last character; the line-right check rejects that.
            if (spans.isNotEmpty() && x <= layout.getLineRight(line)) {
                // Only the first span at that point is clicked.
                spans[0].onClick(this)
                // The press ends without a plain click.
                val cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                // The cancel clears the pressed state without performing a click.
                super.onTouchEvent(cancel)
                cancel.recycle()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private abstract class TapSpan(private val color: Int) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            // Tokens show in their colour without the default underline.
            ds.isUnderlineText = false
        }

        fun copy(): TapSpan {
            val outer = this
            return object : TapSpan(color) {
                /**
                 * Copies forward onClick to the original, so every occurrence reports the same
                 * user or topic.
                 */
                override fun onClick(widget: View) = outer.onClick(widget)
            }
        }
    }
}
