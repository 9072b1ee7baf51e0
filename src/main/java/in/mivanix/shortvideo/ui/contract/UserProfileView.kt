/*
 * View contract for a profile screen: it receives a loaded ProfileBean with an inBackground flag,
 * plus follow and unfollow outcomes given as a success flag and an optional result.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.ProfileBean

interface UserProfileView : LoadingView {
    fun getUserProfileSucceed(result: ProfileBean,
                                   inBackground: Boolean)

    fun followSucceed(succeed: Boolean, result: FollowResultBean?)

    fun unFollowSucceed(succeed: Boolean, result: FollowResultBean?)
}
