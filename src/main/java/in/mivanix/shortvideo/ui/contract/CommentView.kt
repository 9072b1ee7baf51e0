/*
 * Callbacks through which a presenter delivers comment pages, single new comments or replies,
 * errors, the empty state, and the deleting or posting loading states.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Comment
import `in`.mivanix.shortvideo.network.response.bean.CommnetOutput

interface CommentView : LoadingView {
    fun showComments(loadMore: Boolean, commnetOutput: CommnetOutput?)
    fun showComment(comment: Comment)
    fun showCommentReply(comment: Comment, parentCommentId: String)
    fun showError(error: Throwable)
    fun showEmpty()
    fun showDeletingLoading()
    fun showPostingLoading()
}
