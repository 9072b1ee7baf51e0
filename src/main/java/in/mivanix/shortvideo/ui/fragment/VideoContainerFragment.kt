/*
 * Plays a vertically paged list of short videos, one page per screen, in a RecyclerView driven by
 * ViewPagerLayoutManager. When a page leaves, its watch time is reported and its player released;
 * when a page is selected, the new page's player starts after a short delay. The list comes from
 * the arguments or from VideoListCache and grows through VideoPresenter requests chosen by
 * sourceType. Presenter replies arrive through the MyVideosView overrides and are merged into
 * mVideoList, with videoIdSet dropping repeated mediaIds. Lifecycle, screen-lock and login
 * broadcasts pause, resume or refresh the player of the top RecyclerView child, and each user
 * action works on the video at currentSelectedPosition.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.ext.clickNoRepeat
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.progress.CircleProgressBar
import `in`.mivanix.shortvideo.commonui.widget.viewpager.PageChangeListener
import `in`.mivanix.shortvideo.commonui.widget.viewpager.ViewPagerLayoutManager
import `in`.mivanix.shortvideo.download.DownloadCallback
import `in`.mivanix.shortvideo.download.DownloadManager
import `in`.mivanix.shortvideo.download.VideoDownloader
import `in`.mivanix.shortvideo.e.VideoListCache
import `in`.mivanix.shortvideo.e.isSameUrl
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.interceptor.NetworkMonitor
import `in`.mivanix.shortvideo.network.response.bean.CUSTOM_VIDEO_SOURCE
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.VIDEO_FOLLOW_STATUS
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.LikeType
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.share.VideoShareController
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.TextUtils2.isBlank
import `in`.mivanix.shortvideo.text.TextUtils2.isNotBlank
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.text.dpToPx
import `in`.mivanix.shortvideo.text.formatCount
import `in`.mivanix.shortvideo.text.isBlank
import `in`.mivanix.shortvideo.text.isNotBlank
import `in`.mivanix.shortvideo.text.parseNumber
import `in`.mivanix.shortvideo.text.setGradientBackground
import `in`.mivanix.shortvideo.text.setTransparentStatusBar
import `in`.mivanix.shortvideo.ui.activity.MyStuffsActivity
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.activity.VideoSetActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.contract.MyVideosView
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.login2.LoginManager
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.FileUtils
import `in`.mivanix.shortvideo.util.PopupHelper
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.util.StorageHelper
import `in`.mivanix.shortvideo.util.ToastHelper
import `in`.mivanix.shortvideo.videoplayer.ScreenLockListener
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.shortvideo.videoplayer.ijk.PlayerSetup
import `in`.mivanix.shortvideo.web.WebActivity
import `in`.mivanix.video.togetuvideoplayer.VideoManager
import `in`.mivanix.video.togetuvideoplayer.callback.SimpleVideoCallBack
import `in`.mivanix.video.togetuvideoplayer.utils.CommonUtil
import `in`.mivanix.video.togetuvideoplayer.utils.OrientationUtils
import `in`.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer
import kotlinx.android.synthetic.main.fragment_video_container.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.litepal.crud.DataSupport
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet
import kotlin.math.abs

/**
 * The state is indexed by currentSelectedPosition into mVideoList. The adapter is built from
 * mVideoList, and list changes here are followed by an adapter notification or by a new adapter.
 */
