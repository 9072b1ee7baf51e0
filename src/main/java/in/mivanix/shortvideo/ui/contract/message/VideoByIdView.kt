/*
 * Receives one fetched Video together with its VideoSourceType and an openComment flag, besides
 * LoadingView's methods.
 */
package `in`.mivanix.shortvideo.ui.contract.message

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType

interface VideoByIdView : LoadingView {
    fun getVideoByIdSuccess(result: Video, sourceType: VideoSourceType, openComment: Boolean)
}
