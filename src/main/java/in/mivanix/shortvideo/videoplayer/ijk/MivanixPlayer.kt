/*
 * MivanixPlayer adapts a StandardGSYVideoPlayer for a short-video feed. It hides nearly all
 * controls, shows only a thin white bottom progress bar while preparing, buffering or paused, and
 * reports play, pause, progress and a repeat count to one PlayerListener. The playback engine is
 * not held by the view: getGSYVideoManager, release and fullscreen exit all go through
 * MivanixPlayerManager under a key. That key is built from play position, play tag and the
 * query-stripped URL, so it only points at the right entry once setUpLazy has stored playUrl.
 * Thumbnail and surface sizes come from the Video's dimensions, and the thumbnail is hidden
 * shortly after the rendering surface updates.
 */
package `in`.mivanix.shortvideo.videoplayer.ijk

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.AudioManager
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.e.aspectRatio
import `in`.mivanix.shortvideo.e.isPortraitVideo
import `in`.mivanix.shortvideo.e.stripQuery
import `in`.mivanix.shortvideo.text.ContextUtils.getScreenHeight
import `in`.mivanix.shortvideo.text.ContextUtils.getScreenWidth
import `in`.mivanix.shortvideo.text.ViewUtils.setHeight
import `in`.mivanix.shortvideo.text.ViewUtils.setSize
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.video.togetuvideoplayer.listener.GSYVideoProgressListener
import `in`.mivanix.video.togetuvideoplayer.utils.GSYVideoType
import `in`.mivanix.video.togetuvideoplayer.video.StandardGSYVideoPlayer
import `in`.mivanix.video.togetuvideoplayer.video.base.GSYVideoViewBridge
import java.io.File
import java.util.HashMap

