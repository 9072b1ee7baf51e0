package in.mivanix.shortvideo.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.content.ComponentName;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadProperties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;
import server.Db;

/** Shared steps of the share and comment tests: the player screen on one video, waiting, the stand-in's state. */
public final class Screen {

    private Screen() {
    }

    /** The player screen opened on one video by id, as a shared link opens it, once that video is on screen. */
    public static VideoPlayListActivity player(String videoId) {
        return player(from -> VideoPlayListActivity.Companion.startWithSchemeVideoId(from, videoId, VideoSourceType.SOURCE_FEED, false, false));
    }

    /** The player screen for a starter's intent, once a video is on screen. */
    public static VideoPlayListActivity player(java.util.function.Consumer<Activity> starter) {
        media();
        VideoPlayListActivity a = Robolectric.buildActivity(VideoPlayListActivity.class, started(starter)).setup().get();
        until(() -> page(a) != null);
        return a;
    }

    /** Every stand-in video is a 15 s clip that prepares at once (the fake MediaPlayer plays any url). */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
    }

    /** The first-time hint over the videos goes at a tap, as a user does. */
    public static void tapAwayTips(Activity a) {
        View tips = a.findViewById(R.id.layout_scroll_to_explore_tips);
        if (tips.getVisibility() == View.VISIBLE) tips.performClick();
        until(() -> tips.getVisibility() != View.VISIBLE);
    }

    /** The player of the video page on screen, or null. */
    public static MivanixPlayer playerOf(Activity a) {
        return page(a) == null ? null : page(a).findViewById(R.id.video_player);
    }

    /** The video page on screen plays (state 2). */
    public static boolean playing(Activity a) {
        return playerOf(a) != null && playerOf(a).getCurrentState() == 2;
    }

    /** The intent a screen's starter sends, given a plain activity to start from. */
    public static Intent started(java.util.function.Consumer<Activity> starter) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The video page on screen. */
    public static View page(Activity a) {
        RecyclerView list = a.findViewById(R.id.videos_recycler_view);
        return list == null ? null : list.getChildAt(0);
    }

    /** Taps a button of the page on screen. */
    public static void tap(Activity a, int id) {
        page(a).findViewById(id).performClick();
        settle();
    }

    /** Runs the main looper (the clock moves on) until the condition holds; fails after 10 s. */
    public static void until(Callable<Boolean> condition) {
        until(condition, () -> "");
    }

    /** As until(condition), telling what was seen when it fails. */
    public static void until(Callable<Boolean> condition, Callable<String> seen) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) throw new AssertionError("condition not met in 10 s " + seen.call());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the frame that shows it
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets queued work and pending replies settle for a moment. */
    public static void settle() {
        long end = System.nanoTime() + 300_000_000L;
        try {
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * FileDownloader's own service, bound in-process: Robolectric starts no bound service by itself, so the
     * service is created and its binder handed to the bind the downloader makes.
     */
    public static void downloaderService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Class<? extends android.app.Service> cls = FileDownloadProperties.getImpl().processNonSeparate
                ? FileDownloadService.SharedMainProcessService.class : FileDownloadService.SeparateProcessService.class;
        android.app.Service service = Robolectric.buildService(cls).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        // On a device the service's process has its own snapshot flow; in this one JVM a new service takes over the
        // app's (the app's side sets its receiver once per process), so the app's side gets it back.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /**
     * Ends a test that used the downloader: its messages still queued on the main looper are delivered before the
     * test ends, so none is dropped and the next test's downloads report again, then the service is let go.
     */
    public static void downloaderDone() {
        settle();
        com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
    }

    public static Db db() {
        return in.mivanix.shortvideo.TestApp.backend.db();
    }
}
