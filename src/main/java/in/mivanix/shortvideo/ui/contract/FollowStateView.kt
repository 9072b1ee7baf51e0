/*
 * View contract for follow actions: follow and unfollow outcomes arrive with a success flag and an
 * optional FollowResultBean, and relation lists arrive separately, with unfollowed relations paged
 * by isLoadMore.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean

interface FollowStateView : LoadingView {
    fun showFollowState(isSuccess: Boolean, result: FollowResultBean?)

    fun showUnfollowState(isSuccess: Boolean, result: FollowResultBean?)

    fun showRelations(seriesState: Boolean, relations: List<RelationBean>)

    fun showUnfollowedRelations(isLoadMore: Boolean, relations: List<RelationBean>)
}
