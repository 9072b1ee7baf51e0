/*
 * View contract that receives upload entries, a full video list, and video pages flagged as
 * load-more or not.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.Video

interface UploadVideoView : LoadingView {
    fun showUploads(uploads: List<UploadVideoBean>)

    fun showVideos(videos: List<Video>)

    fun showVideosPage(videos: List<Video>, isLoadMore: Boolean)
}
