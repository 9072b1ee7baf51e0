/*
 * View contract that receives a first list of videos through one call and further videos through
 * another.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Video

interface VideoListView : LoadingView {
    fun showVideoList(videoOutputs: List<Video>)
    fun showMoreVideos(videoOutputs: List<Video>)
}
