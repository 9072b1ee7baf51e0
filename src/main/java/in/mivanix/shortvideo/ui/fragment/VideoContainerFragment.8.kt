package `in`.mivanix.shortvideo.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.cache.VideoListCache
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.statemanager.StateManager
import `in`.mivanix.shortvideo.commonui.widget.progress.CircleProgressBar
import `in`.mivanix.shortvideo.ext.dpToPx
import `in`.mivanix.shortvideo.ext.isBlankText
import `in`.mivanix.shortvideo.ext.isNotBlankText
import `in`.mivanix.shortvideo.ext.parseNumber
import `in`.mivanix.shortvideo.ext.setGradientBackground
import `in`.mivanix.shortvideo.ext.setTransparentStatusBar
import `in`.mivanix.shortvideo.log.Logger
import `in`.mivanix.shortvideo.network.response.bean.CUSTOM_VIDEO_SOURCE
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.ui.activity.MyStuffsActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.util.FileUtils
import `in`.mivanix.shortvideo.util.PopupHelper
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import java.lang.ref.WeakReference

class VideoContainerFragment() : LeakWatchBaseCommonFragment(), StateManager.StateEventListener, MyVideosView {

    private var mPresenter = VideoPresenter()

    private var sourceType: VideoSourceType? = null

    private val maxScrollTimes: Int = 0
    private var lastClearPosition: Int = 0

    private var transVideosKey: String? = null

    private var mAdapter: VideoPlayerAdapter? = null
    private var videoLoopCounts = 1
    private var latestPlayerPosition = 0
    private var latestPlayerDuration = 0
    private var followId = ""


    /**
     * post a relation change event for the given follow id
     * */
    private fun postRelationChangeEvent(followId: String?, newRelation: Int?) {
        // text carries the follow id and count the new relation. This fragment also receives its
        // own posts through onRelationChangeEvent.
        val t = ValueEvent()
        t.text = followId
        t.count = newRelation
        EventBus.getDefault().post(t)
    }

    var uploadTipsPop: PopupWindow? = null

    /**
     * correct the play time against the video duration
     * and report the play statistics
     * */
    private fun statisticPlayRate(mVideo: Video?, completeCounts: Int) {
        val type = if (CUSTOM_VIDEO_SOURCE.SCHEME == mVideo?.customSourceType) {
            VideoSourceType.SOURCE_SCHEME_SHARE
        } else {
            sourceType
        }

        var time = latestPlayerPosition / 1000L
        try {
            val durations = parseNumber(mVideo?.duration)
            if (time > durations) {
                time = durations.toLong()
            }
        } catch (e: Exception) {
            Logger.error(e)
        }

        mPresenter.reportVideoWatch(
            mVideo?.mediaId ?: "",
            time,
            (mVideo?.duration ?: "0"),
            completeCounts,
            type?.code ?: 0,
            followId
        )
        // These are reset after every report, so a second call before the next playback update
        // reports 0 s.
        latestPlayerPosition = 0
        latestPlayerDuration = 0

    }


    override fun onDestroyView() {
        super.onDestroyView()
        unRegisterLoginStatusListener()
        EventBus.getDefault().unregister(this)
        mPresenter.detachView()
    }

    /**
     * pause any player that have been created
     * */
    private fun pauseAllPlayer() {
        MivanixPlayerManager.pauseAll()
    }

    /**
     * index counts attached RecyclerView children, not adapter positions. This returns null before
     * the view exists or on any lookup failure.
     */
    private fun getTopItem(index: Int = 0): View? {
        return try {
            requireView().findViewById<RecyclerView?>(R.id.videos_recycler_view)?.getChildAt(index)
        } catch (ignore: Exception) {
            null
        }
    }

    private fun getTopPlayer(): MivanixPlayer? {
        return getTopItem()?.findViewById(R.id.video_player)
    }

    fun resumeTopPlayer() {
        if (isCurrentStartViewVisible()) {
            return
        }
        // A player that reports playing is left alone, unless its state is 5, in which case it is
        // started again.
        if (getTopPlayer()?.currentState != 5 && getTopPlayer()?.isInPlayingState == true) {
            return
        }
        getTopPlayer()?.clickStart()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        updateFollowStatus(event.text, event.count)
    }

