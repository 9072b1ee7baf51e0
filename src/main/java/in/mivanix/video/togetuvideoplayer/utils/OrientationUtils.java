package in.mivanix.video.togetuvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import in.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * Turns the activity between portrait and landscape for a player, by click. The app switches
 * turning by the device sensor off (isEnable = false), so no sensor is listened to.
 */
public class OrientationUtils {

    private final WeakReference<Activity> activityRef;

    private boolean enable = true;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer videoPlayer) {
        this.activityRef = new WeakReference<>(activity);
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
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
