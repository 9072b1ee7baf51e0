/*
 * View contract for a video-listing screen, covering list pages, deletion, visibility changes,
 * follows, single-video updates and lookups by id. pageIndex on getMyStuffsSuccess defaults to 0,
 * so callers may omit it.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.Video

interface MyVideosView : LoadingView {

    fun getVideoListSuccess(result: List<Video>, isRefresh: Boolean)

    fun getMyStuffsSuccess(result: List<Video>, isLoadMore: Boolean, pageIndex: Int=0)

    fun deleteVideoSuccess(result: String)

    fun setVideoVisibilitySuccess(result: Int)

    fun followSucceed(followId: String, succeed: Boolean, result: FollowResultBean?)

    fun updateVideoInfo(result: Video)
    fun getVideoListBySwitchAccountSuccess(result: List<Video>)

    fun getVideoByIdSuccess(result: Video, isScheme: Boolean)
}
