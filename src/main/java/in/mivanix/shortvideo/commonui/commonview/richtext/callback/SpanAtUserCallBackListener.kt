package `in`.mivanix.shortvideo.commonui.commonview.richtext.callback

import android.view.View
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * A tap on an @user span of a RichTextView.
 */
interface SpanAtUserCallBackListener {
    fun onAtUserClick(view: View, userModel: UserModel?)
}
