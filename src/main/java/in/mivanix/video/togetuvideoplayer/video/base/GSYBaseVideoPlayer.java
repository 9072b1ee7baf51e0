/*
 * A FrameLayout that plays one url through the media manager returned by getGSYVideoManager and
 * drives its UI from a state number. prepareVideo makes the view the manager's listener, adds the
 * texture surface and prepares. The manager's events (onPrepared, onInfo, onError, onCompletion,
 * onAutoCompletion) move the state through setStateAndUi, which calls the UI hooks subclasses
 * override and starts or stops the progress timer. Start, pause and position reads act on the
 * manager only while this view is its current listener; a view that loses the manager gets
 * onCompletion and returns to NORMAL.
 */
package in.mivanix.video.togetuvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.Map;

import in.mivanix.shortvideo.R;
import in.mivanix.video.togetuvideoplayer.VideoManager;
import in.mivanix.video.togetuvideoplayer.callback.SimpleVideoCallBack;
import in.mivanix.video.togetuvideoplayer.listener.GSYMediaPlayerListener;
import in.mivanix.video.togetuvideoplayer.listener.GSYVideoProgressListener;
import in.mivanix.video.togetuvideoplayer.logging.PlayerLogger;
import in.mivanix.video.togetuvideoplayer.render.GSYTextureView;

