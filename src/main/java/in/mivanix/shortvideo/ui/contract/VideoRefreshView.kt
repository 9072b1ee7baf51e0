/*
 * View contract that can clear its videos or receive a list flagged as load-more.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Video

interface VideoRefreshView : LoadingView {
    fun clearVideos()
    fun showVideos(videos: List<Video>, loadMore: Boolean)

}
