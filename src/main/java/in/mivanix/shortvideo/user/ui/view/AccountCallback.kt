/*
 * View contract that receives a loaded Account to display, besides LoadingView's callbacks.
 */
package `in`.mivanix.shortvideo.user.ui.view

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Account

interface AccountCallback: LoadingView {
    fun showAccount(account: Account)
}
