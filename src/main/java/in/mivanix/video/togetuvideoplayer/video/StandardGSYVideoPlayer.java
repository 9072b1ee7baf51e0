/*
 * Adds the visible controls to the base player. init looks up the thumbnail, start button, top and
 * bottom bars, lock and bottom progress bar by id. The changeUiTo hooks overridden here are called
 * by the base class's setStateAndUi, and each sets the controls' visibility for one state.
 * setViewShowState skips any control the layout lacks. Progress ticks from the base timer reach
 * the bottom bar through setProgressAndTime, and isShowNetConfirm decides whether the start button
 * asks first when playing over a non-Wi-Fi connection.
 */
package in.mivanix.video.togetuvideoplayer.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import in.mivanix.shortvideo.R;
import in.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The player view with its controls: thumbnail, start button, top and bottom bars, bottom
 * progress bar and the fullscreen lock. Each is looked up in the layout by id and may be absent.
 */
public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    /**
     * init runs from the base constructor, before this class's field initializers, so these
     * control fields carry no initializer; one would reset them to null after init had set them.
     */
    protected View mThumbImageViewLayout;

    protected View mStartButton;

    protected View mTopContainer;

    protected View mBottomContainer;

    protected View mLockScreen;

    protected ProgressBar mBottomProgressBar;

    protected boolean mNeedLockFull = false;

    protected boolean mShowFullAnimation = true;

    /**
     * When false, isShowNetConfirm never asks, so a click on start plays over any network.
     */
    protected boolean mNeedShowWifiTip = true;

    /**
     * Read by changeUiToPauseShow: whether the thumbnail stays shown while paused.
     */
    protected boolean mShowPauseCover = false;

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // super.init has already inflated the layout, so findViewById sees the controls; an id
        // missing from the layout leaves its field null.
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mStartButton = findViewById(R.id.player_start);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mLockScreen = findViewById(R.id.lock_screen);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onSurfaceUpdated(android.view.Surface surface) {
        // This runs for every frame, but only in PLAYING does a frame hide the thumbnail; frames
        // while preparing or paused leave the state's UI as it was.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secondaryProgress, int currentTime, int totalTime) {
        // An indeterminate bar shows no value, so the numbers are not applied; secondaryProgress
        // is the buffered percent from the base timer.
        if (mBottomProgressBar != null && !mBottomProgressBar.isIndeterminate()) {
            mBottomProgressBar.setProgress(progress);
            mBottomProgressBar.setSecondaryProgress(secondaryProgress);
        }
    }

    @Override
    protected void changeUiToNormal() {
        // Idle look: start button and thumbnail visible, bottom bar hidden, and the lock removed
        // from the layout (GONE) rather than just hidden.
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        // The pause cover setting decides whether the thumbnail is shown while paused.
        setViewShowState(mThumbImageViewLayout, mShowPauseCover ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToCompleteShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToError() {
        // The bars go away and start plus thumbnail remain; a click on start in ERROR plays again
        // through startPlayLogic.
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected boolean isShowNetConfirm() {
        // Asks only for a url beginning with http (which also covers https); a local path or a
        // null url plays without asking.
        if (!mNeedShowWifiTip || mUrl == null || !mUrl.startsWith("http")) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network gives null, and the method returns false, so
        // nothing is asked while offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when connected over a type other than Wi-Fi, e.g. mobile data; clickStartIcon
        // then calls showWifiDialog instead of playing.
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public boolean isShowFullAnimation() {
        return mShowFullAnimation;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }
}
