package in.mivanix.video.togetuvideoplayer.utils;

/**
 * Settings shared by every player: how the picture fills its view, and the decoder wish.
 */
public class GSYVideoType {

    /** Keeps the whole picture visible inside the view. */
    public static final int SCREEN_TYPE_DEFAULT = 0;

    /** Fills the whole view and crops what sticks out. */
    public static final int SCREEN_TYPE_FULL = 4;

    private static int showType = SCREEN_TYPE_DEFAULT;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    /**
     * android.media.MediaPlayer always decodes with the platform (hardware) codecs, so the wish
     * changes nothing.
     */
    public static void enableMediaCodec() {
    }

    public static void enableMediaCodecTexture() {
    }
}
