/*
 * Receives loaded MessageFansBean lists with a load-more flag, and each follow or unfollow outcome
 * as a success flag plus a nullable FollowResultBean.
 */
package `in`.mivanix.shortvideo.ui.contract.message

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.MessageFansBean

interface FansView : LoadingView {
    fun showFansList(isLoadMore: Boolean, result: List<MessageFansBean>)

    fun onFollowResult(success: Boolean, followResult: FollowResultBean?)

    fun onUnfollowResult(success: Boolean, followResult: FollowResultBean?)
}
