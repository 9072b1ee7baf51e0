/*
 * Receives a loaded list of MessageCommentBean plus a load-more flag, besides LoadingView's
 * methods.
 */
package `in`.mivanix.shortvideo.ui.contract.message

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean

interface CommentListener : LoadingView {
    fun onDataLoaded(isLoadMore: Boolean, result: List<MessageCommentBean>)
}
