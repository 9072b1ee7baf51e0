/*
 * setupPlayer binds a MivanixPlayer to one feed item. It sets tag and position (part of the
 * manager key), screen-on, fullscreen, wifi-tip and looping options. It prefers an existing local
 * file over the remote URL, releases the previous playback, sets the new source lazily and loads
 * the cover. A null player is ignored.
 */
package `in`.mivanix.shortvideo.videoplayer.ijk

import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.text.TextUtils2.isNotBlank
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import java.io.File

object PlayerSetup {
    @JvmStatic
    fun setupPlayer(player: MivanixPlayer?, video: Video?, type: String?, position: Int) {
        if (player != null) {
            player.playTag = type
            player.playPosition = position
            player.setKeepScreenOn(true)
            player.setAutoFullWithSize(true)
            player.isShowFullAnimation = false
            player.setFullHideStatusBar(true)
            player.setNeedShowWifiTip(false)
            player.setShowPauseCover(false)

            val url = video?.file
            val localPath = video?.localPath
            // A local path is used only if it is non-blank and the file exists. For example, a
            // deleted download falls back to video.file.
            val source =
                if (isNotBlank(
                        localPath
                    ) && File(localPath!!).exists()
                ) {
                    video?.localPath
                } else {
                    url
                }
            // Runs after the new tag and position are set, so it releases the key built from them
            // plus the previous URL, and it resets the repeat count.
            player.release()
            // With a blank source nothing is set up and only a log is written, but the thumbnail
            // and the flags below are still applied.
            if (isNotBlank(source)) {
                player.setUpLazy(source, true, null, null, "")
            } else {
                Logger.log("wtf", "url is useless : $source")
            }

            player.loadThumbnail(video)
            player.isLooping = true
            player.setReleaseWhenLossAudio(true)
            player.setIsTouchWiget(false)
            player.setNeedLockFull(true)
        }
    }
}