class MivanixPlayer : StandardGSYVideoPlayer {
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context) : super(context, true)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val TAG = "MivanixPlayer"

    /**
     * Filled lazily by findView. A stored null counts as a miss, so views that are absent are
     * looked up again on every call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    var listener: PlayerListener? = null

    private var snapshotUrl: String = ""

    private var playUrl: String? = ""

    /**
     * Starts at 1, goes up on each onInfo with what 10009 and is reset to 1 by releaseVideos, so
     * the first such event reports 2.
     */
    private var infoCount = 1

    fun setIPlayerListener(listener: PlayerListener?) {
        this.listener = listener
    }

    interface PlayerListener {
        fun onPlaying(position: Int)
        fun onPaused(position: Int)
        fun onProgress(
            player: MivanixPlayer?,
            progress: Int,
            secondaryProgress: Int,
            currentPosition: Int,
            duration: Int
        )

        fun onPlayCountChanged(position: Int, count: Int)
    }

    override fun init(context: Context?) {
        super.init(context)
        // Shows the cover only in the idle states -1, normal and error. It sets visibility
        // directly, which bypasses the setViewShowState override below.
        if (mThumbImageViewLayout != null && (
                    mCurrentState == -1
                            || mCurrentState == CURRENT_STATE_NORMAL
                            || mCurrentState == CURRENT_STATE_ERROR)
        ) {
            mThumbImageViewLayout.visibility = View.VISIBLE
        }
        // Both drawables are tinted, so the indeterminate bar (preparing, buffering) and the
        // determinate bar (paused) look the same.
        mBottomProgressBar?.indeterminateDrawable?.setColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_IN
        )
        mBottomProgressBar?.progressDrawable?.setColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_IN
        )
        onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    post {
                    }
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    post {
                    }
                }
            }
        }

        // The outer listener is read on every callback, so a later setIPlayerListener takes
        // effect. The player itself is passed along so one listener can serve several players.
        setGSYVideoProgressListener(
            object : GSYVideoProgressListener {
                override fun onProgress(
                    progress: Int,
                    secondaryProgress: Int,
                    currentPosition: Int,
                    duration: Int
                ) {
                    listener?.onProgress(this@MivanixPlayer, progress, secondaryProgress, currentPosition, duration)
                }
            }
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.video_layout_mivanix
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Hide requests for the thumbnail are dropped, so base-class UI transitions can never hide
        // it. Only hideThumbDelayed hides it, by setting visibility directly.
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * Portrait videos get show type SCREEN_TYPE_FULL and all others get SCREEN_TYPE_DEFAULT. The
     * show type is set on GSYVideoType rather than on this player, so every player shares it. The
     * texture and surface are only refreshed when the value actually changes.
     */
    fun setVideoScaleType(mVideo: Video?) {
        if (mVideo != null) {
            val isPortraitVideo: Boolean = mVideo.isPortraitVideo
            val sType: Int =
                if (isPortraitVideo) {
                    GSYVideoType.SCREEN_TYPE_FULL
                } else {
                    GSYVideoType.SCREEN_TYPE_DEFAULT
                }
            if (GSYVideoType.getShowType() != sType) {
                GSYVideoType.setShowType(sType)
                // 统一设置渲染类型
                changeTextureViewShowType()
                if (mTextureView != null) {
                    mTextureView.requestLayout()
                }
                updateSurfaceSize(mVideo)
            }
        }
    }

    /**
     * Uses the full screen size when the width is unknown (0) or the aspectRatio is at most 0.625
     * (1080/1728). Otherwise it keeps the screen width and scales the height with integer math.
     * For example, a video 1920 wide and 1080 tall on a 1080-pixel-wide screen gives
     * 1080*1080/1920 = 607. The width check comes first, so the division never sees zero.
     */
    fun updateSurfaceSize(mVideo: Video) {
        // Without a context both sizes fall back to 0.
        val screenWidth: Int = if (context != null) getScreenWidth(context) else 0
        val screenHeight: Int = if (context != null) getScreenHeight(context) else 0
        if (mVideo.width == 0 || mVideo.aspectRatio <= 1080 / 1728f) {
            setSize(findView(R.id.surface_container) as FrameLayout?, screenWidth, screenHeight)
        } else {
            val surfaceHeight = mVideo.height * screenWidth / mVideo.width
            setHeight(findView(R.id.surface_container) as FrameLayout?, surfaceHeight)
        }
    }

    /**
     * Does nothing without a video or a thumbImage view. The thumbnail is sized by the same rule
     * as updateSurfaceSize, so cover and video line up.
     */
    fun loadThumbnail(video: Video?) {
        if (video != null && findView(R.id.thumbImage) != null) {
            snapshotUrl = video.snapshats ?: ""
            val mVideoAspectRatio = video.aspectRatio
            // An aspectRatio in (0.4, 0.625] counts as medium and gets CENTER_CROP. For example,
            // 0.5 is medium, while 0.3 or 0.8 gets FIT_XY. The same flag is passed to ImageLoader.
            val isMediumVideo: Boolean =
                mVideoAspectRatio > 480 / 1200f && mVideoAspectRatio <= 1080 / 1728f
            val screenWidth: Int = if (context != null) getScreenWidth(context) else 0
            val screenHeight: Int = if (context != null) getScreenHeight(context) else 0
            if (video.width != 0 && mVideoAspectRatio > 1080 / 1728f) {
                val height = video.height * screenWidth / video.width
                setSize(findView(R.id.thumbImage) as ImageView?, screenWidth, height)
            } else {
                setSize(findView(R.id.thumbImage) as ImageView?, screenWidth, screenHeight)
            }
            if (isMediumVideo) {
                (findView(R.id.thumbImage) as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                (findView(R.id.thumbImage) as ImageView).scaleType = ImageView.ScaleType.FIT_XY
            }
            updateSurfaceSize(video)
            ImageLoader.loadWithFade(
                context.applicationContext,
                snapshotUrl,
                findView(R.id.thumbImage) as ImageView,
                findView(R.id.view_video_loading_bg) as LinearLayout?,
                isMediumVideo
            )
        }
    }

    override fun setUpLazy(
        url: String?,
        cacheWithPlay: Boolean,
        cachePath: File?,
        mapHeadData: MutableMap<String, String>?,
        title: String?
    ): Boolean {
        // Stored before the base setup runs, so key already reflects the new URL.
        playUrl = url
        return super.setUpLazy(url, cacheWithPlay, cachePath, mapHeadData, title)
    }

    override fun onPrepared() {
        super.onPrepared()
    }

    /**
     * prepareVideo and startAfterPrepared are exposed separately, so callers can prepare first and
     * start later.
     */
    fun prepare() {
        this.prepareVideo()
    }

    fun startPlayback() {
        this.startAfterPrepared()
    }

    val isPrepared: Boolean
        get() = mHadPrepared

    /**
     * True only when mCurrentState is CURRENT_STATE_PREPAREING.
     */
    val isPlaying: Boolean
        get() = mCurrentState == CURRENT_STATE_PREPAREING

    override fun onInfo(what: Int, extra: Int) {
        super.onInfo(what, extra)
        // Counts the event first, then reports the new count with the current play position.
        if (what == 10009) {
            infoCount++
            listener?.onPlayCountChanged(mPlayPosition, infoCount)
        }
    }

    override
    /**
     * getPlayer creates the manager on a miss, so this always returns the instance for the current
     * key. The application context is passed because that instance lives on in a static map beyond
     * this view.
     */
    fun getGSYVideoManager(): GSYVideoViewBridge {
        MivanixPlayerManager.getPlayer(key).initContext(context.applicationContext)
        return MivanixPlayerManager.getPlayer(key)
    }

    /**
     * Returns true only when a fullscreen view with the manager's full id exists in the activity
     * content.
     */
    override fun backFromFull(context: Context): Boolean {
        return MivanixPlayerManager.exitFullscreen(context, key)
    }

    override
    /**
     * The manager's media player is released, but its map entry stays. Only
     * MivanixPlayerManager.releaseAll removes entries.
     */
    fun releaseVideos() {
        infoCount = 1
        MivanixPlayerManager.releasePlayer(key)
    }

    override fun getFullId(): Int {
        return MivanixPlayerManager.getFullId()
    }

    override fun getSmallId(): Int {
        return MivanixPlayerManager.getSmallId()
    }

    /**
     * A null playUrl or tag is appended as the text "null", so the key is never empty. For
     * example, position 3, tag "feed" and no URL give "MivanixPlayer3feednull".
     */
    val key: String
        get() {
            return TAG + mPlayPosition + mPlayTag + (playUrl?.stripQuery())
        }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // hide the thumbnail shortly after the surface is updated
        hideThumbDelayed()
    }

    /**
     * Acts only if the cover is visible, then hides it after 100 ms with a direct visibility
     * change, because setViewShowState would ignore the request.
     */
    private fun hideThumbDelayed() {
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.postDelayed((Runnable {
                mThumbImageViewLayout.visibility =
                    View.INVISIBLE
            }), 100)
        }
    }

    /**
     * The base release runs first, then the keyed manager is released and the repeat count is
     * reset.
     */
    override fun release() {
        super.release()
        releaseVideos()
    }

    override fun onClickUiToggle() {
        // do nothing
    }

    /**
     * The listener is notified before the controls are hidden.
     */
    override fun changeUiToPlayingShow() {
        listener?.onPlaying(this.playPosition)

        setViewShowState(mTopContainer, View.INVISIBLE)
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        // This call is dropped by the setViewShowState override, so the cover stays until
        // hideThumbDelayed runs.
        setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.INVISIBLE)

        // The lock button appears only in fullscreen with lock enabled; otherwise it takes no
        // space.
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
    }

    override
    /**
     * Shows a determinate bar at the paused point. For example, 15000 of 60000 gives 25. The
     * duration check avoids dividing by zero before the length is known.
     */
    fun changeUiToPauseShow() {
        listener?.onPaused(this.playPosition)

        mBottomProgressBar.isIndeterminate = false
        if (duration > 0) {
            mBottomProgressBar.progress = currentPositionWhenPlaying * 100 / duration
        }
        setViewShowState(mBottomProgressBar, View.VISIBLE)
    }

    fun clickStart() {
        clickStartIcon()
    }

    fun hideBottomProgress() {
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
    }

    override fun changeUiToPlayingBufferingShow() {
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
    }

    override fun changeUiToPlayingBufferingClear() {
        mBottomProgressBar.visibility = View.INVISIBLE
    }

    override fun onBufferingUpdate(percent: Int) {
        // While the current player's state is CURRENT_STATE_PLAYING, the bar stays hidden. Otherwise
        // it shows as indeterminate until buffering reaches 100.
        val updateBuffering = currentPlayer.currentState != CURRENT_STATE_PLAYING
        // Buffering at 100 or above hides the bar even while not playing.
        val isIndeterminate = percent < 100
        if (updateBuffering) {
            mBottomProgressBar.isIndeterminate = isIndeterminate
            setViewShowState(mBottomProgressBar, if (isIndeterminate) View.VISIBLE else View.INVISIBLE)
        } else {
            setViewShowState(mBottomProgressBar, View.INVISIBLE)
        }
    }

    override fun changeUiToPrepareingClear() {
        setViewShowState(mBottomProgressBar, View.INVISIBLE)
    }

    /**
     * The indeterminate bar marks preparing. changeUiToPrepareingClear hides it again.
     */
    override fun changeUiToPreparingShow() {
        mBottomProgressBar.isIndeterminate = true
        setViewShowState(mBottomProgressBar, View.VISIBLE)
    }

    /**
     * The start button is kept gone in every state.
     */
    override fun updateStartImage() {
        mStartButton?.visibility = View.GONE
    }

    /**
     * No control auto-hide timer and no wifi dialog are used.
     */
    override fun startDismissControlViewTimer() {}

    override fun showWifiDialog() {}

    fun findView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    companion object
}
