package in.mivanix.video.togetuvideoplayer.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import in.mivanix.shortvideo.R;
import in.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * The player view with its controls: thumbnail, start button, top and bottom bars, bottom
 * progress bar and the fullscreen lock. Each is looked up in the layout by id and may be absent.
 */
public class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    private static final int DISMISS_CONTROL_DELAY_MS = 2500;

    protected View mThumbImageViewLayout;

    protected View mStartButton;

    protected View mTopContainer;

    protected View mBottomContainer;

    protected View mLockScreen;

    protected ProgressBar mBottomProgressBar;

    protected boolean mNeedLockFull = false;

    protected boolean mLockCurScreen = false;

    protected boolean mShowFullAnimation = true;

    protected boolean mAutoFullWithSize = false;

    protected boolean mFullHideStatusBar = true;

    protected boolean mNeedShowWifiTip = true;

    protected boolean mShowPauseCover = false;

    protected boolean mIsTouchWiget = true;

    private final Handler dismissHandler = new Handler(Looper.getMainLooper());

    private final Runnable dismissControlRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                setViewShowState(mTopContainer, INVISIBLE);
                setViewShowState(mBottomContainer, INVISIBLE);
                setViewShowState(mStartButton, INVISIBLE);
                setViewShowState(mLockScreen, GONE);
            }
        }
    };

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_mivanix;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mStartButton = findViewById(R.id.player_start);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mLockScreen = findViewById(R.id.lock_screen);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        if (mStartButton != null) {
            mStartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStartIcon();
                }
            });
        }
        if (mLockScreen != null) {
            mLockScreen.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLockCurScreen = !mLockCurScreen;
                    mLockScreen.setSelected(mLockCurScreen);
                }
            });
        }
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void onClickUiToggle() {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        boolean shown = mBottomContainer != null && mBottomContainer.getVisibility() == VISIBLE;
        setViewShowState(mTopContainer, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mBottomContainer, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mStartButton, shown ? INVISIBLE : VISIBLE);
        setViewShowState(mLockScreen, !shown && mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
        if (!shown) {
            startDismissControlViewTimer();
        }
    }

    @Override
    protected void onSurfaceUpdated(android.view.Surface surface) {
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            setViewShowState(mThumbImageViewLayout, INVISIBLE);
        }
    }

    @Override
    protected void setProgressAndTime(int progress, int secondaryProgress, int currentTime, int totalTime) {
        if (mBottomProgressBar != null && !mBottomProgressBar.isIndeterminate()) {
            mBottomProgressBar.setProgress(progress);
            mBottomProgressBar.setSecondaryProgress(secondaryProgress);
        }
    }

    @Override
    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPrepareingClear() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    @Override
    protected void changeUiToPauseShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, mShowPauseCover ? VISIBLE : INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingShow() {
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingBufferingClear() {
        setViewShowState(mStartButton, VISIBLE);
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
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        setViewShowState(mBottomProgressBar, INVISIBLE);
    }

    /**
     * The start button shows "pause" while playing and "play" otherwise.
     */
    @Override
    protected void updateStartImage() {
        if (mStartButton != null) {
            mStartButton.setSelected(mCurrentState == CURRENT_STATE_PLAYING);
        }
    }

    @Override
    protected void startDismissControlViewTimer() {
        dismissHandler.removeCallbacks(dismissControlRunnable);
        dismissHandler.postDelayed(dismissControlRunnable, DISMISS_CONTROL_DELAY_MS);
    }

    @Override
    protected boolean isShowNetConfirm() {
        if (!mNeedShowWifiTip || mUrl == null || !mUrl.startsWith("http")) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) getContext().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Asks before playing over a mobile network.
     */
    @Override
    protected void showWifiDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.player_no_wifi_tips)
                .setPositiveButton(R.string.player_continue_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startPlayLogic();
                    }
                })
                .setNegativeButton(R.string.player_stop_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        mAutoFullWithSize = autoFullWithSize;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        mFullHideStatusBar = fullHideStatusBar;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        mNeedShowWifiTip = needShowWifiTip;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        mShowPauseCover = showPauseCover;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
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
