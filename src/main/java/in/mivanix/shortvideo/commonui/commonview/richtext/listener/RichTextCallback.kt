package `in`.mivanix.shortvideo.commonui.commonview.richtext.listener

/**
 * Typing in a RichEditText: an @ was typed, or text was deleted.
 */
interface RichTextCallback {
    fun onAtPressed()

    fun onDelete()
}
