package in.mivanix.video.togetuvideoplayer.model;

/**
 * One decoder option (category, name, value) as the app configures it; MediaPlayer takes none, so
 * nothing reads it.
 */
public class VideoOption {

    public VideoOption(int category, String name, int value) {
    }
}
