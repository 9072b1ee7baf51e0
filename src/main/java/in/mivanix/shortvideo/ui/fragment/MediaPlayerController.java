/*
 * Wraps one Android MediaPlayer that streams one URL at a time and reports progress to a
 * PlayerListener. play() resumes a paused player if the URL is the same; otherwise it stops,
 * releases and rebuilds the player and starts an asynchronous prepare, and onPrepared then starts
 * playback. An int state decides what pause and resume may do. The stopRequested and errorOccurred
 * flags let onCompletion ignore completions that follow a cancel or an error.
 */
package in.mivanix.shortvideo.ui.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import in.mivanix.shortvideo.logging.Logger;

public class MediaPlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Internal states; PREPARED means prepareAsync has been issued and onPrepared has not yet
     * fired, after which the state becomes PLAYING.
     */
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    private static final int STOPPED = 3;
    private static final int PREPARED = 4;

    private MediaPlayer player;
    private int state = STOPPED;
    private String currentUrl;
    /**
     * Set by cancel() and cleared by prepare(); while it is set, onCompletion skips
     * onPlaybackCompleted.
     */
    private boolean stopRequested = false;
    private boolean errorOccurred=false;
    private boolean bufferingComplete=false;

    private PlayerListener listener;

    public MediaPlayerController(PlayerListener listener) {
        super();
        this.listener = listener;
        setupPlayer();
    }

    private void setupPlayer() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        // Full buffering is reported once for each stretch at 100 percent; any lower percent
        // clears the flag, so a later return to 100 is reported again.
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (percent == 100 && !bufferingComplete) {
                bufferingComplete = true;
                listener.onBufferingUpdate(100);
            } else if (percent != 100) {
                bufferingComplete = false;
                listener.onBufferingUpdate(percent);
            }
        });
    }

    public boolean play(String url) {
        if (TextUtils.isEmpty(url)) {
            listener.onCancel();
            return false;
        }
        // Same URL while paused simply resumes; when stopped, preparing or playing, the player is
        // rebuilt and the URL restarts from the beginning.
        if (TextUtils.equals(currentUrl, url)) {// play old audio
            if (resume()) {
                return true;
            } else {
                currentUrl = url;
                // The old player is stopped and released before setupPlayer creates a new one,
                // because a released MediaPlayer cannot be used again.
                stop();
                release();
                setupPlayer();
                setSource(url);
                prepare();
            }
        } else {
            currentUrl = url;
            stop();
            release();
            setupPlayer();
            setSource(url);
            prepare();
        }

        return true;
    }


    public boolean resume() {
        if (state == PAUSED) {
            state = PLAYING;
            try {
                player.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return true;
        } else if (state == STOPPED) {
            return false;
        } else if (state == PREPARED) {
            reset();
            return false;
        } else if (state == PLAYING) {
            return false;
        } else {
            return false;
        }
    }

    public void pause() {
        if (state == PLAYING) {
            state = PAUSED;
            try {
                player.pause();
            }catch (Exception e){
                Logger.error(e);
            }
        } else if (state == PREPARED) {
            // Pausing while preparing resets the player, so a later resume() returns false and
            // play() has to prepare again.
            reset();
        }
    }

    public void cancel() {
        stop();
        // Until the next prepare(), onCompletion ignores any completion event.
        stopRequested = true;
    }

    public void stop() {
        state = STOPPED;
        try {
            player.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return (state == PLAYING || state == PREPARED);
    }


    public boolean isPlaying() {
        try {

            return player.isPlaying();
        }catch (Exception e){
            Logger.error(e);
        }
        return false;
    }

    public void release() {
        // Leaves the player released; setupPlayer must run before the player is used again, as
        // play() does.
        player.release();
        state = STOPPED;
    }

    private void setSource(String url) {
        try {
            player.setDataSource(url);
        }catch (Exception e){
            Logger.error(e);
        }

    }

    private void prepare() {
        stopRequested = false;
        try {
            // The state is set before prepareAsync so that a pause or resume during preparation
            // sees PREPARED.
            state = PREPARED;
            player.prepareAsync();
        }catch (Exception e){
            Logger.error(e);
            state = STOPPED;
            listener.onError();
        }

    }

    private void reset() {
        state = STOPPED;
        try {
            player.reset();
        }catch (Exception e){
            Logger.error(e);
        }

    }

    // Listener

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onReady();
        errorOccurred = false;
        // Playback starts as soon as the source is ready, and the error flag is cleared for the
        // new source.
        state = PLAYING;
        player.start();
    }

    // 自然播放完毕
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // A cancel, a zero duration or position, or an earlier error means playback did not
            // really finish, so no completion is reported and the error flag is cleared.
            if (stopRequested || mp.getDuration() == 0 || mp.getCurrentPosition() == 0 || errorOccurred) {
                errorOccurred = false;
                return;
            }
            listener.onPlaybackCompleted();
        }catch (Exception e){
            Logger.error(e);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        errorOccurred = true;
        try {
            // This releases the player given to the callback, and play() later builds a new one.
            // Returning false makes MediaPlayer also call onCompletion, which errorOccurred then
            // suppresses.
            mp.release();
        }catch (Exception e){
            e.printStackTrace();
        }

        listener.onError();
        return false;
    }


    /**
     * Callbacks from this controller; within this class, onCancel fires only when play() receives
     * an empty URL.
     */
    public interface PlayerListener {
        void onReady();

        void onBufferingUpdate(int percent);

        void onPlaybackCompleted();

        void onCancel();

        void onError();
    }

}
