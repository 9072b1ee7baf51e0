package in.mivanix.video.togetuvideoplayer.video.base;

import android.view.Surface;

import java.util.Map;

import in.mivanix.video.togetuvideoplayer.listener.GSYMediaPlayerListener;

/**
 * What a player view asks of the media manager that plays for it.
 */
public interface GSYVideoViewBridge {

    GSYMediaPlayerListener listener();

    GSYMediaPlayerListener lastListener();

    void setListener(GSYMediaPlayerListener listener);

    String getPlayTag();

    void setPlayTag(String playTag);

    int getPlayPosition();

    void setPlayPosition(int playPosition);

    /**
     * Opens url (a web address or a file path) and prepares it in the background; the listener
     * gets onPrepared or onError.
     */
    void prepare(String url, Map<String, String> header, boolean looping);

    boolean isPrepared();

    void releaseMediaPlayer();

    void setDisplay(Surface surface);

    void start();

    void pause();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    int getBufferedPercentage();

    int getVideoWidth();

    int getVideoHeight();
}
