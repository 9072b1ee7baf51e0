/*
 * Receives a loaded list of MessageLikeBean with a load-more flag, besides LoadingView's methods.
 */
package `in`.mivanix.shortvideo.ui.contract.message

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.MessageLikeBean

interface LikeView : LoadingView {
    fun onLikeListLoaded(isLoadMore: Boolean, result: List<MessageLikeBean>)
}
