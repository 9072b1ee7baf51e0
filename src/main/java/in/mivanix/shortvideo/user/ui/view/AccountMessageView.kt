/*
 * View contract that receives a text message and Account details, besides LoadingView's callbacks.
 */
package `in`.mivanix.shortvideo.user.ui.view

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Account

interface AccountMessageView: LoadingView {

    fun showMessage(message: String)

    fun showAccountInfo(account: Account)
}
