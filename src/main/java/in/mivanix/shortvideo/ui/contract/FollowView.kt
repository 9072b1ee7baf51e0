/*
 * View contract for following users and celebrities. Single follows report their outcome through a
 * success flag, while batch follows use separate success and failure calls. Celebrity refreshes
 * have start, success and stop calls that each take listRealPos, and further calls deliver
 * followed-user lists, celebrity lists and follow-flow pages with nullable data.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowFlowOutput
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean

interface FollowView : LoadingView {
    fun followSucceed(followId: String?, succeed: Boolean, result: FollowResultBean?)

    fun batchFollowCelebritySuccess(result: FollowResultBean?)

    fun batchFollowCelebrityFailed(message: String?)

    fun refreshCelebritiesSuccess(listRealPos: Int, result: List<RelationBean>?)

    fun refreshCelebritiesStart(listRealPos: Int)

    fun refreshCelebritiesStop(listRealPos: Int)

    fun getFollowUserListSuccess(result: List<RelationBean>?)

    fun getCelebrityListSuccess(result: List<RelationBean>?)

    fun loadFollowSuccess(pageIndex: Int, isLoadMore: Boolean, result: FollowFlowOutput?)
}
