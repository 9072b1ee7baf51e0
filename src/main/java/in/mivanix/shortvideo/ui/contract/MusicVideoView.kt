/*
 * Receives the hot and the latest video lists as separate, non-null results.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Video

interface MusicVideoView : LoadingView {

    fun resultMusicHot(result:List<Video>)

    fun resultMusicLatest(result:List<Video>)
}
