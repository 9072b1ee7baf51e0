/*
 * View contract that receives one Song, which may be null.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.Song

interface SongView : LoadingView {

    fun showSong(song: Song?)
}
