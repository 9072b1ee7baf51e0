/*
 * Feed view contract with four ways to receive videos: a plain list, two variants with a load-more
 * flag, and downloaded videos.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Video

interface VideoFeedView : LoadingView {
    fun showVideos(videos: List<Video>)
    fun showVideosState(loadMore: Boolean, videos: List<Video>)
    fun showDownloadedVideos(videos: List<Video>)
    fun showVideosPage(videos: List<Video>, isLoadMore: Boolean)
}
