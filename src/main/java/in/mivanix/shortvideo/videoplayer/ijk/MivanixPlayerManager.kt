/*
 * MivanixPlayerManager keeps one engine manager per string key in a process-wide
 * ConcurrentHashMap, created on demand by getPlayer, and MivanixPlayer reaches its engine only
 * through it. Per-key operations talk back to the view through the manager's listener or
 * lastListener (onVideoPause, onCompletion, onBackFullscreen). Batch operations pause or release
 * every entry. releasePlayer keeps the entry, while releaseAll also empties the map.
 */
package `in`.mivanix.shortvideo.videoplayer.ijk

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.video.togetuvideoplayer.GSYVideoBaseManager
import `in`.mivanix.video.togetuvideoplayer.utils.CommonUtil
import java.util.concurrent.ConcurrentHashMap

class MivanixPlayerManager : GSYVideoBaseManager() {

    companion object {
        private val SMALL_ID = R.id.custom_small_id
        private val FULL_ID = R.id.custom_full_id
        private var TAG: String = "MivanixPlayerManager"
        private val players = ConcurrentHashMap<String, MivanixPlayerManager>()

        fun pausePlayer(key: String) {
            // getPlayer creates a manager for an unknown key, so pausing such a key adds an empty
            // entry.
            if (getPlayer(key).listener() != null) {
                getPlayer(key).listener().onVideoPause()
            }
        }

        fun getSmallId(): Int {
            return SMALL_ID
        }

        fun getFullId(): Int {
            return FULL_ID
        }

        @Synchronized
        fun getPlayers(): MutableMap<String, MivanixPlayerManager> {
            return players
        }

        /**
         * Finds the fullscreen view by FULL_ID inside the activity's content. If it is there,
         * hides the navigation keys and hands the exit to lastListener. This method does not
         * remove the view itself.
         */
        fun exitFullscreen(context: Context, key: String): Boolean {
            val vp = CommonUtil.scanForActivity(context)
                .findViewById<View>(android.R.id.content) as ViewGroup
            val oldF = vp.findViewById<View>(FULL_ID)

            if (oldF != null) {
                CommonUtil.hideNavKey(context)
                if (getPlayer(key).lastListener() != null) {
                    getPlayer(key).lastListener().onBackFullscreen()
                }
                return true
            }
            return false
        }

        fun releasePlayer(key: String) {
            // As in pausePlayer, an unknown key gains a new entry before being released.
            if (getPlayer(key).listener() != null) {
                getPlayer(key).listener().onCompletion()
            }
            getPlayer(key).releaseMediaPlayer()
        }

        @Synchronized
        fun getPlayer(key: String): MivanixPlayerManager {
            if (TextUtils.isEmpty(key)) {
                throw IllegalStateException("key not be empty")
            }
            var player: MivanixPlayerManager? = players[key]
            if (player == null) {
                player = MivanixPlayerManager()
                players[key] = player
            }
            return player
        }

        @Synchronized
        fun pauseAll() {
            try {
                // A failure during the loop is logged, not thrown.
                synchronized(players) {
                    if (players.size > 0) {
                        for ((key, value) in players) {
                            pausePlayer(key)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.log(e)
            }
        }

        /**
         * Stops every player: each is paused where it stands.
         */
        fun stopAll() {
            pauseAll()
        }

        /**
         * Pauses every player.
         */
        fun pause() {
            pauseAll()
        }

        @Synchronized
        fun releaseAll() {
            try {
                synchronized(players) {
                    if (players.size > 0) {
                        // Each entry is released (notifying onCompletion) before the map is
                        // cleared. Later getPlayer calls then build fresh managers.
                        val keys = players.keys
                        keys
                            .forEach {
                                releasePlayer(it)
                            }
                        players.clear()
                    }
                }
            } catch (e: Exception) {
                Logger.log(e)
            }
        }
    }
}
