/*
 * Receives a loaded list of MessageOfficialBean with a load-more flag, besides LoadingView's
 * methods.
 */
package `in`.mivanix.shortvideo.ui.contract.message

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.MessageOfficialBean

interface OfficialMessageView : LoadingView {
    fun showMessages(isLoadMore: Boolean, result: List<MessageOfficialBean>)
}
