/*
 * Collects an edit text, a user list, a colour string and a callback through chained setters, and
 * applies them only when build is called. build hands the colour and callback to the RichEditText
 * and then marks each listed user's "@name" already in its text.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext

import android.graphics.Color
import `in`.mivanix.shortvideo.commonui.commonview.richtext.listener.RichTextCallback
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * Sets up a RichEditText: the colour of its @user blocks, the users already in its text, and the
 * callback for typed "@" and deletions.
 */
class RichTextBuilder {
    private var editText: RichEditText? = null
    private var userList: List<UserModel>? = null
    /**
     * Same colour as RichEditText's own default.
     */
    private var userColor: String = "#ffdd00"
    private var callback: RichTextCallback? = null

    fun setEditText(editText: RichEditText?): RichTextBuilder {
        this.editText = editText
        return this
    }

    fun setUserList(userList: List<UserModel>?): RichTextBuilder {
        this.userList = userList
        return this
    }

    fun setUserColor(color: String): RichTextBuilder {
        userColor = color
        return this
    }

    fun setColor(color: String): RichTextBuilder = setUserColor(color)

    fun setCallback(callback: RichTextCallback?): RichTextBuilder {
        this.callback = callback
        return this
    }

    /**
     * Without an edit text nothing is applied. Color.parseColor throws IllegalArgumentException
     * for a colour string it cannot read, before anything is set.
     */
    fun build() {
        val edit = editText ?: return
        edit.setAtColor(Color.parseColor(userColor))
        edit.setRichTextCallback(callback)
        edit.markUsers(userList)
    }
}
