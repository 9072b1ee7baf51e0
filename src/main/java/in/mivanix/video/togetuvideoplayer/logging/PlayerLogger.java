package in.mivanix.video.togetuvideoplayer.logging;

import android.util.Log;

/**
 * Log output of the player module. Only messages at or above the set level (android.util.Log
 * priorities) are written.
 */
public class PlayerLogger {

    private static final String TAG = "VideoPlayer";

    private static int logLevel = Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, msg, t);
        }
    }
}