    private fun updateProgressBar(newValue: Int) {
        // The bar only moves forward. With a current value of 40, a new value of 40 or 101 is
        // ignored and 41 is shown.
        val oldValue = view?.findViewById<CircleProgressBar?>(R.id.homepage_toolbar_upload_pb)?.progress?.toInt() ?: 0
        if (oldValue + 1 > newValue || 100 < newValue) {
            return
        }
        view?.findViewById<CircleProgressBar?>(R.id.homepage_toolbar_upload_pb)?.setProgress(newValue)
        view?.findViewById<TextView?>(R.id.homepage_toolbar_upload_progress)?.text = "$newValue%"
    }

    /**
     * show the upload tips popup once, the first time it is asked for
     * */
    private fun addFirstUploadTips() {
        val c = context ?: return
        // Defaults to true and is set to false after the first show, so the tips appear once per
        // stored preference.
        val showTips = SpUtils.getValue(c, "upload_tips_showd", true) as Boolean
        if (!showTips) {
            return
        }


        if (uploadTipsPop == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_tips, null, false)
            uploadTipsPop = PopupHelper.createPopupWindow(contentView)
        }

        uploadTipsPop?.let {
            // x offset is -popupWidth + anchorWidth/2 + 18dp. For example, a 200 px popup, a 60 px
            // anchor and 54 px for 18dp give -116. An unmeasured content view counts as width 0.
            it.showAsDropDown(view?.findViewById<FrameLayout?>(R.id.upload_progress_layout), -(it.contentView?.measuredWidth ?: 0) + (view?.findViewById<FrameLayout?>(R.id.upload_progress_layout)?.width ?: 0) / 2 + dpToPx(18), 0)
        }

