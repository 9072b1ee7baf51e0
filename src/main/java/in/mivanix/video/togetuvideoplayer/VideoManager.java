package in.mivanix.video.togetuvideoplayer;

import android.content.Context;

import java.util.List;

import in.mivanix.video.togetuvideoplayer.model.VideoOption;

/**
 * The shared media manager of players that have no manager of their own, plus the app-wide
 * player settings.
 */
public class VideoManager extends GSYVideoBaseManager {

    private static VideoManager instance;

    public static synchronized VideoManager instance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /**
     * Releases whatever the shared manager plays, after telling its player view.
     */
    public static void release() {
        VideoManager manager = instance();
        if (manager.listener() != null) {
            manager.listener().onCompletion();
        }
        manager.releaseMediaPlayer();
    }

    /**
     * Releases the shared manager's media, as release does.
     */
    public static void releaseAll() {
        release();
    }

    /**
     * The decoder the app asks for (0 ijk, 2 exo). Every type plays through
     * android.media.MediaPlayer here, so only the context is taken.
     */
    public void setVideoType(Context context, int type) {
        initContext(context);
    }

    /**
     * Decoder options of the chosen type. MediaPlayer takes no such options.
     */
    public void setOptionModelList(List<VideoOption> optionModelList) {
    }
}
