/*
 * Each mention is kept as a MentionSpan: a coloured span that also carries its UserModel and
 * covers the "@name" text. insertAtUser and replaceAtUser add blocks at the caret, markUsers finds
 * them in existing text, and realUserList reads them back sorted by position. One TextWatcher
 * reports typing to the callback and, after each change, strips any block whose text was altered.
 * The internalChange flag is set around the class's own edits, so those edits neither reach the
 * callback nor rerun the block check.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Spannable
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.TextView
import `in`.mivanix.shortvideo.commonui.commonview.richtext.listener.RichTextCallback
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.HashTagModel
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * An editor in which mentioned users show as coloured "@name" blocks. A block that is partly
 * deleted goes away whole; realUserList holds the users whose blocks are still in the text, in text
 * order. Typing "@" and deleting text are reported to the RichTextCallback.
 */
class RichEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyleAttr) {

    interface BackListener {
        fun onBack(view: TextView)
    }

    private var backListener: BackListener? = null
    private var callback: RichTextCallback? = null
    private var atColor = Color.parseColor("#ffdd00")
    /**
     * True while this class edits the text itself; the watcher then neither calls the callback nor
     * checks blocks.
     */
    private var internalChange = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (internalChange) return
                // Only a single typed "@" with nothing replaced counts: pasting "@ab" (count 3) or
                // typing "@" over a selection (before > 0) does not call onAtPressed.
                if (count == 1 && before == 0 && s[start] == '@') {
                    callback?.onAtPressed()
                } else if (before > 0 && count == 0) {
                    callback?.onDelete()
                }
            }

            override fun afterTextChanged(s: Editable) {
                if (internalChange) return
                // Set before deleting, because s.delete fires the watcher again; without it the
                // removal would report onDelete and re-enter this loop.
                internalChange = true
                // A block whose text no longer reads "@name" is removed with its remains.
                for (span in s.getSpans(0, s.length, MentionSpan::class.java)) {
                    val start = s.getSpanStart(span)
                    val end = s.getSpanEnd(span)
                    // An earlier delete in this loop can detach a span, whose start then reads -1.
                    if (start < 0 || end < start) continue
                    // Example: block "@anna" loses one "n" and reads "@ana"; that differs from
                    // "@anna", so the span and the leftover "@ana" are both deleted.
                    if (s.subSequence(start, end).toString() != "@" + span.user.name) {
                        s.removeSpan(span)
                        s.delete(start, end)
                    }
                }
                internalChange = false
            }
        })
    }

    val realUserList: ArrayList<UserModel>
        get() {
            val t = text ?: return ArrayList()
            // getSpans does not promise text order, hence the sort by start; a user mentioned
            // twice is listed twice.
            val spans = t.getSpans(0, t.length, MentionSpan::class.java).sortedBy { t.getSpanStart(it) }
            return ArrayList(spans.map { it.user })
        }

    fun setBackListener(listener: BackListener?) {
        backListener = listener
    }

    internal fun setAtColor(color: Int) {
        atColor = color
    }

    internal fun setRichTextCallback(callback: RichTextCallback?) {
        this.callback = callback
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            backListener?.onBack(this)
        }
        // The listener runs first, but the key still goes on to the default handling.
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Inserts "@name " at the caret.
     */
    fun insertAtUser(user: UserModel) {
        val t = text ?: return
        val start = Math.max(selectionStart, 0)
        // If the selection runs backwards, end becomes start and nothing is replaced.
        val end = Math.max(selectionEnd, start)
        val block = "@" + user.name
        internalChange = true
        t.replace(start, end, "$block ")
        // The span covers "@name" but not the trailing space, and is exclusive at both ends.
        // Example: name "bo" at caret 3 gives span 3..6, a space at 6, caret 7.
        t.setSpan(MentionSpan(user, atColor), start, start + block.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        internalChange = false
        // min keeps the caret inside the text.
        setSelection(Math.min(start + block.length + 1, t.length))
    }

    /**
     * Turns the "@" just typed before the caret into the user's block (inserts one when there is
     * no such "@").
     */
    fun replaceAtUser(user: UserModel) {
        val t = text ?: return
        val caret = selectionStart
        // Example: text "hi @" with caret 4; the "@" at 3 is deleted, the caret moves to 3, and
        // insertAtUser then writes "@bo " there.
        if (caret > 0 && t[caret - 1] == '@') {
            // Guarded so removing the typed "@" is not reported as onDelete.
            internalChange = true
            t.delete(caret - 1, caret)
            internalChange = false
            setSelection(caret - 1)
        }
        insertAtUser(user)
    }

    /**
     * Forgets all blocks; their text stays as plain text.
     */
    fun clearAtUsers() {
        val t = text ?: return
        // With the spans gone, the watcher no longer checks this text and realUserList is empty.
        for (span in t.getSpans(0, t.length, MentionSpan::class.java)) {
            t.removeSpan(span)
        }
    }

    /**
     * Sets the text and marks each "@name" of the given users in it as that user's block.
     */
    fun setRichText(context: Context?, text: String?, users: List<UserModel>?, topics: List<HashTagModel>?) {
        // Guarded so setting text reports no "@" or deletion to the callback.
        internalChange = true
        setText(text ?: "")
        internalChange = false
        markUsers(users)
        setSelection(this.text?.length ?: 0)
    }

    internal fun markUsers(users: List<UserModel>?) {
        val t = text ?: return
        users?.forEach { user ->
            if (user.name.isEmpty()) return@forEach
            val block = "@" + user.name
            var from = t.indexOf(block)
            while (from >= 0) {
                // A range already holding a block is left as is, so repeated calls add no second
                // span.
                if (t.getSpans(from, from + block.length, MentionSpan::class.java).isEmpty()) {
                    t.setSpan(MentionSpan(user, atColor), from, from + block.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The search resumes after the match, so occurrences never overlap.
                from = t.indexOf(block, from + block.length)
            }
        }
    }

    /**
     * Carrying the user lets realUserList and the watcher recover the name from the span alone.
     */
    private class MentionSpan(val user: UserModel, color: Int) : ForegroundColorSpan(color)
}