        SpUtils.putValue(c, "upload_tips_showd", false)

    }

    private fun removeFirstUploadTips() {
        if (uploadTipsPop?.isShowing == true) {
            uploadTipsPop?.dismiss()
        }
    }

    private fun openMyPosts() {

        _mActivity?.startActivity<MyStuffsActivity>("stuff_type" to VideoSourceType.SOURCE_POSTS)
    }

    override fun onStart() {
        super.onStart()

        // onStart can run many times per instance, so registration is guarded to avoid registering
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        _mActivity?.let {
            setGradientBackground(it, requireView().findViewById<RelativeLayout>(R.id.video_list_root), intArrayOf(resources.getColor(R.color.mivanix_editor_bg), resources.getColor(R.color.mivanix_editor_bg), resources.getColor(R.color.mivanix_editor_bg)), floatArrayOf(0F, 0.5F, 1F), false)
        }
        clearAppCacheIfNeed()

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.setTransparentStatusBar()
        }
    }

    fun hideUploadFailedLayout() {
        if (view?.findViewById<ImageView?>(R.id.homepage_toolbar_upload_failed)?.visibility == View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.homepage_toolbar_upload_failed).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_progress_layout).visibility = View.GONE
        }
    }

    /**
     * Stats are reported and the cached list is dropped before the fragment stops.
     */
    override fun onStop() {
        unInit()
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so this page's players are released only when the fragment
        // is destroyed, not when its view is.
        clearAllThisPagePlayer()

    }

    private fun unInit() {
        Logger.debug("GGG----uninit-" + System.currentTimeMillis())
        statisticPlayRate(getCurrentSelectedVideo(), videoLoopCounts)

        clearAppCacheIfNeed()
        stopListenScreenStatus()

        // The list handed over in newInstanceWithVideoList is cleared on the first stop, so it is
        // not available after a later restart.
        if (isNotBlankText(transVideosKey)) {
            VideoListCache.getInstance().clear(transVideosKey!!)
        }
    }


    /**
     * clear the players from the manager:
     * release and remove every player of this page's adapter,
     * plus players without a tag or with play position -22
     * */
    private fun clearAllThisPagePlayer() {
        //clear old player
        try {
            if (MivanixPlayerManager.getPlayers().size >= 0) {
                val players = MivanixPlayerManager.getPlayers()
                // Keys are collected first and removed after the loop, because removing from the
                // map while iterating it would break the iterator.
                val iterator = players.iterator()

                val removePlayers = ArrayList<String>()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val player = entry.value
                    // Untagged players and players at position -22 are removed too, not only those
                    // carrying this adapter's id.
                    if (player.playPosition == -22 || isBlankText(player.playTag) || player.playTag == mAdapter?.adapterId) {
                        MivanixPlayerManager.pausePlayer(entry.key)
                        removePlayers.add(entry.key)
                    }
                }

                if (removePlayers.size > 0) {
                    removePlayers.forEach { players.remove(it) }
                }
            }
        } catch (ignore: Exception) {
            Logger.error(ignore)
        }
    }

    private fun printPlayerManager() {

        if (MivanixPlayerManager.getPlayers().size >= 0) {
            val players = MivanixPlayerManager.getPlayers()
            val iterator = players.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val player = entry.value
                Logger.debug("GGG---printPlayerManager entry " + player.playTag)
            }
        }
    }

    /**
     * Synchronized so that concurrent callers cannot both see the same counter value.
     */
    @Synchronized
    private fun clearAppCacheIfNeed() {
        // Since maxScrollTimes is 0, every call posts a cache-size check.
        if (++lastClearPosition > maxScrollTimes) {
            lastClearPosition = 0
            clearAppCacheHandler.post {
                try {
                    // The threshold is 50 MiB (52,428,800 bytes).
                    if (FileUtils.getCacheSize(_mActivity) > 50 * 1024 * 1024L) {
                        FileUtils.clearCache(_mActivity)
                    }
                } catch (ignore: Exception) {
                    Logger.error(ignore)
                }
            }
        }
    }

    private val clearAppCacheHandler = Handler()

    private fun isFromScheme(): Boolean {
        val routerActivity = activity as? RouterActivity ?: return false

        return routerActivity.isFromScheme()
    }

    interface Callback {
        fun onAction()
    }

    class FragmentHandler(fragment: VideoContainerFragment?) : Handler() {
        /**
         * The weak reference keeps a queued message from holding the fragment alive. After the
         * fragment is collected, messages do nothing.
         */
        private val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msg: Message?) {
            val f = fragmentRef.get()
            f?.playVideo()
        }
    }

    private inner class LoginStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is read as status 0.
            val status = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(status)
        }
    }


    companion object VideoContainerFactory {

        /**
         * create a instance of videoContainerFragment,just send a scheme video id
         * */
        fun newInstanceForVideo(videoId: String? = "", sourceType: VideoSourceType = VideoSourceType.SOURCE_FEED, openComment: Boolean = false, fromMainPage: Boolean? = false): VideoContainerFragment {
            val extras = bundleOf(
                "video_source" to sourceType,
                "scheme_video_id" to videoId,
                "open_comment" to openComment,
                IntentConstants.INTENT_FROM_MAIN_PAGE to fromMainPage)
            val fragment = VideoContainerFragment()
            fragment.arguments = extras
            return fragment
        }

        /**
         * create a instance of videoContainerFragment
         * send a video list and the initial position that video pay start
         * */
        fun newInstanceWithVideoList(sourceType: VideoSourceType, videoList: List<Video>? = null, startPosition: Int? = 0, followId: String? = "", hashId: String? = "", musicId: String? = "", musicType: Int? = 0, openComment: Boolean = false, fromMainPage: Boolean? = false): VideoContainerFragment {
            // The list travels through VideoListCache under this timestamp key, not inside the
            // Bundle, and the key is removed again in unInit.
            val transKey = System.currentTimeMillis().toString()
            VideoListCache.getInstance().put2(transKey, videoList)
            val extras = bundleOf(
                "video_source" to sourceType,
                "video_list_start_position" to startPosition,
                "followId" to followId,
                "hashId" to hashId,
                "musicId" to musicId,
                "musicType" to musicType,
                "open_comment" to openComment,
                "trans_videos_key" to transKey,
                IntentConstants.INTENT_FROM_MAIN_PAGE to fromMainPage
            )
            val fragment = VideoContainerFragment()
            fragment.arguments = extras
            return fragment
        }

        fun newInstanceFromArguments(extras: Bundle?): VideoContainerFragment {
            val fragment = VideoContainerFragment()
            // This writes into the caller's Bundle, so "video_id" is copied to "scheme_video_id"
            // there too. A null Bundle leaves the fragment with null arguments.
            extras?.putString("scheme_video_id", extras.getString("video_id"))
            fragment.arguments = extras
            return fragment
        }

    }

}
