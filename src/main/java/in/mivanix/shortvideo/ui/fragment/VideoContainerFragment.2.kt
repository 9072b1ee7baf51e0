package `in`.mivanix.shortvideo.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.cache.VideoListCache
import `in`.mivanix.shortvideo.commonui.statemanager.listener.StateEventListener
import `in`.mivanix.shortvideo.commonui.widget.viewpager.ViewPagerLayoutManager
import `in`.mivanix.shortvideo.extension.isBlank
import `in`.mivanix.shortvideo.extension.isNotBlank
import `in`.mivanix.shortvideo.log.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.videoplayer.ScreenLockListener
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.video.togetuvideoplayer.VideoManager
import kotlinx.android.synthetic.main.fragment_video_container.*
import java.lang.ref.WeakReference

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

    private val mPresenter = VideoPresenter()
    private var mVideoList: List<Video> = ArrayList()

    private var followId = ""
    private var mHashId = ""
    private var mMusicId = ""
    private var mMusicType = 0
    private var sourceType: VideoSourceType? = null

    // 标记当前页面是否被切换到后台
    private var isFragmentPaused = false
    //scheme跳转播放的视频id
    private var schemeVideoID: String? = null
    //单个视频id
    private var singleVideoID: String? = null

    private var transVideosKey: String? = null
    private var openComment = false
    private var isFromMainPage = false
    private var isSelectMusicFragmentShowing = false
    private var startPositionInList = 0
    private var currentSelectedPosition = 0
    private var currentSelectedVideo: Video? = null

    private var mAdapter: VideoPlayerAdapter? = null
    private var mLayoutManager: ViewPagerLayoutManager? = null
    private var playVideoHandler: FragmentHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scheme arguments arrive as strings, so they are parsed here. Any value other than "true"
        // (ignoring case) reads as false, and a non-numeric musicType becomes 0. Other callers
        // pass typed extras.
        if (isFromScheme()) {
            sourceType = arguments?.get("video_source") as? VideoSourceType ?: VideoSourceType.SOURCE_FEED
            openComment = arguments?.getString("open_comment")?.toBoolean() ?: false
            isFromMainPage = arguments?.getString(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false
            mMusicType = arguments?.getString("musicType")?.toIntOrNull() ?: 0
        } else {
            sourceType = arguments?.get("video_source") as? VideoSourceType ?: VideoSourceType.SOURCE_FEED
            openComment = arguments?.getBoolean("open_comment") ?: false
            isFromMainPage = arguments?.getBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE) ?: false
            mMusicType = arguments?.getInt("musicType", 0) ?: 0
        }
        schemeVideoID = arguments?.getString("scheme_video_id")
        // A scheme video id takes precedence: the single-video id is only read when no scheme id
        // was given, so at most one of the two is set.
        if (isBlank(schemeVideoID)) {
            //判断是否是单个视频播放
            singleVideoID = arguments?.getString("single_video_media_id")
        }
        transVideosKey = arguments?.getString("trans_videos_key")
        if (isNotBlank(transVideosKey)) {
            transVideosKey?.let { key ->
                val videos: List<Video>? = VideoListCache.instance().get(key)
                // A missing or empty cached list leaves mVideoList as the initial empty list, so
                // the adapter never receives null.
                if (videos != null && videos.isNotEmpty()) {
                    this.mVideoList = videos
                }
            }
        }
        startPositionInList = arguments?.getInt("video_list_start_position", 0) ?: 0
        followId = arguments?.getString("followId") ?: ""
        mHashId = arguments?.getString("hashId") ?: ""
        mMusicId = arguments?.getString("musicId") ?: ""
        currentSelectedPosition = startPositionInList
        playVideoHandler = FragmentHandler(this)
        context?.let { context->
            val clickLikeAnim = SpUtils.getValue(context, "show_click_like_anim", true) as Boolean
            // The like animation is turned off if the user disabled it (the preference defaults to
            // true) or the source is anything other than the feed.
            if (!clickLikeAnim || sourceType != VideoSourceType.SOURCE_FEED) {
                likeAnimationCanceledByUser = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_container, container, false)
        mPresenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }



    private fun initView() {
        setTitle()
        if (context != null) {
            // Without a context both stay null, and the recycler view gets a null layout manager
            // and adapter.
            mLayoutManager = ViewPagerLayoutManager(context!!, OrientationHelper.VERTICAL)
            mAdapter = VideoPlayerAdapter(context!!, mVideoList, sourceType, mIVideoInfoListener, isFromMainPage)
        }
        videos_recycler_view.layoutManager = mLayoutManager
        videos_recycler_view.adapter = mAdapter
        (videos_recycler_view.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        videos_recycler_view.itemAnimator.changeDuration = 0
        videos_recycler_view.setHasFixedSize(true)
        videos_recycler_view.isNestedScrollingEnabled = false
        if (isNotBlank(schemeVideoID)) {    //跳转播放
            schemeVideoID?.let { videoId->
                getVideoById(videoId, false, true)
            }
        }

        if (isNotBlank(singleVideoID)) {
            singleVideoID?.let { videoID ->
                getVideoById(videoID, false, false)
            }
        } else if (startPositionInList > 0 && mVideoList.size > startPositionInList) {
            mLayoutManager?.scrollToPosition(startPositionInList)

        }

        // Pull-to-refresh exists only for the feed source.
        common_recycler_swipe_refresh?.isEnabled = sourceType == VideoSourceType.SOURCE_FEED
        common_recycler_swipe_refresh?.setOnRefreshListener {
            val video = mVideoList.e()
            // A missing myID is sent as an empty string.
            getVideo(false, "down", video?.myID ?: "", true)
        }

        video_list_container.setStateEventListener(this)

        initViewPagerListener()
        setupListener()

        initLockListener()
        intLoginStatusReceiver()

        // Example: with 5 videos and a start position of 4, the next page is requested at once,
        // because no further swipe is possible.
        if (startPositionInList == mVideoList.size - 1  //起始位置是最后一个视频时加载下一页
                && sourceType == VideoSourceType.SOURCE_FEED) {
            loadNextPageVideos()
        }
    }

    private var lockListener: ScreenLockListener? = null

    private var isScreenOff = false

    private fun initLockListener() {
        if (context != null) {
            lockListener = ScreenLockListener(context!!)
        }
        lockListener?.setCallback(object : ScreenLockListener.Callback {
            override fun onScreenOff() {
                Logger.info("GGG---onScreenOff--isScreenOff $isScreenOff")
                //是否是滑动解锁
                if (!isScreenUnlock()) {
                    isScreenOff = true
                }
                // Every screen-off event stops and releases all players, so a later screen-on must
                // resume playback rather than continue it.
                MivanixPlayerManager.stopAll()
                VideoManager.releaseAll()
            }

            override fun onScreenOn() {
                Logger.info("GGG---onScreenOff--onScreenOn $isScreenOff")
                isScreenOff = false
                // Playback resumes only when the start view is hidden and the fragment is in the
                // foreground.
                if (!isCurrentStartViewVisible() && !isFragmentPaused) {
                    getTopPlayer()?.onVideoResume()
                }
            }
        })

        startListenScreenStatus()
    }

    private var isScreenListenerRegistered = false

    private fun startListenScreenStatus() {
        Logger.info("GGG----startListenScreenStatus- isScreenListenerRegistered $isScreenListenerRegistered")
        // The flag keeps registration idempotent. It is set only after a successful register, so a
        // failure allows a later retry.
        if (!isScreenListenerRegistered) {
            try {
                lockListener?.register()
                isScreenListenerRegistered = true
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    private fun stopListenScreenStatus() {
        Logger.info("GGG----stopListenScreenStatus- isScreenListenerRegistered $isScreenListenerRegistered")
        if (isScreenListenerRegistered) {
            try {
                lockListener?.unregister()
                isScreenListenerRegistered = false
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    private var mLoginBroadCastReceiver: BroadcastReceiver? = null
    private var mLoginBroadcastManager: LocalBroadcastManager? = null
    private var hasLoginReceiverRegistered = false

    private fun intLoginStatusReceiver() {
        if (context != null) {
            mLoginBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        }
        mLoginBroadCastReceiver = LoginStatusReceiver()
        addBroadCastReceiver()
    }

    private fun unRegisterLoginStatusListener() {
        if (mLoginBroadCastReceiver != null && hasLoginReceiverRegistered) {
            try {
                mLoginBroadcastManager?.unregisterReceiver(mLoginBroadCastReceiver!!)
                hasLoginReceiverRegistered = false
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * 注册登录状态广播
     */
    private fun addBroadCastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("mivanix.android.user.login")
        // As with the screen listener, the flag blocks double registration and is set only on
        // success.
        if (mLoginBroadCastReceiver != null && !hasLoginReceiverRegistered) {
            try {
                mLoginBroadcastManager?.registerReceiver(mLoginBroadCastReceiver!!, intentFilter)
                hasLoginReceiverRegistered = true
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    private var loginTriggerByFollow = false

    /**
     * 登录状态回调
     */
    private inner class LoginStatusReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val loginStatus = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(loginStatus)
        }
    }

    private fun onLoginStatusReceived(loginStatus: Int) {
        when (loginStatus) {
            1 -> {
                // Status 1 is the only value handled. With no selected video, the owner string is
                // "null".
                if (loginTriggerByFollow && getCurrentSelectedVideo()?.owner.toString() != mAdapter?.userId) {
                    mPresenter.followUser(getCurrentSelectedVideo()?.owner.toString(), "u10")
                    loginTriggerByFollow = false
                    getVideoBySwitchAccount()
                } else {
                    refreshCurrentVideoInfo(true)
                }
            }
        }
    }


    private fun refreshCurrentVideoInfo(needRefreshFeed: Boolean = false) {
        // With no selected video, an empty media id is requested.
        val mediaID = getCurrentSelectedVideo()?.mediaId ?: ""
        getVideoById(mediaID, true, false)
        //是否需要刷新feed流
        if (needRefreshFeed) {
            getVideoBySwitchAccount()
        }
    }

    private fun setTitle() {
        homepage_toolbar_left.setImageResource(R.mipmap.mivanix_back_icon)
    }


    /**
     * 是否是解锁状态(滑动解锁或者点击解锁)
     */
    private fun isScreenUnlock() : Boolean {
        var isScreenUnLocked:Boolean? = null
        if(_mActivity != null) {
            try {
                val powerManager = _mActivity.getSystemService(Context.POWER_SERVICE) as? PowerManager
                //true为打开，false为关闭
                if (Build.VERSION.SDK_INT >= 20) {
                    isScreenUnLocked = powerManager?.isInteractive
                } else {
                    isScreenUnLocked = powerManager?.isScreenOn
                }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        // A null activity, a missing service or an exception all count as locked.
        Logger.info("isScreenUnlocked ${isScreenUnLocked == true}")
        return  isScreenUnLocked == true
    }

    private fun needPauseVideo() : Boolean {
        // Any one of these three states is enough to keep playback paused.
        return isFragmentPaused || isScreenOff || isSelectMusicFragmentShowing
    }

    /**
     * The weak reference keeps queued messages from holding the fragment alive. Messages that
     * arrive after the fragment is collected do nothing.
     */
    class FragmentHandler constructor(fragment: VideoContainerFragment?) : Handler() {

        private var fragmentRef: WeakReference<VideoContainerFragment?>? = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            fragmentRef?.get()?.let { fragment ->
                fragment.playVideo()
            }
        }
    }

    /**
     * 点赞动画是否已被取消
     */
    private var likeAnimationCanceledByUser: Boolean? = null

    interface Callback {
        fun onAction()
    }

}