class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

    /**
     * Index into mVideoList of the page on screen. It is set from startPositionInList in onCreate
     * and by onPageSelected, and reset to 0 when a refresh clears the list. It is not
     * bounds-checked, which is why currentSelectedVideo range-checks it.
     */
    var currentSelectedPosition = 0
        set(value) {
            field = value
        }

    /**
     * Only onPlaybackProgress writes this value, and it skips positions past the duration.
     * statisticPlayRate divides it by 1000 for the watch report and resets it to 0 afterwards.
     */
    var latestPlayerPosition = 0

    /**
     * Written on every progress tick and reset together with latestPlayerPosition after each watch
     * report.
     */
    var latestPlayerDuration = 0

    /**
     * Index of the page last reported by onPageDetached. It starts at -1, so the first detach of
     * page 0 passes the duplicate check.
     */
    var lastStatisticPosition = -1

    /**
     * Call counter for clearAppCacheIfNeed; it is reset to 0 each time a cache check is posted.
     */
    private var lastClearPosition: Int = 0

    /**
     * Set by onMusicSelectOpen and cleared by onMusicSelectDismiss. While it is true,
     * needPauseVideo pauses the player on each progress tick and handleResume does not resume it.
     */
    var isSelectMusicFragmentShowing = false

    /**
     * Id returned by DownloadManager.startDownload; addDownloadRecord saves it with the download
     * record.
     */
    private var videoDownloadId = 0


    private var isScreenOffState = false

    /**
     * Lets the host know when handleBack pops this fragment. addVideoContainerListener keeps only
     * the latest listener.
     */
    interface Callback {
        fun onAction()
    }

    private var mMusicId: String = ""

    private var mHashId: String = ""

    /**
     * Attached to this view in onCreateView and detached in onDestroyView. Its results come back
     * through the MyVideosView overrides further down.
     */
    private var mPresenter: VideoPresenter = VideoPresenter()

    /**
     * The pages on screen. onCreate replaces it with a copy of the cached list, and the
     * account-switch branch of addVideosToList replaces it with a new list and builds a new
     * adapter around that list.
     */
    private var mVideoList: MutableList<Video> = mutableListOf()

    /**
     * mediaIds already in mVideoList, so that addVideosToList can drop repeats. A null mediaId is
     * stored as an empty string.
     */
    private var videoIdSet: HashSet<String> = HashSet()

    /**
     * mediaIds deleted while this fragment was open. backWithResult returns them to the caller,
     * and a non-empty set makes back from SOURCE_POSTS return a result.
     */
    private var deletedVideoIdSet: HashSet<String> = HashSet()

    /**
     * Maps a mediaId to the privacy value the server accepted. An entry is removed when that video
     * is deleted afterwards.
     */
    private var changePrivacyVideos: HashMap<String, Int> = HashMap()

    /**
     * Key under which newInstanceWithVideoList stored the starting list in VideoListCache. unInit
     * clears that entry.
     */
    private var transVideosKey: String? = null

    /**
     * Sent unchanged as videos_source in analytics and in presenter reports. For the user-centre
     * sources it is also the user id whose videos are paged.
     */
    private var followId: String = ""

    private var privacyPickerDialog: Dialog? = null//选择谁可以看下拉框

    /**
     * Page index from the last getMyStuffsSuccess, sent back when the follow flow loads its next
     * page.
     */
    var videoPageIndex = 0

    /**
     * Default start id for feed requests made by getVideo and getVideoBySwitchAccount; nothing in
     * this class reassigns it.
     */
    private var startVideoId = "0"

    /**
     * Like icon of the top page. It is hidden while the hint animation plays and shown again by
     * cancelShowLikeAnim; it is an unattached ImageView when the page has no icon.
     */
    private var likeView: ImageView? = null

    /**
     * Once true, no like hint animation is shown in this fragment. onCreate sets it when the
     * preference is off or the source is not the feed, and the first like or unlike tap sets it
     * too.
     */
    private var likeAnimationCanceledByUser: Boolean? = null

    /**
     * Video to fetch by id when no scheme id was given.
     */
    private var singleVideoID: String? = null

    /**
     * Video id from a link or from newInstanceForVideo; initView fetches it and marks the result
     * as a scheme video.
     */
    private var schemeVideoID: String? = null

    /**
     * Where the list came from. It selects the loading request, the analytics page id, the share
     * type and whether pull-to-refresh is on.
     */
    private var sourceType : VideoSourceType? = null

    /**
     * Passed through to the paged music-video requests.
     */
    private var mMusicType = 0

    private var isUploadSuccess = false

    /**
     * Starts at 1 and is overwritten by the loop count from each play-count callback.
     */
    private var videoLoopCounts = 1

    /**
     * When true and the source is a message source, the comment sheet opens on the next player
     * prepare and the flag is cleared.
     */
    private var openComment = false

    /**
     * Created on the first share and reused afterwards; each showMoreBottomSheetDialog call
     * configures it again.
     */
    private var mSocialShareHelper : VideoShareController? = null

    /**
     * Created when handleFullScreen goes to landscape. Back and the exit-fullscreen button use it
     * to return to portrait.
     */
    private var mOrientationUtils: OrientationUtils? = null

    /**
     * Direction of the last counted page detach. sendVideoOpened sends it as "up" for true and
     * "down" for false.
     */
    private var isScrollNext = true

    /**
     * Makes register and unregister of the screen listener idempotent across initLockListener,
     * onStart and onStop.
     */
    private var isScreenListenerRegistered = false

    private var isFromMainPage = false

    /**
     * Starting index in the passed list. It is also the reference point for the follow tips, which
     * appear one page away from it.
     */
    private var startPositionInList = 0

    var uploadTipsPop: PopupWindow? = null

    private var mVideoContainerListener: VideoContainerFragment.Callback? = null

    /**
     * Delays playVideo after a page change. Pending messages are removed first, so during fast
     * scrolling only the page where scrolling stops is played.
     */
    private var playVideoHandler: FragmentHandler? = null

    /**
     * True between handlePause and handleResume. It blocks the automatic resumes on screen-on,
     * after the music picker closes and after an account switch.
     */
    private var isFragmentPaused = false

    private var mAdapter: VideoPlayerAdapter? = null
    private var mLayoutManager: ViewPagerLayoutManager? = null

    /**
     * Makes the first handleResume skip the reload and resume, and clear the flag instead.
     */
    private var isFirstEnter = true

    private var hasLoginReceiverRegistered = false

    /**
     * Bound to the looper of the thread that created the fragment. Cache checks are posted to it.
     */
    private val clearAppCacheHandler = Handler()

    /**
     * Number of counted calls before a cache-size check is posted.
     */
    private val maxScrollTimes = 20

    private var mLoginBroadcastManager: LocalBroadcastManager? = null
    private var mLoginBroadCastReceiver: BroadcastReceiver? = null

    /**
     * Set when follow is tapped while logged out. The next status-1 login broadcast then follows
     * the owner instead of only refreshing the current video.
     */
    private var loginTriggerByFollow: Boolean = false

    // The stored value is ignored: the video is always taken from the list at the selected position.
    var currentSelectedVideo: Video? = null
        get() {
            return if (currentSelectedPosition in 0 until mVideoList.size) mVideoList[currentSelectedPosition] else null
        }

    private fun setVideoLoopCounts(counts: Int) {
        this.videoLoopCounts = counts
    }

    fun addVideoContainerListener(listener: Callback) {
        mVideoContainerListener = listener
    }

    /**
     * Holds the fragment through a WeakReference, so a pending delayed message does not keep a
     * destroyed fragment alive. Any message, whatever its what, calls playVideo.
     */
    class FragmentHandler : Handler {
        private var fragmentRef: WeakReference<VideoContainerFragment>? = null

        constructor(fragment: VideoContainerFragment?) : super() {
            fragmentRef = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message?) {
            fragmentRef?.get()?.playVideo()
        }
    }

    /**
     * Receives player and button events from VideoPlayerAdapter. Each action works on
     * currentSelectedVideo, not on the item whose view raised the event.
     */
    private val mIVideoInfoListener = object : VideoPlayerAdapter.VideoActionListener {
        override fun onPlayerPrepared(player: MivanixPlayer?, url: String?) {
            handleOnPrepared(url, player)
            // Runs on every player prepare, after the prepare handling, for the currently selected
            // video.
            openCommentFromMessage(currentSelectedVideo)
        }

        // Each progress tick also enforces pausing. If the fragment is paused, the screen is off
        // or the music picker is open, the player that reported is paused again, so a player that
        // restarts by itself stops within one tick.
        override fun onPlaybackProgress(player: MivanixPlayer?, progress: Int, secondaryProgress: Int, currentPosition: Int, duration: Int) {
            if (currentPosition <= duration) {
                this@VideoContainerFragment.latestPlayerPosition = currentPosition
            }

            this@VideoContainerFragment.latestPlayerDuration = duration

            if (needPauseVideo() && player != null) {
                player.onVideoPause()
            }

            // Each tick also hides the top page's fullscreen button layout.
            val view = getTopItem()?.findViewById<View>(R.id.video_fullscreen_layout)
            if (view != null && view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
            }
        }

        override fun onPlayCountChanged(player: MivanixPlayer?, loopCount: Int) {
            setVideoLoopCounts(loopCount)
        }

        override fun onUserNameClick() {
            enterOwnerAccount()
        }

        override fun onAvatarClick() {
            enterOwnerAccount()
        }

        override fun onFollowClick() {
            // A logged-in user follows the owner at once. Otherwise the intent is remembered and
            // login starts, and onLoginStatusReceived finishes the follow.
            val loginHelper = ProfileSession.getInstance()
            if (loginHelper.isLoggedIn) {
                this@VideoContainerFragment.mPresenter.followUser(currentSelectedVideo?.owner.toString(), "u10")
            } else {
                loginTriggerByFollow = true
                ProfileSession.getInstance().loginWithCallback("video_list_follow", VideoContainerLoadCallback())
            }
        }


        // Opens the terms page in WebActivity, titled with the terms-and-privacy string.
        override fun onBanLinkClick() {
            _mActivity?.let {
                WebActivity.startWithTitle(it, "https://web.example/webapp/pages/tc/tc.html#ban?from=lite", getString(R.string.termsandprivacy))
            }
        }

        override fun onBanDeleteClick() {
            currentSelectedVideo?.let {
                deleteVideo(it)
            }
        }

        // likeVideo updates the video locally and remotely. Click analytics are logged only for
        // taps, not for long presses.
        override fun onLikeChanged(isLike: Boolean, isLongClick: Boolean) {
            likeVideo(currentSelectedVideo, isLike)
            if (!isLongClick) {
                if (isLike) {
                    Analytics.getInstance().logEventWithParams("VP_Like_Click",
                            KeyValue("video_id", currentSelectedVideo?.mediaId ?: ""),
                            KeyValue("videos_source", followId),
                            KeyValue("from_page", getFromPageID()))
                } else {
                    Analytics.getInstance().logVideoEvent("VP_Unlike_Click", currentSelectedVideo?.mediaId)
                }
            }
        }

        override fun onCommentClick() {
            openCommentFragment(currentSelectedVideo)
            Analytics.getInstance().logEventWithParams("VP_Comment_Click",
                    KeyValue("video_id", currentSelectedVideo?.mediaId ?: ""),
                    KeyValue("videos_source", followId),
                    KeyValue("from_page", getFromPageID()))
        }

        override fun onShareClick() {
            showMoreBottomSheetDialog(currentSelectedVideo)
        }

        // The download runs only if the storage permission request is granted; the click is logged
        // either way.
        override fun onDownloadClick() {
            checkStoragePermission()
            Analytics.getInstance().logVideoEvent("VP_Download_Click", currentSelectedVideo?.mediaId)
        }

        // Only musicStatus 1 opens the music video set. Any other status, or no current video,
        // shows the soundtrack-offline toast.
        override fun onMusicClick() {
            if (currentSelectedVideo != null && currentSelectedVideo!!.musicStatus == 1) {
                val musicId = currentSelectedVideo?.musicId ?: ""
                _mActivity?.let {
                    AnkoInternals.internalStartActivity(it, VideoSetActivity::class.java, arrayOf("video_set_type" to "type_music", "music_id" to musicId))
                }
                Analytics.getInstance().logEvent("VP_MusicENT_Click")
            } else {
                val toast = Toast.makeText(MivanixApplication.instance, R.string.mivanix_soundtrack_offline, Toast.LENGTH_SHORT)
                toast.show()
            }

        }

        override fun onFullscreenClick() {
            handleFullScreen()
        }

    }

    /**
     * The factories write their bundle keys as literals that match these constants and the keys
     * onCreate reads.
     */
    companion object VideoContainerFactory {

        const val DELETED_VIDEO_ID = "deleted_video_id"

        const val CHANGE_PRIVACY_VIDEO_ID = "change_privacy_video_id"

        const val RESULT = "result"

        const val EXTRA_VIDEOS = "video_list"

        const val EXTRA_START_POSITION = "video_list_start_position"

        const val EXTRA_TRANS_VIDEOS_KEY = "trans_videos_key"

        const val EXTRA_OPEN_COMMENT = "open_comment"

        const val EXTRA_VIDEO_SOURCE = "video_source"

        const val EXTRA_HASHID = "hashId"

        const val EXTRA_MUSICID = "musicId"

        const val EXTRA_MUSICTYPE = "musicType"

        const val EXTRA_SCHEME_VIDEO_ID = "scheme_video_id"

        const val EXTRA_SINGLE_VIDEO_MEDIA_ID = "single_video_media_id"

        const val EXTRA_FOLLOWID = "followId"

        const val RETURN_VIDEO_LIST = "return_video_list"

        const val PAGE_COUNT = 10

        const val PRELOAD_THRESHOLD = 3

        private const val LOTTIE_LIKE = "lottie/lottie_like.json"

        private const val LOTTIE_FIRST_DISCOVER = "lottie/lottie_hash_tag_first_discover.json"

        private const val LOTTIE_SECOND_DISCOVER = "lottie/lottie_hash_tag_second_discover.json"

        private const val UP = "up"

        private const val DOWN = "down"

        /**
         * create a instance of videoContainerFragment,just send a scheme video id
         * */
        fun newInstanceForVideo(videoId: String? = "", sourceType: VideoSourceType = VideoSourceType.SOURCE_FEED, openComment: Boolean = false, fromMainPage: Boolean? = false): VideoContainerFragment {
            // Only a video id goes into the bundle, under scheme_video_id; no list is cached, so
            // onCreate finds no transfer key and initView fetches the video by id.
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
            // The list travels through VideoListCache rather than the Bundle. Only its key, the
            // current time in milliseconds as text, is put in the arguments.
            val transKey = System.currentTimeMillis().toString()
            VideoListCache.instance.put(transKey, videoList)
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
            // Copies video_id into scheme_video_id, so a routed bundle loads its video by id. A
            // null bundle gives a fragment with no arguments.
            extras?.putString("scheme_video_id", extras.getString("video_id"))
            fragment.arguments = extras
            return fragment
        }

    }

    /**
     * Reads login_status from the local login broadcast, using 0 when the extra is absent; only 1
     * is acted on.
     */
    private inner class LoginStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val loginStatus = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(loginStatus)
        }

    }

    /**
     * All arguments are read here, before the view exists. isFromScheme decides between parsing
     * text values and reading typed values. Example: a routed musicType of "abc" becomes 0, and a
     * missing one becomes 0 too.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFromScheme()) {
            // A routed link gives video_source as its code in text, and the comment flag as "openComment".
            sourceType = arguments?.get("video_source") as? VideoSourceType ?: VideoSourceType.values().find { it.code.toString() == arguments?.get("video_source") } ?: VideoSourceType.SOURCE_FEED
            openComment = arguments?.getString("openComment")?.toBoolean() ?: false
            isFromMainPage = arguments?.getString(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false
            mMusicType = arguments?.getString("musicType")?.toIntOrNull() ?: 0
        } else {
            sourceType = arguments?.get("video_source") as? VideoSourceType ?: VideoSourceType.SOURCE_FEED
            openComment = arguments?.getBoolean("open_comment") ?: false
            isFromMainPage = arguments?.getBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE) ?: false
            mMusicType = arguments?.getInt("musicType", 0) ?: 0
        }
        // A scheme id takes precedence: single_video_media_id is read only when scheme_video_id is
        // blank.
        schemeVideoID = arguments?.getString("scheme_video_id")
        if (isBlank(schemeVideoID)) {
            //判断是否是单个视频播放
            singleVideoID = arguments?.getString("single_video_media_id")
        }
        transVideosKey = arguments?.getString("trans_videos_key")
        // A missing or empty cached list leaves mVideoList empty, and initView then requests the
        // first page.
        if (isNotBlank(transVideosKey)) {
            transVideosKey?.let { key ->
                val videos: List<Video>? = VideoListCache.instance[key]
                if (videos != null && videos.isNotEmpty()) {
                    this.mVideoList = videos.toMutableList()
                }
            }
        }
        // The start index is not checked here. initView scrolls only when the index is inside the
        // list, and currentSelectedVideo returns null when it is outside.
        startPositionInList = arguments?.getInt("video_list_start_position", 0) ?: 0
        followId = arguments?.getString("followId") ?: ""
        mHashId = arguments?.getString("hashId") ?: ""
        mMusicId = arguments?.getString("musicId") ?: ""
        currentSelectedPosition = startPositionInList
        playVideoHandler = FragmentHandler(this)
        // The like hint stays enabled only for the feed, and only while the show_click_like_anim
        // preference is still true.
        context?.let { context->
            val clickLikeAnim = SpUtils.getValue(context, "show_click_like_anim", true) as Boolean
            if (!clickLikeAnim || sourceType != VideoSourceType.SOURCE_FEED) {
                likeAnimationCanceledByUser = true
            }
        }
    }

    /**
     * The presenter is attached before any request is made, so replies to initView's requests
     * reach this view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_container, container, false)
        mPresenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }



    /**
     * The adapter is built from mVideoList before any request is sent, so later additions reach it
     * through notifications. Without a context, no layout manager or adapter is created.
     */
    private fun initView() {
        setTitle()
        if (context != null) {
            mLayoutManager = ViewPagerLayoutManager(context!!, OrientationHelper.VERTICAL)
            mAdapter = VideoPlayerAdapter(context!!, mVideoList, sourceType, mIVideoInfoListener, isFromMainPage)
        }
        videos_recycler_view.layoutManager = mLayoutManager
        videos_recycler_view.adapter = mAdapter
        (videos_recycler_view.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        videos_recycler_view.itemAnimator?.changeDuration = 0
        videos_recycler_view.setHasFixedSize(true)
        videos_recycler_view.isNestedScrollingEnabled = false
        // The scheme id and the single id are both fetched through loadVideoById. Only the scheme
        // request is flagged, which makes getVideoByIdSuccess tag the result so its watch report
        // uses SOURCE_SCHEME_SHARE.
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
            // Example: a cached list of 10 starting at 4 scrolls to page 4. A start of 0 needs no
            // scroll.
            mLayoutManager?.scrollToPosition(startPositionInList)

        }

        // Pull-to-refresh exists only for the feed. It sends a foreground "down" request starting
        // at the first video's myID, with isFirstPage set.
        common_recycler_swipe_refresh?.isEnabled = sourceType == VideoSourceType.SOURCE_FEED
        common_recycler_swipe_refresh?.setOnRefreshListener {
            val video = mVideoList.firstOrNull()
            getVideo(false, "down", video?.myID ?: "", true)
        }

        // Any state-layout event, for example on an error view, goes to onEventListener, which
        // reloads.
        video_list_container.setStateEventListener(this)

        initViewPagerListener()
        setupListener()

        initLockListener()
        intLoginStatusReceiver()

        // Example: a feed list of 5 starting at index 4 asks for the next page at once, because no
        // page change will come to trigger it.
        if (startPositionInList == mVideoList.size - 1  //起始位置是最后一个视频时加载下一页
                && sourceType == VideoSourceType.SOURCE_FEED) {
            loadNextPageVideos()
        }
        // An empty list has nothing to page from, so its first page is requested here.
        if (mVideoList.isEmpty()) {
            getVideo(false)
        }
    }

    private var lockListener: ScreenLockListener? = null

    private var isScreenOff = false

    /**
     * On screen off every player is stopped and released. isScreenOff is set only when the power
     * manager reports non-interactive, and while it is set needPauseVideo keeps playback paused.
     * Screen on clears it and resumes the top player unless the start view shows or the fragment
     * is paused.
     */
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
                MivanixPlayerManager.stopAll()
                VideoManager.releaseAll()
            }

            override fun onScreenOn() {
                Logger.info("GGG---onScreenOff--onScreenOn $isScreenOff")
                isScreenOff = false
                if (!isCurrentStartViewVisible() && !isFragmentPaused) {
                    getTopPlayer()?.onVideoResume()
                }
            }
        })

        startListenScreenStatus()
    }

    /**
     * A failed register leaves the flag false, so the next call tries again. onStart calls this
     * after unInit has unregistered in onStop.
     */
    private fun startListenScreenStatus() {
        Logger.info("GGG----startListenScreenStatus- isScreenListenerRegistered $isScreenListenerRegistered")
        if (!isScreenListenerRegistered) {
            try {
                lockListener?.register()
                isScreenListenerRegistered = true
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Called from unInit on every onStop. The flag keeps a second stop from unregistering twice.
     */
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

    /**
     * LocalBroadcastManager delivers only in-process broadcasts. The receiver is registered once
     * here and unregistered in onDestroyView.
     */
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
        // The filter takes only the login action. hasLoginReceiverRegistered prevents double
        // registration, and a failure is only logged.
        val intentFilter = IntentFilter()
        intentFilter.addAction("mivanix.android.user.login")
        if (mLoginBroadCastReceiver != null && !hasLoginReceiverRegistered) {
            try {
                mLoginBroadcastManager?.registerReceiver(mLoginBroadCastReceiver!!, intentFilter)
                hasLoginReceiverRegistered = true
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Only status 1 is handled. If login came from the follow button and the owner is not the
     * adapter's user id, the owner is followed, the flag is cleared and the feed reloads for the
     * new account. Otherwise the current video is refetched and the feed reloaded.
     */
    private fun onLoginStatusReceived(loginStatus: Int) {
        when (loginStatus) {
            1 -> {
                if (loginTriggerByFollow && currentSelectedVideo?.owner.toString() != mAdapter?.getUserId()) {
                    mPresenter.followUser(currentSelectedVideo?.owner.toString(), "u10")
                    loginTriggerByFollow = false
                    getVideoBySwitchAccount()
                } else {
                    refreshCurrentVideoInfo(true)
                }
            }
        }
    }


    /**
     * Refetches the current video with justUpdateInfo set. getVideoById skips a blank id, so with
     * no current video no request is sent.
     */
    private fun refreshCurrentVideoInfo(needRefreshFeed: Boolean = false) {
        val mediaID = currentSelectedVideo?.mediaId ?: ""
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
        // Uses isInteractive on API 20 and above and isScreenOn below. A missing activity, a
        // missing service or an exception counts as false.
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

        Logger.info("isScreenUnlocked ${isScreenUnLocked == true}")
        return  isScreenUnLocked == true
    }

    private fun needPauseVideo() : Boolean {
        // Checked on every progress tick. Any one of the three flags makes the reporting player
        // pause.
        return isFragmentPaused || isScreenOff || isSelectMusicFragmentShowing
    }

    private fun enterOwnerAccount() {
        // The logged-in id, or the app's default id when it is blank, is compared with the owner
        // as text. Tapping your own name or avatar opens nothing.
        val userIdController = AccountSession.getInstance().userId
        val channelController  = if(TextUtils2.isBlank(userIdController)) MivanixApplication.instance.defaultUserId else userIdController

        if(context != null && currentSelectedVideo != null) {
            //don't enter myself account detail
            if(channelController != null) {
                if (channelController == (currentSelectedVideo?.owner).toString()) {
                    return
                }
            }

            val originPage = "u10"
            UserCenterActivity.launch(context as? Activity, (currentSelectedVideo?.owner).toString(), originPage)
        }
    }

    private fun handleFullScreen() {
        // Works as a toggle. In landscape the existing OrientationUtils returns to portrait. In
        // portrait a new one is built for the top player, with its sensor use disabled, and
        // rotates on demand; onConfigurationChanged then adapts the layout.
        val configuration = this.resources.configuration
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientationUtils?.backToProtVideo()
        }else {
            mOrientationUtils = OrientationUtils(_mActivity as Activity, getTopPlayer() as GSYBaseVideoPlayer?)
            mOrientationUtils?.isEnable = false
            mOrientationUtils?.resolveByClick()
        }
    }


    private fun updateLayout() {
        // Sizes the second child of the decor's root to the screen metrics with LinearLayout
        // params. Any cast or index failure is only logged.
        try {
            val w: Int = if (context != null) ContextUtils.getMetricsWidth(context!!) else 0
            val h: Int = if (context != null) ContextUtils.getMetricsHeight(context!!) else 0
            //second child of the decor view's root layout
            val frameLayout: View = ((activity?.window?.decorView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1)
            frameLayout.layoutParams = LinearLayout.LayoutParams(w, h)
        }catch (e : Exception) {
            Logger.logException()
        }
    }

    /**
     * Fullscreen activities get the decor layout resized first; both orientations then update the
     * page overlays.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if(activity is BaseActivity) {
            if((activity as BaseActivity).fullScreen) {
                //comes from full screen
                updateLayout()
            }
        }
        updateUIByOrientation(newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    private fun updateUIByOrientation( isPortrait : Boolean) {
        //update surface view size for full screen mode
        if(currentSelectedVideo != null) {
            getTopPlayer()?.updateSurfaceSize(currentSelectedVideo!!)
        }

        //disable scroll for full screen mode
        mLayoutManager?.setCanScroll(isPortrait)

        //hide top toolbar for full screen mode
        view?.findViewById<RelativeLayout>(R.id.homepage_toolbar)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE
        //show exit full screen layout for full screen mode
        view?.findViewById<LinearLayout>(R.id.video_exit_fullscreen)?.visibility = if(isPortrait) View.INVISIBLE else View.VISIBLE

        //hide video info and interactive layouts for full screen mode
        val topView = getTopItem()
        topView?.findViewById<View>(R.id.video_info_layout)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE
        topView?.findViewById<View>(R.id.video_interactive_layout)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE

        //update full screen layout height
        val height = currentSelectedVideo?.height ?: 0
        val width = if(context != null) ContextUtils.getScreenWidth(context!!) else 0
        // Keeps the video's aspect ratio at screen width. Example: a video 1280 high and 720 wide
        // on a 1080-wide screen gives 1280 * 1080 / 720 = 1920; with no current video the height
        // is 0.
        val fullScreenHeight  = height * width / (currentSelectedVideo?.width ?: 1)
        topView?.findViewById<View>(R.id.video_fullscreen_layout)?.let {
            ViewUtils.setHeight(it, fullScreenHeight)
        }
    }

    //showing scroll to explore tips for the first time user
    private fun showScrollToExploreTipsFirstTime() {
        // The preference is turned off before the tips are shown, so they appear once while the
        // preference stays false. Tapping the tips closes them and then tries the like hint.
        if(context != null) {
            val shouldShowTips = SpUtils.instance.getValue(context!!, "show_scroll_to_explore", true) as Boolean
            if(shouldShowTips) {
                //don't show tips next time
                SpUtils.instance.putValue(context!!, "show_scroll_to_explore", false)
                val scrollToExploreTipsLayout = requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips)
                scrollToExploreTipsLayout.visibility = View.VISIBLE
                scrollToExploreTipsLayout.onClick {
                    //close tips anyway
                    view?.findViewById<View>(R.id.layout_scroll_to_explore_tips)?.visibility = View.GONE
                    //showing like anim
                    showClickLikeAnim()
                }
            }
        }
    }

    //显示点赞动效提示
    private fun showClickLikeAnim() {
        // The hint plays only on the feed, for an unliked video, while the preference is on and
        // the scroll tips are closed. In every other case cancelShowLikeAnim(false) restores the
        // like icon. A page with no like icon gets an unattached ImageView, so later likeView
        // calls do nothing visible.
        if(likeAnimationCanceledByUser == true) {
            //cancel by user and will not show anim
            return
        }
        if(context == null) {
            return
        }
        val shouldShowTips = SpUtils.instance.getValue(context!!, "show_click_like_anim", true) as Boolean
        val isShowingScrollExploreTips = view?.findViewById<View>(R.id.layout_scroll_to_explore_tips)?.visibility == View.VISIBLE
        likeView = getTopItem()?.findViewById<ImageView>(R.id.img_video_like) ?: ImageView(context)
        likeView?.visibility = View.INVISIBLE
        if(sourceType == VideoSourceType.SOURCE_FEED) {
            if (currentSelectedVideo?.isLiked != true && shouldShowTips && !isShowingScrollExploreTips) {
                doLikeVideoAnim(likeView)
                return
            }
        }

        cancelShowLikeAnim(false)
    }

    private fun doLikeVideoAnim(img: ImageView?) {
        // repeatCount -1 is Lottie's infinite repeat, so the animation loops until
        // cancelShowLikeAnim cancels it.
        val lottieAnim = getTopItem()?.findViewById<LottieAnimationView>(R.id.animation_like)
        lottieAnim?.imageAssetsFolder = "lottie/images/"
        lottieAnim?.setAnimation("lottie/lottie_like.json")
        lottieAnim?.repeatCount =  -1
        lottieAnim?.playAnimation()
        lottieAnim?.visibility = View.VISIBLE
        img?.visibility = View.INVISIBLE
    }

    private fun initViewPagerListener() {
        mLayoutManager?.setListener(object : PageChangeListener {
            // First attach: all players in MivanixPlayerManager are released before the first page
            // starts with isFirstTime set.
            override fun onFirstChildAttached() {
                showScrollToExploreTipsFirstTime()
                //first in , clear all players
                MivanixPlayerManager.releaseAll()
                playVideo( true)
            }

            // Skips a page that was just reported, and a page two away from it in the scroll
            // direction. Example: after page 3 is reported, detaching 3 again, page 1 going
            // forward or page 5 going back sends nothing. The release below runs in every case.
            override fun onPageDetached(isNext: Boolean, index: Int) {
                //statistic last item play rate
                if(index != lastStatisticPosition && (
                                (!isNext && index != lastStatisticPosition + 2) || (isNext && index + 2 != lastStatisticPosition))) {
                        lastStatisticPosition = index
                        if(index < mVideoList.size) {
                            val video: Video = mVideoList[index]
                            //statistic play rate
                            statisticPlayRate(video, videoLoopCounts)
                            //cancel show like anim
                            cancelShowLikeAnim()
                            mAdapter?.resetLikeState()
                            this@VideoContainerFragment.isScrollNext = isNext
                            Analytics.getInstance().logVideoEvent(if(isNext) "u10_Scroll_Next" else "u10_Scroll_Prev", video.mediaId)
                        }
                }
                // The detached view is RecyclerView child 0 when scrolling forward and child 1
                // when scrolling back.
                releaseVideo(index, if(isNext) 0 else 1)
            }

            // Only a real page change acts. Playback is debounced by 100 ms through
            // playVideoHandler, then paging, cache counting and follow tips are checked.
            override fun onPageSelected(index: Int, isBottom: Boolean) {
                if(index != currentSelectedPosition) {
                    currentSelectedPosition = index
                if(playVideoHandler == null) {
                    playVideoHandler = FragmentHandler(this@VideoContainerFragment)
                }
                playVideoHandler?.removeMessages(0)
                playVideoHandler?.sendEmptyMessageDelayed(0, 100)
                loadNextPageVideos()
            }
        }
    })
    }

    /**
     * Example: with 10 videos the threshold is 7, so selecting index 7, 8 or 9 asks for the next
     * page. Each call also counts toward the cache check.
     */
    private fun  loadNextPageVideos() {
        //自动加载下页操作， 如果没滑够一页的情况下注意扩大预加载的页数或提前进行加载下页的控制
        val threshold = mVideoList.size - 3
        if(currentSelectedPosition >= threshold) {
            loadNextPage()
        }
        //清除缓存
        clearAppCacheIfNeed()

        //检查显示“关注“气泡提示
        if(context != null
                && abs(currentSelectedPosition - startPositionInList) == 1
                && sourceType == VideoSourceType.SOURCE_FEED) {
            val shouldShowTips = SpUtils.instance.getValue(context!!, "show_follow_tips", true) as Boolean
            if(shouldShowTips) {
                val status = currentSelectedVideo?.followStatus
                if(!LoginManager.getInstance().isLoggedIn
                        || status == RelationType.STRANGER.type
                        || status == RelationType.MY_FANS.type) {
                    showFollowTips()
                }
            }

        }
    }

    //重新prepare
    private fun retryPlay(player : MivanixPlayer, video : Video?, currentPlayPosition:Int) {
        // Rebuilds the player from scratch with the selected index as its position. It sets
        // start-after-prepare and assigns a new videoAllCallBack that only runs handleOnPrepared.
        player.release()
        PlayerSetup.setupPlayer(player, video, mAdapter?.adapterId, currentPlayPosition)
        player.startAfterPrepared = true
        player.videoAllCallBack = object : SimpleVideoCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                handleOnPrepared(url, player)
            }
        }
        player.startPlayLogic()
    }

  private fun handleOnPrepared(url: String?, videoPlayer: MivanixPlayer?) {
    // Guards against a late prepare from a page already scrolled away. A URL that matches neither
    // the current file, its local path nor isSameUrl of the file stops that player. The current
    // video plays unless its start view is visible.
    if (url != currentSelectedVideo?.file &&
        url != currentSelectedVideo?.localPath &&
        !(url isSameUrl currentSelectedVideo?.file)
    ) {
      pauseVideoForce(videoPlayer)
      return
    }
    videoPlayer?.setStartAfterPrepared(true)
    if (!isCurrentStartViewVisible()) {
      videoPlayer?.onVideoResume()
      videoPlayer?.startAfterPrepared()
    }
  }

  /**
   * Each step runs only if the one before left the player in a state other than CURRENT_STATE_PAUSE:
   * pause the view, then pause the underlying manager, then release.
   */
  private fun pauseVideoForce(videoPlayer: MivanixPlayer?) {
    videoPlayer?.onVideoPause()
    if (videoPlayer?.getCurrentState() != GSYBaseVideoPlayer.CURRENT_STATE_PAUSE) {
      tryToPause(videoPlayer)
    }
    if (videoPlayer?.getCurrentState() != GSYBaseVideoPlayer.CURRENT_STATE_PAUSE) {
      videoPlayer?.release()
    }
  }

  /**
   * The loop count is reset to 1 and start-after-prepared is set before branching, so a player
   * still preparing starts once ready. In states CURRENT_STATE_PREPAREING and CURRENT_STATE_PLAYING
   * nothing more is done, CURRENT_STATE_PAUSE resumes and CURRENT_STATE_ERROR retries.
   */
  private fun playVideo(isFirstTime: Boolean = false) {
    // The loop count is reset here because each newly played page starts a new count for its watch
    // report.
    setVideoLoopCounts(1)
    val currentSelectedVideo1 = currentSelectedVideo
    val currentPlay = getTopItem()?.findViewById<MivanixPlayer>(R.id.video_player)
    currentPlay?.setVideoScaleType(currentSelectedVideo1)
    val currentState = currentPlay?.getCurrentState()
    currentPlay?.setStartAfterPrepared(true)

    // A player that is already prepared starts now instead of waiting for the state branch.
    if (currentPlay != null && currentPlay.isPrepared) {
      currentPlay.startAfterPrepared()
    }

    when (currentState) {
      GSYBaseVideoPlayer.CURRENT_STATE_PREPAREING, GSYBaseVideoPlayer.CURRENT_STATE_PLAYING -> {
      }
      GSYBaseVideoPlayer.CURRENT_STATE_PAUSE -> {
        currentPlay?.startPlayback()
      }
      GSYBaseVideoPlayer.CURRENT_STATE_ERROR -> {
        retryPlay(currentPlay, currentSelectedVideo1, currentSelectedPosition)
      }
      else -> {
        if (isFirstTime) {
          if (currentPlay != null && !currentPlay.isInPlayingState()) {
            // Inside VideoPlayListActivity the first start goes through resumeTopPlayer after 500
            // ms; elsewhere it is a direct click-start.
            if (activity is VideoPlayListActivity) {
              Handler().postDelayed({ resumeTopPlayer() }, 500)
            } else {
              currentPlay.clickStart()
            }
          }
        } else {
          if ((currentPlay != null && currentPlay.isPrepared)
              || (currentPlay != null && currentPlay.isPlaying)
          ) {
            currentPlay.startAfterPrepared()
          } else {
            currentPlay?.startPlayLogic()
          }

        }
      }
    }
    // Every call ends by reporting the open and retrying the like hint, whatever state the player
    // was in.
    doThingsWhenScrollToCurrent()
  }

  private fun doThingsWhenScrollToCurrent() {
    sendRequestWhenVideoOpened()
    showClickLikeAnim()
  }

  /**
   * Pauses the underlying video manager. A failure is logged and pauseVideoForce goes on to its
   * release step.
   */
  private fun tryToPause(mivanixPlayer: MivanixPlayer?) {
    try {
      mivanixPlayer?.gsyVideoManager?.pause()
    } catch (e: Exception) {
      Logger.error("GGG", e)
    }
  }

  /**
   * The view is paused at once. Its release and the manager cleanup run 200 ms later on a Handler
   * of the calling thread.
   */
  private fun releaseVideo(positionInVideoList: Int, index: Int) {
    val currentPlay = getTopItem(index)?.findViewById<MivanixPlayer>(R.id.video_player)
    currentPlay?.onVideoPause()
    Handler().postDelayed({
      currentPlay?.release()
      updatePlayerManager()
    }, 200)
  }

  /**
   * Removes from MivanixPlayerManager every player with play position -22 or a blank tag, and
   * every player of this adapter placed before the current page. Each one is paused first, and
   * removal happens after the loop, not while iterating the entries.
   */
  private fun updatePlayerManager() {
    try {
      if (MivanixPlayerManager.getPlayers().size >= 0) {
        val map = MivanixPlayerManager.getPlayers()
        val removeList = mutableListOf<String>()
        for (mutableEntrySet in map.entries) {
          val value = mutableEntrySet.value
          val playPosition = value.getPlayPosition()
          if (playPosition == -22 || isBlank(value.getPlayTag())) {
            MivanixPlayerManager.pausePlayer(mutableEntrySet.key)
            removeList.add(mutableEntrySet.key)
          }
          if (value.getPlayTag() == mAdapter?.adapterId && playPosition < currentSelectedPosition) {
            MivanixPlayerManager.pausePlayer(mutableEntrySet.key)
            removeList.add(mutableEntrySet.key)
          }
        }
        if (removeList.size > 0) {
          for (key in removeList) {
            map.remove(key)
          }
        }
      }
    } catch (e: Exception) {
      Logger.error(e)
    }
  }


  /**
   * Any state-layout event reloads in the foreground.
   */
  override fun onEventListener(state: String?, `object`: View?) {
    getVideo(false)
  }

  /**
   * The full-page loading state is shown only while nothing is on screen, so paging loads do not
   * cover the video.
   */
  override fun showLoading() {
    if (mAdapter == null || mVideoList.isEmpty()) {
      val stateLayout = requireView().findViewById<StateLayout>(R.id.video_list_container)
      stateLayout.switchState("LoadingState")
    }
  }

  /**
   * The core state returns only when there is something to show. An empty list keeps whatever
   * state error() chose.
   */
  override fun dismissLoading() {
    hideSwipeRefresh()
    if (mVideoList.isNotEmpty()) {
      requireView().findViewById<StateLayout>(R.id.video_list_container)
          .switchState(StateLayout.CORE_STATE)
    }
  }

  private fun hideSwipeRefresh() {
    val rv = view?.findViewById<SwipeRefreshLayout>(R.id.common_recycler_swipe_refresh)
    rv?.run {
      if (isRefreshing) {
        isRefreshing = false
      }
    }
  }

  /**
   * Errors change the page only while the list is empty: NETWORK_UNAVAILABLE shows NetErrorState,
   * DATA_IS_NULL shows EmptyState and anything else shows ExceptionState. With videos on screen, a
   * failure only stops the refresh spinner.
   */
  override fun error(e: Throwable) {
    super.error(e)
    hideSwipeRefresh()
    if (mVideoList.isEmpty()) {
      val stateLayout = requireView().findViewById<StateLayout>(R.id.video_list_container)
      when (e) {
        is ApiException -> {
          when (e.code) {
            ApiExceptionType.NETWORK_UNAVAILABLE.code -> stateLayout.switchState("NetErrorState")
            ApiExceptionType.DATA_IS_NULL.code -> {
              stateLayout.switchState("EmptyState")
            }
            else -> {
              stateLayout.switchToTag(ExceptionState())
              stateLayout.switchState("ExceptionState")
            }
          }
        }
        else -> {
          stateLayout.switchToTag(ExceptionState())
          stateLayout.switchState("ExceptionState")
        }
      }
    }
  }

  private fun isCurrentLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  /**
   * Checked in order: leave landscape; return deletions and privacy changes to the posts list;
   * finish VideoPlayListActivity; otherwise pop and notify the listener.
   */
  private fun handleBack() {
    when {
      isCurrentLandscape() -> {
        mOrientationUtils?.backToProtVideo()
      }
      sourceType == VideoSourceType.SOURCE_POSTS
          && (deletedVideoIdSet.isNotEmpty() || changePrivacyVideos.isNotEmpty()) -> {
        backWithResult(true)
      }
      activity is VideoPlayListActivity -> {
        activity?.finish()
      }
      else -> {
        pop()
        mVideoContainerListener?.onAction()
      }
    }
  }

  /**
   * Returning true consumes back. Open tips are closed first, then landscape is left, then posts
   * return their result. Everything else goes to super, without handleBack's activity finish or
   * listener call.
   */
  override fun onBackPressedSupport(): Boolean {
    return when {
      requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips).visibility == View.VISIBLE -> {
        requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips).visibility = View.GONE
        return true
      }
      isCurrentLandscape() -> {
        mOrientationUtils?.backToProtVideo()
        return true
      }
      sourceType == VideoSourceType.SOURCE_POSTS && (deletedVideoIdSet.isNotEmpty() || changePrivacyVideos.isNotEmpty()) -> {
        backWithResult(true)
        return true
      }
      else -> super.onBackPressedSupport()
    }
  }

  //  与上一个页面传递视频id，以便于上一页修改数据，保持数据一致
  private fun backWithResult(isOK: Boolean = false) {
    // One bundle under "result" carries both collections, and the result code is RESULT_OK. The
    // activity finishes in VideoPlayListActivity; otherwise the fragment is popped.
    val intent = Intent()
    intent.putExtra(
        "result",
        bundleOf("deleted_video_id" to deletedVideoIdSet, "change_privacy_video_id" to changePrivacyVideos)
    )
    activity?.setResult(Activity.RESULT_OK, intent)
    if (activity is VideoPlayListActivity) {
      activity?.finish()
    } else {
      pop()
    }
  }

  private fun setupListener() {
    // clickNoRepeat is the click helper used for both back and exit fullscreen, which share
    // handleBack.
    requireView().findViewById<RelativeLayout>(R.id.rl_homepage_toolbar_left).clickNoRepeat(View.OnClickListener {
      handleBack()
    })
    requireView().findViewById<LinearLayout>(R.id.video_exit_fullscreen).clickNoRepeat(View.OnClickListener {
      handleBack()
    })
  }

  /**
   * 选择音乐的fragment打开
   */
  fun onMusicSelectOpen() {
    // While this is set, the next progress tick pauses the player.
    isSelectMusicFragmentShowing = true
  }

  /**
   * 选择音乐的fragment被取消
   */
  fun onMusicSelectDismiss() {
    // Playback resumes only if the fragment is not paused and the start view is hidden.
    isSelectMusicFragmentShowing = false
    if (!isFragmentPaused && !isCurrentStartViewVisible()) {
      resumeTopPlayer()
    }
  }

  /**
   * 打开评论页面
   */
  fun openCommentFragment(video: Video?) {
    // The sheet is added with commitAllowingStateLoss, which does not throw after state is saved
    // but can be lost on restore. On dismiss, the top page's comment count is redrawn from
    // video.comments.
    if (video == null) return
    CommentFragment.newInstance(video, sourceType?.code ?: 0, followId).apply {
      setDismissListener(object : CommentFragment.DismissListener {
        override fun onDismissed() {
          updateViewText(R.id.tv_video_comment_count, video.comments)
        }
      })
      this@VideoContainerFragment.fragmentManager?.beginTransaction()?.add(this, "CommentFragment")?.commitAllowingStateLoss()
    }
  }

  private fun openCommentFromMessage(video: Video?) {
    // Only the three message sources use openComment. The flag is cleared after the first open, so
    // later prepares do not reopen the sheet.
    if (openComment) {
      if (sourceType == VideoSourceType.SOURCE_MESSAGE_AT || sourceType == VideoSourceType.SOURCE_MESSAGE_COMMENT || sourceType == VideoSourceType.SOURCE_MESSAGE_LIKE) {
        openCommentFragment(video)
        openComment = false
      }
    }
  }

  private fun isCurrentStartViewVisible(): Boolean {
    // True only when the top page has a start view and it is VISIBLE. Several resume paths treat
    // that as a reason not to auto-play.
    val startView = getTopItem()?.findViewById<View?>(R.id.start)
    return !(startView == null || startView.visibility != View.VISIBLE)
  }

  /**
   * Writes to the top page's view, so it affects only the page on screen.
   */
  private fun updateViewText(textViewId: Int, number: Long) {
    val textView = getTopItem()?.findViewById<TextView?>(textViewId)
    textView?.text = formatCount(number)
  }

  private fun getShareType(mVideo: Video): Int {
    // Example: on your own posts a private video gives 2 and a public one gives 1; every other
    // source gives 0.
    return when (sourceType) {
      VideoSourceType.SOURCE_POSTS -> if (mVideo.isPrivate) 2 else 1
      else -> 0
    }
  }

	/**
	 * The helper is reused, but each call sets this video's URL, ids and callback, so the
	 * callbacks act on the video passed in. Type 0 is logged as a share click and other types as a
	 * more click.
	 */
	fun showMoreBottomSheetDialog(video: Video?) {
		if (video == null) {
			return
		}
		if (mSocialShareHelper == null) {
			mSocialShareHelper = VideoShareController(_mActivity)
		}

		if (getShareType(video) == 0) {
			Analytics.getInstance().logEventWithParams("VP_Share_Click",
					KeyValue("video_id", currentSelectedVideo?.mediaId ?:""),
					KeyValue("videos_source", followId),
					KeyValue("from_page", getFromPageID()))
		} else {
			Analytics.getInstance().logVideoEvent("VP_More_Click", currentSelectedVideo?.mediaId)
        }

		mSocialShareHelper?.setShareType(getShareType(video))
		mSocialShareHelper?.setFragment(this)
		// A blank shareUrl falls back to the video file, which is the same choice doDownload
		// makes.
		var shareUrl = video.shareUrl
		if (TextUtils2.isBlank(shareUrl)) {
            shareUrl = video.file
        }
		mSocialShareHelper?.setVideoUrl(shareUrl ?: "")
		mSocialShareHelper?.setVideoId(video.myID ?: "")
		mSocialShareHelper?.setMediaId(video.mediaId ?: "")
		mSocialShareHelper?.setFollowId(followId)

		mSocialShareHelper?.setCallback(object : VideoShareController.ShareCallback {

			// Action codes as sent by VideoShareController: 0 makes the video public (privacy 1),
			// 1 asks to delete, 2 downloads and 3 opens the privacy picker.
			override fun onActionSelected(item: Int) {
				when (item) {
					0 -> {//设为公开
						changeVideoPrivacy(video, 1)
						Analytics.getInstance().logEvent("VP_MoreWG_Public_Click")
					}
					1 -> {//删除
						showDeleteAlertDialog(video)
						Analytics.getInstance().logEvent("VP_MoreWG_Delete_Click")
					}
					2 -> {//下载
						checkStoragePermission()
					}
					3 -> {//收起
						showPrivacyDialog(video)
						Analytics.getInstance().logEvent("VP_MoreWG_Privacy_Click")
					}
				}
			}

			// The share count goes up locally and is redrawn on the top page before the share is
			// reported.
			override fun onPlatformSelected(name: String) {
				video.shares = video.shares + 1
				updateSharesText(video.shares)

				mPresenter.reportShare(video.mediaId ?: "", video.myID ?: "", sourceType, followId)
			}

			override fun onShareFailed(errorMsg: String) {
				Toast.makeText(MivanixApplication.instance, errorMsg, Toast.LENGTH_SHORT).show()
			}

			override fun onExportFailed() {
				Toast.makeText(MivanixApplication.instance, R.string.mivanix_video_process_failed, Toast.LENGTH_SHORT).show()
			}

			override fun onNoNetwork() {
				Toast.makeText(MivanixApplication.instance, R.string.mivanix_check_network, Toast.LENGTH_SHORT).show()
			}
		})

		mSocialShareHelper?.showShareDialog(getShareType(video))
	}

	private fun updateSharesText(nums: Long) {
		var tvSharesCount: TextView? = null
		val view = getTopItem()
		if (view != null) {
			tvSharesCount = view.findViewById(R.id.tv_video_share_count)
		}
		if (tvSharesCount != null) {
			tvSharesCount.text = TextUtils2.formatCount(nums)
		}
	}

	/**
	 * A privacySet of 1 is public and 0 is private, matching the picker's mapping and the toast in
	 * setVideoVisibilitySuccess. A blank myID sends nothing.
	 */
	private fun changeVideoPrivacy(mVideo: Video, privacySet: Int) {
		val tid = LoginManager.getInstance().account?.tid.toString()
		val token = LoginManager.getInstance().token
		val videoId = mVideo.myID
		if (TextUtils2.isNotBlank(videoId)) {
			mPresenter.setVideoVisibility(tid, videoId!!, privacySet, token)
		}
	}

	/**
	 * Deletion runs only after the positive button; without a context no dialog is shown.
	 */
	private fun showDeleteAlertDialog(video: Video) {
		val ctx = context
		if (ctx != null) {
			AlertDialog.Builder(ctx)
					.setTitle(R.string.mivanix_delete_label)
					.setMessage(R.string.video_delete_alert_tips)
					.setPositiveButton(R.string.mivanix_yes, object : DialogInterface.OnClickListener {
						override fun onClick(di: DialogInterface, i: Int) {
							di.dismiss()
							deleteVideo(video)
						}
					})
					.setNegativeButton(R.string.mivanix_cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
					.create()
					.show()
		}
	}

	/**
	 * The request uses myID; deleteVideoSuccess later receives the id it uses to remove the video
	 * from the list.
	 */
	private fun deleteVideo(mVideo: Video) {
		val tid = LoginManager.getInstance().account?.tid.toString()
		val token = LoginManager.getInstance().token
		val videoId = mVideo.myID
		if (TextUtils2.isNotBlank(videoId)) {
			mPresenter.deleteVideo(tid, videoId!!, token)
		}
	}

	/**
	 * The method monitor and the list monitor are both held; Kotlin locks are reentrant, so
	 * nesting on one thread does not block.
	 */
	@Synchronized
	private fun deleteVideoInListByID(videoId: String) {
		try {
			synchronized(mVideoList) {
				// isLast is taken before removal. Deleting the last page, or emptying the list,
				// leaves with a result; otherwise the list redraws and the new top player starts
				// after 500 ms.
				val isLast = mVideoList.size - 1 == currentSelectedPosition

				var deletedVideo: Video? = null
				@Suppress("LoopToCallChain")
				for (v in mVideoList) {
					if (videoId == v.myID) {
						deletedVideo = v
						break
					}
				}
				deletedVideo?.apply {
					mVideoList.remove(this)
				}
				// The mediaId is recorded as deleted, and any pending privacy change for it is
				// dropped, so the caller gets one consistent result.
				val videoMediaId = deletedVideo?.mediaId ?: ""
				deletedVideoIdSet.add(videoMediaId)
				changePrivacyVideos.remove(videoMediaId)

				if (!mVideoList.isEmpty() && !isLast) {
					mAdapter?.notifyDataSetChanged()
					Handler().postDelayed(Runnable { getTopPlayer()?.clickStart() }, 500)
				} else {
					backWithResult(true)
				}
			}
		} catch (e: Exception) {
			Logger.log(e)
		}

	}

	private fun showPrivacyDialog(video: Video) {
		// Built for the video it is shown for: its checked item and its listener's video.
		if (_mActivity != null) {
			// The checked item is 1 for private and 0 for public. A choice of 0 is sent as privacy
			// 1 and a choice of 1 as privacy 0.
			val choiceItems = arrayOf<CharSequence>(getString(R.string.privacy_public), getString(R.string.privacy_private))
			privacyPickerDialog = AlertDialog.Builder(activity, R.style.SingleChoiceDialogTheme)
					.setTitle(getString(R.string.privacy_select))
					.setSingleChoiceItems(choiceItems, if (video.isPrivate) 1 else 0,
							DialogInterface.OnClickListener { dialog, which ->
								changeVideoPrivacy(video, (if (which == 0) 1 else 0))
								dialog?.dismiss()
							})
					.create()
		}
		privacyPickerDialog?.show()
    }

	/**
	 * RxPermissions emits true or false. A denial does nothing.
	 */
	fun checkStoragePermission() {
		val mRxPermissions = RxPermissions(_mActivity)
		mRxPermissions.setLogging(true)
		mRxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(object : Consumer<Boolean> {
					override fun accept(granted: Boolean) {
						if (granted) {
							doDownload()
						}
					}
				})
	}

	private fun doDownload(){
		// The network check comes first. The URL falls back from shareUrl to file, and
		// StorageHelper maps it to a local path; a blank path ends with a failure toast.
		if (!NetworkMonitor.instance.isConnected) {
			Toast.makeText(MivanixApplication.instance, R.string.mivanix_net_unavailable_desc, Toast.LENGTH_SHORT).show()
			return
		}
		var rawUrl = currentSelectedVideo?.shareUrl
		if (TextUtils2.isBlank(rawUrl)) {
			rawUrl = currentSelectedVideo?.file
		}
		val downloadPath = StorageHelper.getVideoPath(rawUrl)
		if (TextUtils2.isBlank(downloadPath)) {
			Toast.makeText(MivanixApplication.instance, R.string.mivanix_download_failed, Toast.LENGTH_SHORT).show()
			return
		}

		val videoMediaId = currentSelectedVideo?.mediaId ?: ""
		if (isVideoDownload(videoMediaId, downloadPath)) {
			return
		}

		// On a non-Wi-Fi connection the user is asked first, unless mobileDataDownloadAllowed is already
		// set. Confirming the dialog sets it, so later downloads skip the question.
		if (!NetworkMonitor.instance.isWifi && !MivanixApplication.instance.mobileDataDownloadAllowed) {
			// Confirming the dialog sets the allowance and starts the same download.
			showNoWifiDialog(rawUrl ?: "", downloadPath)
		} else {
			startDownload(rawUrl ?: "", downloadPath)
		}
	}

	//校验是否已经下载或正在下载
	private fun isVideoDownload(videoMediaId: String, downloadPath: String): Boolean {
		// A database record for the mediaId plus the final file means it is already downloaded. A
		// record plus FileDownloader's temp file means it is downloading. A record with neither
		// file allows a new download. Without a record, an existing file gets a record added and
		// the download still goes ahead.
		if (DataSupport.isExist(Video::class.java, "mediaId = ?", videoMediaId)) {
			val downloadTempPath = FileDownloadUtils.getTempPath(downloadPath)
			if (File(downloadPath).exists()) {
				Toast.makeText(MivanixApplication.instance, R.string.video_already_download_tips,
						Toast.LENGTH_SHORT).show()
				return true
			} else if (File(downloadTempPath).exists()) {
				Toast.makeText(MivanixApplication.instance, R.string.video_downloading_tips,
						Toast.LENGTH_SHORT).show()
				return true
			}
		} else {
			if (File(downloadPath).exists()) {
				//未下载过,文件已存在，补充一条下载记录
				addDownloadRecord(downloadPath)
			}
		}
		return false
	}

	/**
	 * Without a context nothing is shown and nothing is downloaded.
	 */
	private fun showNoWifiDialog(mDownloadUrl: String, downloadPath: String) {
		val ctx = context
		if (ctx != null) {
			DialogUtils.showMessageDialog(ctx, R.string.mivanix_download_no_wifi_desc, R.string.mivanix_cancel, R.string.mivanix_yes, object : DialogInterface.OnClickListener {
				override fun onClick(di: DialogInterface?, which: Int) {
					di?.dismiss()
					MivanixApplication.instance.mobileDataDownloadAllowed = true
					startDownload(mDownloadUrl, downloadPath)
				}

			})
		}
	}

	/**
	 * The download count is raised and redrawn at once, before the download finishes. The record
	 * is saved when the download reports pending.
	 */
	private fun startDownload(downloadUrl: String, downloadPath: String) {
		if (currentSelectedVideo == null) {
			return
		}
		mAdapter?.playDownloadAnimation(getTopItem())
		currentSelectedVideo!!.downloads += 1
		updateViewText(R.id.tv_video_download_count, currentSelectedVideo?.downloads ?: 0L)

		videoDownloadId = DownloadManager.startDownload(_mActivity, downloadUrl, downloadPath, object : DownloadCallback {
			override fun onPending() {
				addDownloadRecord(downloadPath)
			}

			override fun onStarted() {

			}

			override fun onProgress(soFar: Int, total: Int) {

			}

			override fun onWarn() {

			}

			override fun onCompleted() {

			}

			override fun onError(e: Throwable) {

			}

		})
		Logger.d("videoDownloadId $videoDownloadId")

	}

	/**
	 * Uses currentSelectedVideo at the moment it is called. It saves the record, shows the started
	 * toast and reports the download.
	 */
	private fun addDownloadRecord(downloadPath: String) {
		VideoDownloader.instance.saveDownload(currentSelectedVideo, downloadPath, videoDownloadId)
		Toast.makeText(MivanixApplication.instance, R.string.mivanix_start_download, Toast.LENGTH_SHORT).show()
		mPresenter.reportDownload(currentSelectedVideo?.mediaId ?: ""
				, currentSelectedVideo?.myID ?: "", sourceType, followId)
	}

    /**
     * Centres the popup over rv_bottom_tab. The negative y offset of the bar height plus the popup
     * height places it above the bar.
     */
    private fun addShootTips() {
        context ?: return
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_shot_tips_down, null, false)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val shootBtn = requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab)
        val offsetX = (requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).width - contentView.measuredWidth) / 2
        popupWindow.showAsDropDown(shootBtn, offsetX, -requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).height - contentView.measuredHeight)
    }


    /**
     * Example: the tips show only when the video is liked, has a music URL and is on its third
     * loop, with the preference still on.
     */
    private fun checkShouldShowTips() {
        context ?: return
        if ((currentSelectedVideo?.isLiked
                        ?: false) && videoLoopCounts == 3 && !TextUtils2.isBlank(currentSelectedVideo?.musicUrl) && context != null && SpUtils.getValue(context!!, "show_shoot_same_tips", true) as Boolean) {
            showShootSameTips()
        }
    }

    /**
     * Anchored to the music disc of RecyclerView child 0. After 50 ms it is shown only if the list
     * is idle, and the preference is turned off only when it is actually shown.
     */
    private fun showShootSameTips() {
        context ?: return
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_tips_right_arrow, null, false)
        contentView.findViewById<TextView>(R.id.tv_pop_tips).setText(R.string.mivanix_shoot_same_tips)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val anchor: View?
        val cdView = (requireView().findViewById<RecyclerView>(R.id.videos_recycler_view).getChildAt(0)).findViewById<View>(R.id.img_music_cd_bg)
        anchor = cdView

        if (anchor != null)
            anchor.postDelayed(object : Runnable {
                override fun run() {
                    if (view?.findViewById<RecyclerView>(R.id.videos_recycler_view) != null) {

                        val recycle = view!!.findViewById<RecyclerView>(R.id.videos_recycler_view)
                        if (recycle.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            SpUtils.putValue(context!!, "show_shoot_same_tips", false)
                            popupWindow.showAsDropDown(anchor, -contentView.measuredWidth, -(anchor.height + contentView.measuredHeight) / 2)
                        }
                    }
                }
            }, 50)
    }

    /**
     * The preference is turned off before the popup is shown, so it appears once. It sits left of
     * the avatar on child 0.
     */
    private fun showFollowTips() {
        context ?: return
        val contentView = ImageView(context)
        contentView.setImageResource(R.mipmap.mivanix_follow_tips)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val anchor = requireView().findViewById<RecyclerView>(R.id.videos_recycler_view).getChildAt(0).findViewById<View>(R.id.img_user_avatar)
        SpUtils.putValue(context!!, "show_follow_tips", false)
        popupWindow.showAsDropDown(anchor, -contentView.measuredWidth, -(contentView.measuredHeight / 3))
    }


    /**
     * One-time tip: the preference is turned off before the popup above the bottom tab is shown.
     */
    private fun showClickFollowListTips() {
        context ?: return
        if (SpUtils.getValue(context!!, "show_follow_tab_tips", true) as Boolean) {
            SpUtils.putValue(context!!, "show_follow_tab_tips", false)
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_follow_tips_down, null, false)
            val popupWindow = PopupHelper.createPopupWindow(contentView)
            val anchor = requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab)
            popupWindow.showAsDropDown(anchor, CommonUtil.getScreenWidth(context) / 8, -requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).height - contentView.measuredHeight + 30)
        }
    }

    /**
     * 判断是否存在等待的上传任务
     */
    private fun uploadAlreadyExist(): Boolean {
        // LitePal query for any UploadVideoBean row with status 1.
        return DataSupport.isExist(UploadVideoBean::class.java, "status == 1")
    }

    /**
     *点赞or取消
     */
    fun likeVideo(mVideo: Video?, like: Boolean) {
        // The update is optimistic: voted and votes change and the count is redrawn before the
        // request. Example: 10 votes become 11 on like and 9 on unlike. The hint is cancelled
        // first, with the icon set for the new state.
        cancelShowLikeAnim(true, like)
        mVideo?.let { v ->
            v.voted = if (like) 1 else 0
            v.votes = if (like) v.votes + 1 else v.votes - 1
            updateViewText(R.id.tv_video_like_count, v.votes)
            mPresenter.likeVideo(v.mediaId ?: "", v.myID ?: "", if (like) LikeType.LIKE else LikeType.UNLIKE, sourceType, followId)
        }

    }

    /**
     *点击取消点赞动画
     */
    private fun cancelShowLikeAnim(byClick: Boolean = false, like: Boolean = false) {
        // Does nothing once the user has dismissed the hint. A click marks it dismissed, turns the
        // preference off and sets the icon for the new state; otherwise the icon follows
        // currentSelectedVideo.isLiked.
        if (likeAnimationCanceledByUser == true) {
            return
        }
        likeView?.let {
            it.visibility = View.VISIBLE
        }
        var prevLikeAnimationView: LottieAnimationView? = null
        getTopItem()?.let {
            prevLikeAnimationView = it.findViewById(R.id.animation_like)
        }
        prevLikeAnimationView?.cancelAnimation()
        prevLikeAnimationView?.visibility = View.GONE
        context?.also { context ->
            val needShow = SpUtils.getValue(context, "show_click_like_anim", true) as Boolean

            if (byClick) {
                likeAnimationCanceledByUser = true
                if (needShow) {
                    SpUtils.putValue(context, "show_click_like_anim", false)
                }
                if (like) {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_checked)
                } else {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_unchecked)
                }
            } else {
                if (currentSelectedVideo?.isLiked == true) {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_checked)
                } else {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_unchecked)
                }
            }
        }
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        handleResume()
    }

    /**
     * After the first visit, a feed still showing a non-core state reloads. The player resumes
     * unless the music picker is open or the screen is off, and the like hint is retried. The
     * screen is tracked on every call.
     */
    private fun handleResume() {
        isFragmentPaused = false
        if (!isFirstEnter) {
            if (requireView().findViewById<StateLayout>(R.id.video_list_container).getState() != StateLayout.CORE_STATE && sourceType == VideoSourceType.SOURCE_FEED) {
                getVideo(false)
            }

            if (!isSelectMusicFragmentShowing && !isScreenOff) {
                resumeTopPlayer()
            }

            showClickLikeAnim()
        } else {
            isFirstEnter = false
        }
        //埋点
        Analytics.getInstance().trackScreenFrom(_mActivity, "u10", getFromPageID())
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    /**
     * Pauses through MivanixPlayerManager. isFragmentPaused also makes later progress ticks pause
     * any player that keeps running.
     */
    private fun handlePause() {
        isFragmentPaused = true
        MivanixPlayerManager.pause()
    }

    /**
     * The progress bar is hidden as well, so it does not linger on the paused page.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()

        handlePause()

        getTopPlayer()?.hideBottomProgress()
    }

    /**
     * Maps sourceType to the page id used in analytics. Unlisted sources and a null source give an
     * empty string.
     */
    private fun getFromPageID(): String {
        return sourceType?.let {
            when (it) {
                VideoSourceType.SOURCE_FEED -> {
                    "u9"
                }
                VideoSourceType.SOURCE_DOWNLOAD -> {
                    "u15"
                }
                VideoSourceType.SOURCE_LIKES -> {
                    "u14"
                }
                VideoSourceType.SOURCE_POSTS -> {
                    "u12"
                }
                VideoSourceType.SOURCE_DRAFTS -> {
                    "u13"
                }
                VideoSourceType.SOURCE_USER_CENTER_VIDEO, VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                    "u27"
                }
                VideoSourceType.SOURCE_HASH_TAG_SET_HOT, VideoSourceType.SOURCE_HASH_TAG_SET_LATEST -> {
                    "u25"
                }
                VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT, VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST -> {
                    "u26"
                }
                VideoSourceType.SOURCE_MESSAGE_AT -> {
                    "u32"
                }
                VideoSourceType.SOURCE_MESSAGE_COMMENT -> {
                    "u33"
                }
                VideoSourceType.SOURCE_MESSAGE_LIKE -> {
                    "u31"
                }

                VideoSourceType.SOURCE_FOLLOW_TAB -> {
                    "u38"
                }

                VideoSourceType.SOURCE_HOT_HASH_TAG -> {
                    "u39"
                }

                VideoSourceType.SOURCE_NOTIFICATION -> {
                    "from push"
                }

                else -> {
                    ""
                }
            }
        } ?: ""
    }

    /**
     * Feed only. It sends a request with switchAccount set, marked as background when videos are
     * already on screen.
     */
    private fun getVideoBySwitchAccount() {
        if (sourceType == VideoSourceType.SOURCE_FEED) {
            mPresenter.loadVideoFeed("down", startVideoId, 10, !mVideoList.isEmpty(), switchAccount = true)
        }
    }

    /**
     * Two independent steps: a request chosen by source, then a page request for paged sources.
     * The page request is sent only when the list size is a whole number of pages.
     */
    private fun getVideo(isBackground: Boolean, direction: String = "down", startId: String = startVideoId, isRefresh: Boolean = false) {
        sourceType?.also {
            when (it) {
                VideoSourceType.SOURCE_FEED -> {
                    mPresenter.loadVideoFeed(direction, startId, 10, isBackground, isFirstPage = isRefresh)
                }
                VideoSourceType.SOURCE_LIKES, VideoSourceType.SOURCE_POSTS -> {
                    loadData()
                }

                VideoSourceType.SOURCE_FOLLOW_TAB -> {
                    // Example: with pageSize 10, a follow list of 8 videos stops here and sends no
                    // request.
                    if (mVideoList.size < mPresenter.pageSize - 1) {//关注列表滑动不全，或少于1屏
                        return
                    }
                    val lastID = mVideoList.lastOrNull()?.myID ?: ""
                    mPresenter.loadFollowFlow(lastID, videoPageIndex, 0, 0, isboolean = true)
                }

                else -> {
                }
            }
        }

        // Example: with pageSize 10, 20 videos ask a user's video list for page 2, while 23 videos
        // ask for nothing.
        if (mVideoList.size >= mPresenter.pageSize && mVideoList.size % mPresenter.pageSize == 0) {//当前列表视频个数满足分页加载条件
            sourceType?.also {
                when (it) {
                    VideoSourceType.SOURCE_USER_CENTER_VIDEO -> {
                        mPresenter.loadOtherUserVideos(followId, (mVideoList.size / mPresenter.pageSize).toLong(), true)
                    }
                    VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                        // Liked videos page by the last video's timeStamp, the hash-tag and music
                        // sets by the last myID, with "0" when it is missing.
                        mPresenter.loadOtherUserLikedVideos(followId, if (mVideoList.lastOrNull() != null) mVideoList.lastOrNull()?.timeStamp ?: 0L else Long.MAX_VALUE, true)
                    }
                    VideoSourceType.SOURCE_HASH_TAG_SET_HOT, VideoSourceType.SOURCE_HOT_HASH_TAG -> {
                        mPresenter.loadVideosByIds(mHashId, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_HASH_TAG_SET_LATEST -> {
                        mPresenter.loadRelatedVideos(mHashId, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT -> {
                        mPresenter.loadVideosByIdsPaged(mMusicId, mMusicType, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST -> {
                        mPresenter.loadRelatedVideosPaged(mMusicId, mMusicType, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The cursor depends on the source. Likes use the last timeStamp, posts use the last myID as a
     * number (0 if it is not numeric) and other sources use the last index. Example: a fresh likes
     * list sends Long.MAX_VALUE and a fresh posts list sends 0.
     */
    private fun loadData(isLoadMore: Boolean = true) {
        val startId = if (!mVideoList.isEmpty() && isLoadMore) {
            sourceType?.let {
                when (it) {
                    VideoSourceType.SOURCE_LIKES -> {
                        mVideoList.lastOrNull()?.timeStamp ?: Long.MAX_VALUE
                    }
                    VideoSourceType.SOURCE_POSTS -> {
                        mVideoList.lastOrNull()?.myID?.toLongOrNull() ?: 0L
                    }
                    else -> {
                        mVideoList.lastIndex.toLong()
                    }
                }
            }
                    ?: mVideoList.lastIndex.toLong()
        } else {
            if (sourceType == VideoSourceType.SOURCE_LIKES) {
                Long.MAX_VALUE
            } else {
                0L
            }
        }

        mPresenter.loadVideosBySource(sourceType, startId, isLoadMore)
    }

    /**
     * Background request in direction "up", starting after the last video's myID.
     */
    private fun loadNextPage() {
        getVideo(true, "up", mVideoList.lastOrNull()?.myID ?: "", false)
    }


    /**
     * A blank id sends nothing.
     */
    fun getVideoById(videoId: String, justUpdateInfo: Boolean, isScheme: Boolean) {
        if (TextUtils2.isNotBlank(videoId)) {
            mPresenter.loadVideoById(videoId, justUpdateInfo, isScheme)
        }
    }


    private fun sendRequestWhenVideoOpened() {
        sendVideoOpened()
        refreshDownloadVideoInfo()
    }

    /**
     * For the downloads source, every opened page refetches its info by myID with justUpdateInfo
     * set.
     */
    private fun refreshDownloadVideoInfo() {
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD) {
            if (TextUtils2.isNotBlank(currentSelectedVideo?.myID)) {
                getVideoById(currentSelectedVideo?.myID
                        ?: "", true, false)
            }
        }
    }

    /**
     * Reported each time a page starts. The direction comes from the last counted detach and
     * starts as "up".
     */
    private fun sendVideoOpened() {
        mPresenter.reportVideoAction(currentSelectedVideo?.mediaId ?: "", currentSelectedVideo?.myID ?: "", sourceType, if(isScrollNext)"up" else "down", followId)
    }

    /**
     * For downloads, only the open page's counts are refreshed. Otherwise the video is inserted at
     * the current position (index 0 when the list is empty), which pushes the current video one
     * page down, and the whole adapter redraws.
     */
    override fun getVideoByIdSuccess(result: Video, isScheme:Boolean) {
        if(isScheme) result.customSourceType = CUSTOM_VIDEO_SOURCE.SCHEME
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD){
            updateVideoInfoData(result)
        }else{
            if (mVideoList.isEmpty())   mVideoList.add(0, result)
            else    mVideoList.add(currentSelectedPosition,result)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun updateVideoInfo(result: Video) {
        updateVideoInfoData(result)
    }

    /**
     * Copies the server's counts and follow fields into the video at the current position only
     * when the mediaIds match, so a reply for a page already scrolled past is ignored. The top
     * page's views are then redrawn.
     */
    private fun updateVideoInfoData(mVideo: Video, showFollowAnim: Boolean = false) {
        if (mVideo.mediaId == currentSelectedVideo?.mediaId) {
            currentSelectedVideo?.voted = mVideo.voted
            currentSelectedVideo?.votes = mVideo.votes
            currentSelectedVideo?.downloads = mVideo.downloads
            currentSelectedVideo?.shares = mVideo.shares
            currentSelectedVideo?.comments = mVideo.comments
            currentSelectedVideo?.description = mVideo.description
            currentSelectedVideo?.ownerName = mVideo.ownerName
            currentSelectedVideo?.followStatus = mVideo.followStatus

            val mPlayerGroup: View? = getTopItem()
            val imgLike = mPlayerGroup?.findViewById<ImageView>(R.id.img_video_like)
            val tvLikeCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_like_count)
            val tvCommentCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_comment_count)
            val tvShareCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_share_count)
            val tvDownloadCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_download_count)
            val tvName = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_owner_name)
            val addPoster = mPlayerGroup?.findViewById<ImageView>(R.id.add_poster)
            val lottieAddPoster = mPlayerGroup?.findViewById<LottieAnimationView>(R.id.lottie_video_follow)
            imgLike?.setTag(mVideo.voted)
            imgLike?.setImageResource(if (mVideo.isLiked) R.mipmap.mivanix_video_likes_checked else R.mipmap.mivanix_video_likes_unchecked)
            tvLikeCount?.setText(TextUtils2.formatCount(mVideo.votes))
            tvCommentCount?.setText(TextUtils2.formatCount(mVideo.comments))
            tvShareCount?.setText(TextUtils2.formatCount(mVideo.shares))
            tvDownloadCount?.setText(TextUtils2.formatCount(mVideo.downloads))
            tvName?.text = String.format(getContext()?.getString(R.string.mivanix_user_name) ?: "", mVideo.ownerName)
            lottieAddPoster?.setImageAssetsFolder("lottie/images/")
            refreshAddPosterStatus(addPoster, lottieAddPoster, mVideo)
            updateDownloadVideoAuditStatus(mVideo)
        }
    }

    /**
     * Writes the fresh auditStatus into every local Video row with this mediaId, and only for the
     * downloads source.
     */
    private fun updateDownloadVideoAuditStatus(mVideo: Video?) {
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD){
            val values = ContentValues()
            values.put("auditStatus", mVideo?.auditStatus)
            DataSupport.updateAll(Video::class.java, values, "mediaId=?", mVideo?.mediaId ?: "")
        }
    }

    /**
     * Following, friends or self: a visible add button plays the follow animation and its tag
     * becomes false. On your own video the button is hidden. Otherwise a 20dp add icon is shown
     * with tag true.
     */
    private fun refreshAddPosterStatus(addPoster: ImageView?, lottieAddPoster: LottieAnimationView?, mVideo: Video?) {
        addPoster?.clearAnimation()
        if(VIDEO_FOLLOW_STATUS.FOLLOW.code == mVideo?.followStatus
                || VIDEO_FOLLOW_STATUS.FRIENDS.code == mVideo?.followStatus
                || VIDEO_FOLLOW_STATUS.SELF.code == mVideo?.followStatus){
            if(addPoster?.visibility == View.VISIBLE){
                mAdapter?.playFollowAnimation(addPoster, lottieAddPoster, mVideo)
            }
            addPoster?.tag = false
            return;
        }else {
            if (mAdapter?.getUserId() == mVideo?.owner.toString()) {
                addPoster?.visibility = View.GONE
                return;
            } else {
                addPoster?.visibility = View.VISIBLE
            }
        }
        addPoster?.tag = true
        addPoster?.setImageResource(R.mipmap.add_follow)
        ViewUtils.setSize(addPoster, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20))
    }

    /**
     * Saves the page index for the next follow-flow request before merging.
     */
    override fun getMyStuffsSuccess(result: List<Video>, isLoadMore:Boolean, pageIndex:Int) {
        videoPageIndex = pageIndex
        addVideosToList(result)
    }

    /**
     * An empty page only shows the no-more-videos toast and leaves the list unchanged.
     */
    override fun getVideoListSuccess(result: List<Video>, isRefresh: Boolean) {
        if(result.isEmpty()){
            Toast.makeText(MivanixApplication.instance, R.string.no_more_video_tips, Toast.LENGTH_SHORT).show()
            return
        }
        addVideosToList(result, false, isRefresh)
    }

    /**
     * Replaces only the pages after the current one.
     */
    override fun getVideoListBySwitchAccountSuccess(result: List<Video>) {
        addVideosToList(result, true)
    }

    /**
     * b holds the new videos. d keeps the pages up to the current one and replaces the rest. c
     * clears everything first. Without d, only videos with a new mediaId are appended.
     */
    @Synchronized
    private fun addVideosToList(b:List<Video>, d: Boolean = false, c: Boolean = false) {
        try {
            synchronized(mVideoList) {
                if (b.isEmpty()) return
                // The clear is notified at once, so the removal is not folded into the insert
                // notification below.
                if (c) {
                    currentSelectedPosition = 0
                    mVideoList.clear()
                    videoIdSet.clear()
                    mAdapter?.notifyDataSetChanged()
                }

                if (d) {
                    // keep the videos up to the current one and replace the ones after it
                    val size = mVideoList.size
                    // Example: with 10 videos and the current index 3, pages 0 to 3 are kept, the
                    // mediaIds of 4 to 9 are forgotten and new unique videos are appended. Then
                    // all players are released, a new adapter is set and the list scrolls back to
                    // 3. On the last page nothing changes.
                    if (currentSelectedPosition >= size - 1) return

                    val newList = mVideoList.subList(0, currentSelectedPosition+1).toMutableList()
                     mVideoList.subList(currentSelectedPosition+1,size).map { videoIdSet.remove(it.mediaId) }
                    b.map { if(!videoIdSet.contains(it.mediaId)){newList.add(it);videoIdSet.add(it.mediaId ?: "")} }
                    MivanixPlayerManager.releaseAll()
                    mVideoList.clear()
                    mVideoList = newList
                    context?.let { mAdapter = VideoPlayerAdapter(it,mVideoList,sourceType, mIVideoInfoListener, isFromMainPage) }
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.videos_recycler_view)
                    recyclerView.adapter = mAdapter
                    if (currentSelectedPosition > 0 && mVideoList.size > currentSelectedPosition) mLayoutManager?.scrollToPosition(currentSelectedPosition)

                    // After 200 ms the top player resumes, unless the fragment is paused or its
                    // start view is showing.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (isFragmentPaused) return
                            if (isCurrentStartViewVisible()) return
                            resumeTopPlayer()
                        }
                    }, 200)

                } else {
                    var insertCount = 0
                    b.map {
                        if (!videoIdSet.contains(it.mediaId)) {
                            insertCount++
                            mVideoList.add(it)
                            videoIdSet.add(it.mediaId ?: "")
                        }
                    }

                    // Example: if the adapter's itemCount already reflects the list and 3 new
                    // videos were added to 10, the call is notifyItemRangeInserted(10, 3).
                    var oldItemNumber = 0
                    mAdapter?.let { oldItemNumber = it.itemCount }
                    mAdapter?.notifyItemRangeInserted(oldItemNumber - insertCount, insertCount)
                }
            }
        }catch (e: Exception){
           Logger.printException(e)
        }
    }

    /**
     * A result of -1 leaves the video and changePrivacyVideos unchanged. The toast shows public
     * for any non-zero result and private for 0.
     */
    override fun setVideoVisibilitySuccess(result: Int) {
        if (-1 != result) {
            currentSelectedVideo?.privacySet = result
            changePrivacyVideos[currentSelectedVideo?.mediaId ?: ""] = result
        }


        val textRes = if (0 != result) R.string.video_privacy_public_successfully_tips else R.string.video_privacy_private_successfully_tips
        Toast.makeText(MivanixApplication.instance, textRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * result is the myID that deleteVideoInListByID matches on.
     */
    override fun deleteVideoSuccess(result: String) {
        Toast.makeText(MivanixApplication.instance, R.string.video_delete_successfully_tips, Toast.LENGTH_SHORT).show()
        deleteVideoInListByID(result)
    }

    /**
     * Success is posted on EventBus rather than applied directly, so this fragment and every other
     * registered subscriber update through onRelationChangeEvent.
     */
    override fun followSucceed(followId: String, succeed: Boolean, result: FollowResultBean?) {
        if(succeed && result != null){
            postRelationChangeEvent(followId, result.relation)
        }else{
            context?.let { ToastHelper.showShortResToast(it, R.string.mivanix_failed_to_follow_msg) }
        }
    }

    /**
     * Updates every video by this owner. A given relation is set directly; without one, MY_FANS
     * becomes FRIENDS and anything else becomes FOLLOW. Off-screen pages are rebound, while the
     * current page redraws its views and refetches its info.
     */
    private fun updateFollowStatus(followId: String, newRelation: Int? = null) {
        if(TextUtils2.isBlank(followId)){
            return
        }
        var needToggle = false
        mVideoList.forEachIndexed outer@{index, video ->
            if(followId == video.owner.toString()){
                if(newRelation != null){
                    video.followStatus = newRelation
                }else{
                    if(VIDEO_FOLLOW_STATUS.MY_FANS.code == video.followStatus){
                        video.followStatus = VIDEO_FOLLOW_STATUS.FRIENDS.code
                    }else{
                        video.followStatus = VIDEO_FOLLOW_STATUS.FOLLOW.code
                    }
                    needToggle = true
                }
            }else{
                // return@outer only moves on to the next video.
                return@outer
            }

            if (index != currentSelectedPosition){
                mAdapter?.notifyItemChanged(index)
                return@outer
            }

            if(currentSelectedVideo != null){
               updateVideoInfoData(currentSelectedVideo!!, needToggle)
            }
            refreshCurrentVideoInfo()
        }
    }

    /**
     * Packs the user id into text and the relation into count, which is how onRelationChangeEvent
     * reads them.
     */
    private fun postRelationChangeEvent(followId: String?, newRelation: Int?) {
        val t = ValueEvent()
        t.text = followId
        t.count = newRelation
        EventBus.getDefault().post(t)
    }

    /**
     * correct the play time against the video duration
     * and report the play statistics
     * */
    private fun statisticPlayRate(mVideo: Video?, completeCounts: Int) {
        // A video tagged as opened from a link is reported as SOURCE_SCHEME_SHARE, whatever the
        // list source.
        val type = if (CUSTOM_VIDEO_SOURCE.SCHEME == mVideo?.customSourceType) {
            VideoSourceType.SOURCE_SCHEME_SHARE
        } else {
            sourceType
        }

        // Example: a position of 15500 gives 15, and a duration of "12" caps it at 12. If parsing
        // throws, the uncapped time is sent.
        var time = latestPlayerPosition / 1000L
        try {
            val durations = mVideo?.duration.parseNumber()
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
        latestPlayerPosition = 0
        latestPlayerDuration = 0

    }


    /**
     * EventBus registration from onStart is removed here, not in onStop, so relation events still
     * arrive while the fragment is stopped.
     */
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
        // Pauses every player that MivanixPlayerManager knows, not only this page's.
        MivanixPlayerManager.pauseAll()
    }

    /**
     * Returns a RecyclerView child index, not an adapter position; child 0 is treated as the page
     * on screen. It returns null when the view is gone or the lookup throws.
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

    /**
     * Does nothing while the start view shows. A player in the pause state is restarted even if it
     * reports playing.
     */
    fun resumeTopPlayer() {
        if (isCurrentStartViewVisible()) {
            return
        }
        // A player that reports playing is left alone, unless its state is CURRENT_STATE_PAUSE, in
        // which case it is started again.
        if (getTopPlayer()?.currentState != GSYBaseVideoPlayer.CURRENT_STATE_PAUSE && getTopPlayer()?.isInPlayingState == true) {
            return
        }
        getTopPlayer()?.clickStart()
    }

    /**
     * Runs on the main thread, so the view updates in updateFollowStatus are safe to make there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        updateFollowStatus(event.text ?: "", event.count)
    }

    /**
     * The progress only moves forward and never past 100. Example: from 40, a value of 40 or less,
     * or one above 100, is ignored; 41 to 100 is shown with a percent label.
     */
    private fun updateProgressBar(newValue: Int) {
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
        // The popup is built once and reused. Its x offset places its right edge at the centre of
        // upload_progress_layout plus 18dp. The preference is cleared after showing, so it appears
        // once.
        val c = context ?: return
        val showTips = SpUtils.getValue(c, "upload_tips_showd", true) as Boolean
        if (!showTips) {
            return
        }


        if (uploadTipsPop == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_tips, null, false)
            uploadTipsPop = PopupHelper.createPopupWindow(contentView)
        }

        uploadTipsPop?.let {
            it.showAsDropDown(view?.findViewById<FrameLayout?>(R.id.upload_progress_layout), -(it.contentView?.measuredWidth ?: 0) + (view?.findViewById<FrameLayout?>(R.id.upload_progress_layout)?.width ?: 0) / 2 + dpToPx(18), 0)
        }

        SpUtils.putValue(c, "upload_tips_showd", false)

    }

    /**
     * Dismisses the upload tips only if they are showing.
     */
    private fun removeFirstUploadTips() {
        if (uploadTipsPop?.isShowing == true) {
            uploadTipsPop?.dismiss()
        }
    }

    /**
     * Opens the user's own posts through MyStuffsActivity.
     */
    private fun openMyPosts() {

        _mActivity?.startActivity<MyStuffsActivity>("stuff_type" to VideoSourceType.SOURCE_POSTS)
    }

    /**
     * The registration checks keep repeated onStart calls from registering twice. The screen
     * listener is registered again here after onStop removed it.
     */
    override fun onStart() {
        super.onStart()

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        startListenScreenStatus()

        _mActivity?.let {
            it.setGradientBackground(requireView().findViewById<RelativeLayout>(R.id.video_list_root), intArrayOf(resources.getColor(R.color.mivanix_editor_bg), resources.getColor(R.color.mivanix_editor_bg), resources.getColor(R.color.mivanix_editor_bg)), floatArrayOf(0F, 0.5F, 1F), false)
        }
        clearAppCacheIfNeed()

    }

    /**
     * Each time the fragment is shown again, the status bar is made transparent.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.setTransparentStatusBar()
        }
    }

    /**
     * Hides the failure icon and the whole upload progress area together.
     */
    fun hideUploadFailedLayout() {
        if (view?.findViewById<ImageView?>(R.id.homepage_toolbar_upload_failed)?.visibility == View.VISIBLE) {
            requireView().findViewById<ImageView>(R.id.homepage_toolbar_upload_failed).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.upload_progress_layout).visibility = View.GONE
        }
    }

    /**
     * unInit runs before super.onStop. Each stop therefore reports the current page's watch time
     * and resets the recorded position.
     */
    override fun onStop() {
        unInit()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share results go to the share helper, if one has been created.
        mSocialShareHelper?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears this page's players on destroy.
        clearAllThisPagePlayer()

    }

    private fun unInit() {
        Logger.debug("GGG----uninit-" + System.currentTimeMillis())
        statisticPlayRate(currentSelectedVideo, videoLoopCounts)

        clearAppCacheIfNeed()
        stopListenScreenStatus()

        // mVideoList was copied from the cache in onCreate, so dropping the entry does not affect
        // the pages.
        if (transVideosKey.isNotBlank()) {
            VideoListCache.instance.clear(transVideosKey!!)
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
            // Pauses and removes every player of this adapter, plus any with play position -22 or
            // a blank tag. Keys are collected first and removed after the loop. An exception is
            // only logged.
            if (MivanixPlayerManager.getPlayers().size >= 0) {
                val players = MivanixPlayerManager.getPlayers()
                val iterator = players.iterator()

                val removePlayers = ArrayList<String>()

                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val player = entry.value
                    if (player.playPosition == -22 || player.playTag.isBlank() || player.playTag == mAdapter?.adapterId) {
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

    /**
     * Logs each player's tag in MivanixPlayerManager.
     */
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

    @Synchronized
    private fun clearAppCacheIfNeed() {
        // Every maxScrollTimes + 1 calls post one cache-size check.
        if (++lastClearPosition > maxScrollTimes) {
            lastClearPosition = 0
            // Example: lastClearPosition counts 1 to 20 without acting; the 21st call resets it
            // and posts the check. The check clears the cache when it exceeds 50 * 1024 * 1024
            // bytes.
            clearAppCacheHandler.post {
                try {
                    if (FileUtils.getCacheSize(_mActivity) > 50 * 1024 * 1024L) {
                        FileUtils.clearCache(_mActivity)
                    }
                } catch (ignore: Exception) {
                    Logger.error(ignore)
                }
            }
        }
    }

    /**
     * Arguments are read as routed text only when the host is a RouterActivity with hasNextUrl
     * set.
     */
    private fun isFromScheme(): Boolean {
        val routerActivity = activity as? RouterActivity ?: return false

        return routerActivity.hasNextUrl
    }
}