/**
 * A video view: it holds the url, its state, and the surface, and plays through the media manager
 * that getGSYVideoManager returns (the view is that manager's listener while it plays).
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout implements GSYMediaPlayerListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * While PLAYING, the timer reads position and duration this often and pushes them to the UI
     * and the progress listener.
     */
    private static final int PROGRESS_INTERVAL_MS = 300;

    /**
     * -1 means nothing set up yet; clickStartIcon treats it like NORMAL, and isInPlayingState
     * counts it as not playing.
     */
    protected int mCurrentState = -1;

    /** The state before buffering started, restored when it ends. */
    protected int mBackUpPlayingBufferState = -1;

    protected String mUrl;

    protected String mTitle;

    protected Map<String, String> mMapHeadData;

    protected boolean mLooping = false;

    /**
     * Set by onPrepared, cleared by setUpLazy, prepareVideo, onCompletion and onError; start and
     * resume call the manager directly only while it is true.
     */
    protected boolean mHadPrepared = false;

    /**
     * True by default, so onPrepared starts at once; false makes onPrepared stop at PAUSE.
     */
    protected boolean mStartAfterPrepared = true;

    /**
     * Records a pause asked for during PREPAREING, when the manager is not yet playing;
     * startAfterPrepared applies it right after starting.
     */
    protected boolean mPauseBeforePrepared = false;

    protected boolean mIfCurrentIsFullscreen = false;

    protected int mPlayPosition = -22;

    protected String mPlayTag = "";

    /**
     * Position saved at pause; getCurrentPositionWhenPlaying falls back to it when the manager
     * reports 0.
     */
    protected long mCurrentPosition;

    protected ViewGroup mTextureViewContainer;

    protected GSYTextureView mTextureView;

    /**
     * Wraps the texture's SurfaceTexture; created when the texture becomes available, released
     * when it is destroyed.
     */
    protected Surface mSurface;

    protected SimpleVideoCallBack mVideoAllCallBack;

    protected GSYVideoProgressListener mGSYVideoProgressListener;

    protected AudioManager mAudioManager;

    /**
     * The audio-focus listener; the subclass sets it in init.
     */
    protected AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener;

    private final Handler progressHandler = new Handler(Looper.getMainLooper());

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports only in PLAYING or PAUSE, and reschedules only in PLAYING, so the loop stops
            // by itself in any other state; setStateAndUi also cancels it for NORMAL, PAUSE,
            // AUTO_COMPLETE and ERROR.
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                int position = getCurrentPositionWhenPlaying();
                int duration = getDuration();
                // Long arithmetic keeps position * 100 from overflowing int; e.g. 45000 of 180000
                // ms gives 25. A zero or negative duration gives 0 instead of dividing by it.
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                int secondary = getGSYVideoManager().getBufferedPercentage();
                setProgressAndTime(progress, secondary, position, duration);
                if (mGSYVideoProgressListener != null) {
                    mGSYVideoProgressListener.onProgress(progress, secondary, position, duration);
                }
            }
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                progressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        // A null Boolean counts as not fullscreen.
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        // init runs inside the constructor, so a subclass's init override runs before that
        // subclass's own field initializers.
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    /**
     * Inflates the layout, whose R.id.surface_container receives the video surface.
     */
    protected void init(Context context) {
        // Inflates into this view itself, so the layout's children become children of the player.
        View.inflate(context, getLayoutId(), this);
        mTextureViewContainer = findViewById(R.id.surface_container);
        // A layout without surface_container gets no tap toggle, and addTextureView later returns
        // without adding a surface.
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUiToggle();
                }
            });
        }
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The manager that plays for this view; by default the shared one.
     */
    public GSYVideoViewBridge getGSYVideoManager() {
        // Hands the manager the application context on every call before returning the shared
        // instance.
        VideoManager.instance().initContext(getContext().getApplicationContext());
        return VideoManager.instance();
    }

    protected boolean isCurrentMediaListener() {
        // Identity check against the manager's listener; playback calls test it so a view that
        // lost the manager to another view leaves the manager alone.
        return getGSYVideoManager().listener() == this;
    }

    // ----- set up -----

    /**
     * Takes the url without preparing it; playback starts with startPlayLogic or a click.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        // Only stores the data; clearing mHadPrepared forces the next start to prepare again, and
        // NORMAL also cancels the progress timer.
        mUrl = url;
        mMapHeadData = mapHeadData;
        mTitle = title;
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        prepareVideo();
    }

    /**
     * Takes the manager over (its previous view gets onCompletion) and prepares the url.
     */
    protected void prepareVideo() {
        // A null or empty url leaves state and manager untouched.
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        GSYMediaPlayerListener previous = manager.listener();
        // One manager serves one view at a time: the former listener gets onCompletion, which
        // resets it to NORMAL and removes its surface, before this view takes over.
        if (previous != null && previous != this) {
            previous.onCompletion();
        }
        manager.setListener(this);
        manager.setPlayTag(mPlayTag);
        manager.setPlayPosition(mPlayPosition);
        // Clears per-playback flags so a pending pause, a saved buffering state or a saved
        // position from an earlier run does not carry into this one.
        mHadPrepared = false;
        mPauseBeforePrepared = false;
        mBackUpPlayingBufferState = -1;
        mCurrentPosition = 0;
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        // The surface is attached before prepare; if the texture is already attached with a live
        // Surface, that Surface is handed to the manager again.
        addTextureView();
        // PREPAREING must be set before prepare, because onPrepared ignores the event in any other
        // state.
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(mUrl, mMapHeadData, mLooping);
    }

    /**
     * Starts a prepared video; an unprepared one is prepared first and starts once ready.
     */
    public void startAfterPrepared() {
        // Falls back to preparing when never prepared, when the manager now serves another view,
        // or when the manager is not prepared. Preparing is skipped only if this view is already
        // the listener and in PREPAREING, so a second start while loading does not restart it;
        // mStartAfterPrepared makes onPrepared come back here.
        if (!mHadPrepared || !isCurrentMediaListener() || !getGSYVideoManager().isPrepared()) {
            mStartAfterPrepared = true;
            if (mCurrentState != CURRENT_STATE_PREPAREING || !isCurrentMediaListener()) {
                prepareVideo();
            }
            return;
        }
        getGSYVideoManager().start();
        setStateAndUi(CURRENT_STATE_PLAYING);
        // A pause requested while preparing is applied through onVideoPause now that the manager
        // has started.
        if (mPauseBeforePrepared) {
            mPauseBeforePrepared = false;
            onVideoPause();
        }
    }

    // ----- playback control -----

    public void onVideoPause() {
        // While preparing the manager is not playing, so the pause is only recorded for
        // startAfterPrepared.
        if (mCurrentState == CURRENT_STATE_PREPAREING) {
            mPauseBeforePrepared = true;
        }
        GSYVideoViewBridge manager = getGSYVideoManager();
        // Only pauses when this view owns a playing manager; the position is saved for
        // getCurrentPositionWhenPlaying.
        if (isCurrentMediaListener() && manager.isPlaying()) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            mCurrentPosition = manager.getCurrentPosition();
            manager.pause();
        }
    }

    public void onVideoResume() {
        // A resume cancels any pause still pending from preparing.
        mPauseBeforePrepared = false;
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            // Only PAUSE resumes; with a prepared manager still owned by this view it restarts
            // directly, otherwise startAfterPrepared prepares again.
            if (mHadPrepared && isCurrentMediaListener() && getGSYVideoManager().isPrepared()) {
                getGSYVideoManager().start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else {
                startAfterPrepared();
            }
        }
    }

    /**
     * The start button's job: start, pause or resume, depending on the state.
     */
    protected void clickStartIcon() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        // Idle states (-1, NORMAL, ERROR, AUTO_COMPLETE) start a fresh playback after the network
        // check; PREPAREING matches no branch, so a click while loading does nothing.
        if (mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR
                || mCurrentState == CURRENT_STATE_AUTO_COMPLETE || mCurrentState == -1) {
            if (isShowNetConfirm()) {
                showWifiDialog();
                return;
            }
            startPlayLogic();
        } else if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            onVideoPause();
            // Sets PAUSE again so the pause UI shows even when onVideoPause found the manager not
            // playing and changed nothing.
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (mCurrentState == CURRENT_STATE_PAUSE) {
            // A click means play, so a prepare started by the resume begins playback even after
            // setStartAfterPrepared(false).
            mStartAfterPrepared = true;
            onVideoResume();
        }
    }

    /**
     * A tap on the picture: pauses a playing video, plays any other.
     */
    public void togglePlayPause() {
        clickStartIcon();
    }

    protected boolean isShowNetConfirm() {
        return false;
    }

    /**
     * Stops the progress timer; the subclass releases the media of its own manager (releaseVideos).
     */
    public void release() {
        cancelProgressTimer();
    }

    /**
     * Releases the media of this view's manager.
     */
    protected abstract void releaseVideos();

    protected boolean backFromFull(Context context) {
        return false;
    }

    /** Id given to the fullscreen copy of a view. */
    protected int getFullId() {
        return R.id.custom_full_id;
    }

    /** Id given to the small-window copy of a view. */
    protected int getSmallId() {
        return R.id.custom_small_id;
    }

    // ----- state -----

    protected void setStateAndUi(int state) {
        // The state is stored before the hooks run, so hooks reading mCurrentState see the new
        // one; an unknown state only reaches updateStartImage.
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL:
                cancelProgressTimer();
                changeUiToNormal();
                break;
            case CURRENT_STATE_PREPAREING:
                changeUiToPreparingShow();
                break;
            case CURRENT_STATE_PLAYING:
                // Restarts the timer, which ticks at once and then every PROGRESS_INTERVAL_MS.
                startProgressTimer();
                changeUiToPlayingShow();
                startDismissControlViewTimer();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                // The timer is not cancelled here, but the runnable neither reports nor
                // reschedules in this state; returning to PLAYING restarts it.
                changeUiToPlayingBufferingShow();
                break;
            case CURRENT_STATE_PAUSE:
                cancelProgressTimer();
                changeUiToPauseShow();
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                cancelProgressTimer();
                changeUiToCompleteShow();
                break;
            case CURRENT_STATE_ERROR:
                cancelProgressTimer();
                changeUiToError();
                break;
            default:
                break;
        }
        updateStartImage();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public boolean isInPlayingState() {
        // True for PREPAREING, PLAYING, buffering and PAUSE; false for -1, NORMAL, AUTO_COMPLETE
        // and ERROR.
        return mCurrentState >= 0 && mCurrentState != CURRENT_STATE_NORMAL
                && mCurrentState != CURRENT_STATE_AUTO_COMPLETE && mCurrentState != CURRENT_STATE_ERROR;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        // The manager is read only while this view owns it in PLAYING or PAUSE; a 0 reading falls
        // back to the saved pause position, e.g. paused at 12000 ms with the manager reporting 0
        // gives 12000.
        if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) && isCurrentMediaListener()) {
            position = (int) getGSYVideoManager().getCurrentPosition();
        }
        if (position == 0 && mCurrentPosition > 0) {
            return (int) mCurrentPosition;
        }
        return position;
    }

    public int getDuration() {
        // 0 when another view owns the manager, which makes the timer's percent 0.
        return isCurrentMediaListener() ? (int) getGSYVideoManager().getDuration() : 0;
    }

    // ----- manager events -----

    @Override
    public void onPrepared() {
        // A late prepared event after this view left PREPAREING (released, errored or taken over)
        // is ignored.
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        mHadPrepared = true;
        changeUiToPrepareingClear();
        if (mVideoAllCallBack != null && isCurrentMediaListener()) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
        // The callback may have released or restarted this view.
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        // With auto-start off the video waits at PAUSE; onVideoResume later starts it directly,
        // since mHadPrepared is now true.
        if (!mStartAfterPrepared) {
            setStateAndUi(CURRENT_STATE_PAUSE);
            return;
        }
        // With mHadPrepared set, startAfterPrepared passes its checks and starts the manager.
        startAfterPrepared();
    }

    @Override
    public void onAutoCompletion() {
        // AUTO_COMPLETE stops the timer and shows the completion UI; a click then prepares anew
        // through clickStartIcon.
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    @Override
    public void onCompletion() {
        // Runs when the manager is released or taken by another view: back to NORMAL, and removing
        // the texture lets its surface be destroyed, which clears the manager's display if this
        // view is still the listener.
        mHadPrepared = false;
        mCurrentPosition = 0;
        setStateAndUi(CURRENT_STATE_NORMAL);
        removeTextureView();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onError(int what, int extra) {
        PlayerLogger.d("play error " + what + " " + extra + " " + mUrl);
        // Forgetting the prepared flag makes the next start prepare again; the ERROR UI keeps the
        // start button for that.
        mHadPrepared = false;
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Buffering start saves the current state whatever it is, but only PLAYING switches to the
        // buffering UI.
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mBackUpPlayingBufferState = mCurrentState;
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START);
            }
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Restores the saved state only while still buffering, e.g. PLAYING to buffering and
            // back to PLAYING, which restarts the timer; the saved value is always cleared, so a
            // stray end event does nothing.
            if (mBackUpPlayingBufferState != -1 && mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                setStateAndUi(mBackUpPlayingBufferState);
                changeUiToPlayingBufferingClear();
            }
            mBackUpPlayingBufferState = -1;
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (mTextureView != null) {
            GSYVideoViewBridge manager = getGSYVideoManager();
            // The manager's video size gives the texture the aspect ratio it measures itself by.
            mTextureView.setVideoSize(manager.getVideoWidth(), manager.getVideoHeight());
        }
    }

    @Override
    public void onBackFullscreen() {
    }

    // ----- surface -----

    protected void addTextureView() {
        if (mTextureViewContainer == null) {
            return;
        }
        // The texture view and its listener are created once and reused; later calls only
        // re-attach it.
        if (mTextureView == null) {
            mTextureView = new GSYTextureView(getContext());
            mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    mSurface = new Surface(surfaceTexture);
                    // The Surface goes to the manager only if this view still owns it; otherwise
                    // addTextureView hands it over later.
                    if (isCurrentMediaListener()) {
                        getGSYVideoManager().setDisplay(mSurface);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // The manager's display is cleared before the Surface is released; returning
                    // true lets the TextureView release the SurfaceTexture.
                    if (isCurrentMediaListener()) {
                        getGSYVideoManager().setDisplay(null);
                    }
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                    // Called for each new frame; subclasses use it to hide the thumbnail.
                    onSurfaceUpdated(mSurface);
                }
            });
        }
        if (mTextureView.getParent() == null) {
            // Index 0 puts the video beneath the container's other children; MATCH_PARENT offers
            // the full space, which GSYTextureView then trims to the video ratio, and the gravity
            // centres the result.
            mTextureViewContainer.addView(mTextureView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else if (mSurface != null) {
            // Already attached with a live Surface, no availability callback will come, so the
            // Surface is handed to the manager here.
            getGSYVideoManager().setDisplay(mSurface);
        }
    }

    protected void removeTextureView() {
        // Removes the texture only from its own container.
        if (mTextureView != null && mTextureView.getParent() == mTextureViewContainer) {
            mTextureViewContainer.removeView(mTextureView);
        }
    }

    /**
     * Applies a changed GSYVideoType show type to the surface.
     */
    protected void changeTextureViewShowType() {
        if (mTextureView != null) {
            // A relayout reruns GSYTextureView.onMeasure, which reads the current show type.
            mTextureView.requestLayout();
        }
    }

    /**
     * A new frame reached the surface.
     */
    protected void onSurfaceUpdated(Surface surface) {
    }

    // ----- progress -----

    private void startProgressTimer() {
        // Removing before posting leaves one pending tick, so entering PLAYING repeatedly does not
        // multiply the rate.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.post(progressRunnable);
    }

    private void cancelProgressTimer() {
        progressHandler.removeCallbacks(progressRunnable);
    }

    protected void setProgressAndTime(int progress, int secondaryProgress, int currentTime, int totalTime) {
    }

    // ----- UI hooks -----

    protected void onClickUiToggle() {
    }

    protected void changeUiToNormal() {
    }

    protected void changeUiToPreparingShow() {
    }

    protected void changeUiToPrepareingClear() {
    }

    protected void changeUiToPlayingShow() {
    }

    protected void changeUiToPauseShow() {
    }

    protected void changeUiToPlayingBufferingShow() {
    }

    protected void changeUiToPlayingBufferingClear() {
    }

    protected void changeUiToCompleteShow() {
    }

    protected void changeUiToError() {
    }

    protected void updateStartImage() {
    }

    protected void startDismissControlViewTimer() {
    }

    protected void showWifiDialog() {
    }

    // ----- settings -----

    public void setVideoAllCallBack(SimpleVideoCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public SimpleVideoCallBack getVideoAllCallBack() {
        return mVideoAllCallBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    /**
     * With false, a prepared video waits (paused) until startAfterPrepared.
     */
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public boolean getStartAfterPrepared() {
        return mStartAfterPrepared;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        // Passed to the manager by prepareVideo, so a change applies from the next prepare.
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        // Also handed over in prepareVideo and applies from the next prepare.
        mPlayPosition = playPosition;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setLooping(boolean looping) {
        // Passed to manager.prepare, so it takes effect from the next prepare.
        mLooping = looping;
    }
}
