package `in`.mivanix.shortvideo.ui.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.statemanager.listener.StateEventListener
import `in`.mivanix.shortvideo.commonui.widget.viewpager.ViewPagerLayoutManager
import `in`.mivanix.shortvideo.network.callback.LoginCallback
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.share.VideoShareController
import `in`.mivanix.shortvideo.statistics.Analytics
import `in`.mivanix.shortvideo.statistics.KeyValue
import `in`.mivanix.shortvideo.ui.activity.VideoSetActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.user.ui.MivanixLoginHelper
import `in`.mivanix.shortvideo.videoplayer.ILockController
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.shortvideo.web.WebActivity
import `in`.mivanix.video.togetuvideoplayer.utils.OrientationUtils
import org.jetbrains.anko.internals.AnkoInternals
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

    var currentSelectedPosition = 0
        set(value) {
            field = value
        }

    var latestPlayerPosition = 0

    var latestPlayerDuration = 0

    /**
     * Starts at -1, which no list index can equal.
     */
    var lastStatisticPosition = -1

    private var lastClearPosition: Int = 0

    var isSelectMusicFragmentShowing = false

    private var videoDownloadId = 0

    private var lockListener: ILockController? = null

    private var isScreenOffState = false

    interface Callback {
        fun onAction()
    }

    private var mMusicId: String = ""

    private var mHashId: String = ""

    private var mPresenter: VideoPresenter = VideoPresenter()

    private var mVideoList: MutableList<Video> = mutableListOf()

    private var videoIdSet: HashSet<String> = HashSet()

    private var deletedVideoIdSet: HashSet<String> = HashSet()

    private var changePrivacyVideos: HashMap<String, Int> = HashMap()

    private var transVideosKey: String? = null

    private var followId: String = ""

    private var privacyPickerDialog: Dialog? = null//选择谁可以看下拉框

    var videoPageIndex = 0

    private var startVideoId = "0"

    private var likeView: ImageView? = null

    private var likeAnimationCanceledByUser: Boolean? = null

    private var singleVideoID: String? = null

    private var schemeVideoID: String? = null

    private var sourceType : VideoSourceType? = null

    private var mMusicType = 0

    private var isUploadSuccess = false

    /**
     * Starts at 1 and is overwritten by the loop count from each player progress callback.
     */
    private var videoLoopCounts = 1

    private var openComment = false

    private var mSocialShareHelper : VideoShareController? = null

    private var mOrientationUtils: OrientationUtils? = null

    private var isScrollNext = true

    private var isScreenListenerRegistered = false

    private var isFromMainPage = false

    private var startPositionInList = 0

    var uploadTipsPop: PopupWindow? = null

    private var mVideoContainerListener: VideoContainerFragment.Callback? = null

    private var playVideoHandler: FragmentHandler? = null

    private var isFragmentPaused = false

    private var mAdapter: VideoPlayerAdapter? = null
    private var mLayoutManager: ViewPagerLayoutManager? = null

    private var isFirstEnter = true

    private var hasLoginReceiverRegistered = false

    private val clearAppCacheHandler = Handler()

    private val maxScrollTimes = 20

    private var mLoginBroadcastManager: LocalBroadcastManager? = null
    private var mLoginBroadCastReceiver: BroadcastReceiver? = null

    private var loginTriggerByFollow: Boolean = false

    // The stored value is ignored: the video is always taken from the list at the selected position.
    var currentSelectedVideo: Video? = null
        get() {
            // Returns null when the position is negative or past the end, including when the list
            // is empty.
            return if (currentSelectedPosition in 0 until mVideoList.size) mVideoList[currentSelectedPosition] else null
        }

    private fun setVideoLoopCounts(counts: Int) {
        this.videoLoopCounts = counts
    }

    /**
     * Replaces any earlier listener; only one callback is kept at a time.
     */
    fun addVideoContainerListener(listener: Callback) {
        mVideoContainerListener = listener
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep it alive. If it has been
     * collected, the message is dropped.
     */
    class FragmentHandler : Handler {
        private var fragmentRef: WeakReference<VideoContainerFragment>? = null

        constructor(fragment: VideoContainerFragment?) : super() {
            fragmentRef = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message?) {
            // Every message, whatever its content, triggers playVideo() on the live fragment.
            fragmentRef?.get()?.playVideo()
        }
    }

    private val mIVideoInfoListener = object : VideoPlayerAdapter.VideoActionListener {
        override fun onPlayerEvent(player: MivanixPlayer?, url: String?) {
            handleOnPrepared(url, player)
            // Runs on every player event, after the prepare handling, for the currently selected
            // video.
            openCommentFromMessage(currentSelectedVideo)
        }

        override fun onVideoSizeChanged(player: MivanixPlayer?, progress: Int, secondaryProgress: Int, currentPosition: Int, duration: Int) {
            // A position past the reported duration is not stored, so latestPlayerPosition keeps
            // its last value within range. The duration is always stored.
            if (currentPosition <= duration) {
                this@VideoContainerFragment.latestPlayerPosition = currentPosition
            }

            this@VideoContainerFragment.latestPlayerDuration = duration

            // Checked on every progress report, so the player is paused again for as long as
            // needPauseVideo() holds.
            if (needPauseVideo() && player != null) {
                player.onVideoPause()
            }

            // The fullscreen layout of the top item is hidden as soon as progress arrives.
            val view = getTopItem()?.findViewById<View>(R.id.video_fullscreen_layout)
            if (view != null && view.visibility == View.VISIBLE) {
                view.visibility = View.GONE
            }
        }

        override fun onPlayerProgress(player: MivanixPlayer?, loopCount: Int) {
            setVideoLoopCounts(loopCount)
        }

        override fun onUserNameClick() {
            enterOwnerAccount()
        }

        override fun onAvatarClick() {
            enterOwnerAccount()
        }

        override fun onFollowClick() {
            val loginHelper = MivanixLoginHelper.getInstance()
            if (loginHelper.isLoggedIn) {
                this@VideoContainerFragment.mPresenter.followUser(currentSelectedVideo?.owner.toString(), "u10")
            } else {
                // Records that this login was started from the follow button, since the login
                // callback itself does nothing.
                loginTriggerByFollow = true
                MivanixLoginHelper.getInstance().login("video_list_follow", object : LoginCallback {
                    override fun onLoginResult(success: Boolean) {
                    }
                })
            }
        }


        override fun onBanLinkClick() {
            // Does nothing when the fragment has no activity attached.
            _mActivity?.let {
                WebActivity.startWithTitle(it, "https://web.example/webapp/pages/tc/tc.html#ban?from=lite", getString(R.string.termsandprivacy))
            }
        }

        override fun onBanDeleteClick() {
            // Does nothing when the selected position has no video.
            currentSelectedVideo?.let {
                deleteVideo(it)
            }
        }

        override fun onLikeChanged(isLike: Boolean, isLongClick: Boolean) {
            likeVideo(currentSelectedVideo, isLike)
            // Long-press likes still change the like state but are not logged. Unlikes are logged
            // with the video id only.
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

        override fun onMoreClick() {
            checkStoragePermission()
            Analytics.getInstance().logVideoEvent("VP_Download_Click", currentSelectedVideo?.mediaId)
        }

        override fun onDownloadClick() {
            // Only a musicStatus of 1 opens the music set page. Any other value, or no current
            // video, shows the offline toast instead.
            if (currentSelectedVideo != null && currentSelectedVideo!!.musicStatus == 1) {
                // Falls back to an empty id when the video has no musicId.
                val musicId = currentSelectedVideo?.musicId ?: ""
                _mActivity?.let {
                    AnkoInternals.internalStartActivity(it, VideoSetActivity::class.java, arrayOf("video_set_type" to "type_music", "music_id" to musicId))
                }
                Analytics.getInstance().logEvent2("VP_MusicENT_Click")
            } else {
                val toast = Toast.makeText(MivanixApplication.getChannel2(), R.string.mivanix_soundtrack_offline, Toast.LENGTH_SHORT)
                toast.show()
            }

        }

        override fun onFullscreenClick() {
            handleFullScreen()
        }

    }

    companion object {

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
         * Kept in the companion object, so one value is shared by all instances of this fragment.
         */
        private var isScreenOff: Boolean = false

    }

    private inner class LoginStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the extra is treated as status 0.
            val loginStatus = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(loginStatus)
        }

    }
}
