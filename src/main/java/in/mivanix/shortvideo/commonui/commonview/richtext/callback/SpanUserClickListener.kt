package `in`.mivanix.shortvideo.commonui.commonview.richtext.callback

import android.view.View
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel

/**
 * The same tap on an @user span, reported as onUserClick.
 */
interface SpanUserClickListener : SpanAtUserCallBackListener {
    fun onUserClick(view: View, userModel: UserModel?)

    override fun onAtUserClick(view: View, userModel: UserModel?) = onUserClick(view, userModel)
}
