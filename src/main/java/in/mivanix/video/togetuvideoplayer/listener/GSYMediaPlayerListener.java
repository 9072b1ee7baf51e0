package in.mivanix.video.togetuvideoplayer.listener;

/**
 * Events a media manager sends to the player view that currently owns it.
 */
public interface GSYMediaPlayerListener {
    void onPrepared();

    /** Playback reached the end (and does not loop). */
    void onAutoCompletion();

    /** The manager was taken away or released: the view goes back to its normal state. */
    void onCompletion();

    void onBufferingUpdate(int percent);

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onBackFullscreen();

    void onVideoPause();
}
