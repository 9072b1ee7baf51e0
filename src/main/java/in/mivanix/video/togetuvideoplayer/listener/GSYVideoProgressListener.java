package in.mivanix.video.togetuvideoplayer.listener;

/**
 * Reports playback progress while a video plays: percent played, percent buffered, and the
 * position and duration in milliseconds.
 */
public interface GSYVideoProgressListener {
    void onProgress(int progress, int secondaryProgress, int currentPosition, int duration);
}
