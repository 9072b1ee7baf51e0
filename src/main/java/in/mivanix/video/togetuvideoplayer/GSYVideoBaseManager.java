/*
 * Wraps one android.media.MediaPlayer behind GSYVideoViewBridge for the player view set as
 * listener. prepare releases any earlier player and builds a new one whose callbacks first check
 * that they come from the current mediaPlayer, so late events from a released player are dropped.
 * start, pause and the position and size getters act only once onPrepared has set prepared; before
 * that they do nothing or return 0. Player errors and setup failures release the player before
 * reaching the listener, and the surface from setDisplay is kept for the next prepare.
 */
package in.mivanix.video.togetuvideoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Map;

import in.mivanix.video.togetuvideoplayer.listener.GSYMediaPlayerListener;
import in.mivanix.video.togetuvideoplayer.logging.PlayerLogger;
import in.mivanix.video.togetuvideoplayer.video.base.GSYVideoViewBridge;

/**
 * Plays one video at a time through android.media.MediaPlayer for the player view that is its
 * listener. Looping is done here: at the end the video starts again and the listener gets the
 * info code MEDIA_INFO_AUDIO_SEEK_RENDERING_START, once per restart.
 */
public class GSYVideoBaseManager implements GSYVideoViewBridge {

    /** Info code sent on each loop restart. */
    public static final int MEDIA_INFO_AUDIO_SEEK_RENDERING_START = 10009;

    /**
     * Used only for header-carrying data sources; without initContext, headers are ignored.
     */
    protected Context context;

    protected MediaPlayer mediaPlayer;

    /**
     * Held weakly so the manager does not keep a discarded view alive; every callback rereads it
     * and tolerates null.
     */
    private WeakReference<GSYMediaPlayerListener> listener;

    private String playTag = "";

    private int playPosition = -22;

    private boolean looping;

    /**
     * True only from onPrepared of the current player until the next release.
     */
    private boolean prepared;

    /**
     * The last percent reported by the current player; reset to 0 on release.
     */
    private int bufferPercent;

    /**
     * Kept across prepares and releases so each new player can be attached to it.
     */
    private Surface surface;

    /**
     * Runs posted work on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GSYVideoBaseManager() {
    }

    public void initContext(Context context) {
        // Stores the application context instead of the given one, so no activity is held here.
        this.context = context.getApplicationContext();
    }

    @Override
    public GSYMediaPlayerListener listener() {
        // Null when no listener was set or it has been collected.
        return listener == null ? null : listener.get();
    }

    /**
     * The listener of the view a fullscreen copy came from; no view hands one over here.
     */
    @Override
    public GSYMediaPlayerListener lastListener() {
        return null;
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        // Passing null clears the listener.
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    public String getPlayTag() {
        return playTag;
    }

    @Override
    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    @Override
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    @Override
    public void prepare(String url, Map<String, String> header, boolean looping) {
        // The previous player is released first, so at most one exists; any callbacks it still
        // fires fail the mp != mediaPlayer checks.
        releaseMediaPlayer();
        this.looping = looping;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores events from a player that has since been replaced or released.
                if (mp != mediaPlayer) {
                    return;
                }
                prepared = true;
                GSYMediaPlayerListener l = listener();
                if (l != null) {
                    l.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != mediaPlayer) {
                    return;
                }
                GSYMediaPlayerListener l = listener();
                if (GSYVideoBaseManager.this.looping) {
                    // MediaPlayer's own looping reports nothing, so the restart is done here.
                    mp.seekTo(0);
                    mp.start();
                    if (l != null) {
                        // Sent after the restart with extra 0, so the view learns of each loop.
                        l.onInfo(MEDIA_INFO_AUDIO_SEEK_RENDERING_START, 0);
                    }
                } else if (l != null) {
                    // Without looping, the end of the video goes to onAutoCompletion.
                    l.onAutoCompletion();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (mp != mediaPlayer) {
                    return;
                }
                // Stored even with no listener, so getBufferedPercentage stays current.
                bufferPercent = percent;
                GSYMediaPlayerListener l = listener();
                if (l != null) {
                    l.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                GSYMediaPlayerListener l = listener();
                if (mp == mediaPlayer && l != null) {
                    l.onInfo(what, extra);
                }
                // Returning true marks the info as handled.
                return true;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    notifyError(what, extra);
                }
                // Returning true stops MediaPlayer from also calling the completion listener after
                // an error.
                return true;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                GSYMediaPlayerListener l = listener();
                if (mp == mediaPlayer && l != null) {
                    l.onVideoSizeChanged();
                }
            }
        });
        try {
            // Headers need a Context. With no headers, or before initContext, the url is passed as
            // a plain string.
            if (header != null && !header.isEmpty() && context != null) {
                player.setDataSource(context, Uri.parse(url), header);
            } else {
                player.setDataSource(url);
            }
            // A valid surface set before prepare is attached now; otherwise a later setDisplay
            // attaches one.
            if (surface != null && surface.isValid()) {
                player.setSurface(surface);
            }
            // Preparation is asynchronous; prepared only turns true in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            PlayerLogger.e("prepare failed: " + url, e);
            // Reported after the caller has finished setting its own state.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If another prepare or a release ran in the meantime, this stale error is
                    // dropped.
                    if (player == mediaPlayer) {
                        notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void notifyError(int what, int extra) {
        GSYMediaPlayerListener l = listener();
        // Releasing before onError means the listener sees isPrepared false, and a player it
        // prepares inside onError is not released afterwards.
        releaseMediaPlayer();
        if (l != null) {
            l.onError(what, extra);
        }
    }

    @Override
    public boolean isPrepared() {
        return mediaPlayer != null && prepared;
    }

    @Override
    public void releaseMediaPlayer() {
        // The field is cleared before reset and release, so this player's later callbacks are
        // ignored and the state is reset even if release throws.
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        prepared = false;
        bufferPercent = 0;
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                PlayerLogger.e("release failed", e);
            }
        }
    }

    @Override
    public void setDisplay(Surface surface) {
        // Stored even with no player, so the next prepare can use it.
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                PlayerLogger.e("setSurface failed", e);
            }
        }
    }

    @Override
    public void start() {
        // Ignored before onPrepared, so a caller must start again once prepared.
        if (isPrepared()) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // Pauses only a player that is playing; otherwise nothing happens.
        if (isPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return isPrepared() && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        // 0 until prepared, and again after release.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferedPercentage() {
        // Kept from the last buffering update; 0 after release.
        return bufferPercent;
    }

    @Override
    public int getVideoWidth() {
        return isPrepared() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return isPrepared() ? mediaPlayer.getVideoHeight() : 0;
    }
}
