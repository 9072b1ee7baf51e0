package in.mivanix.video.togetuvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

import in.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Turns the activity between portrait and landscape for a player: by click, and, while enabled,
 * by turning the device.
 */
public class OrientationUtils {

    private final WeakReference<Activity> activityRef;

    private final GSYBaseVideoPlayer videoPlayer;

    private final OrientationEventListener orientationListener;

    private boolean enable = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activityRef = new WeakReference<>(activity);
        this.videoPlayer = videoPlayer;
        orientationListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                // The device only turns a player that is playing or paused.
                if (rotation == ORIENTATION_UNKNOWN || (videoPlayer != null && !videoPlayer.isInPlayingState())) {
                    return;
                }
                // Near upright means portrait, near a quarter turn either way means landscape.
                if (rotation < 30 || rotation > 330) {
                    if (isLandscape()) {
                        backToProtVideo();
                    }
                } else if ((rotation > 60 && rotation < 120) || (rotation > 240 && rotation < 300)) {
                    if (!isLandscape()) {
                        setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        };
        orientationListener.enable();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Portrait turns to landscape, landscape back to portrait.
     */
    public void resolveByClick() {
        if (isLandscape()) {
            backToProtVideo();
        } else {
            setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void backToProtVideo() {
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private boolean isLandscape() {
        Activity activity = activityRef.get();
        return activity != null
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setOrientation(int orientation) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
