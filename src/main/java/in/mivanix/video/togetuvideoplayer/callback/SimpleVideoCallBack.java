package in.mivanix.video.togetuvideoplayer.callback;

/**
 * Player events for the app; override only what is needed. onPrepared gets the prepared url, then
 * the title and the player view.
 */
public class SimpleVideoCallBack {

    public void onPrepared(String url, Object... objects) {
    }
}
