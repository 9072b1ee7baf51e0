package in.mivanix.shortvideo.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.Db;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;

/** Shared steps of the player tests: media the fake MediaPlayer can play, starting the screen, waiting. */
final class Play {

    private Play() {
    }

    /** The last screen open() started. */
    static ActivityController<VideoPlayListActivity> controller;

    /** Every stand-in video is a 15 s clip that prepares at once. */
    static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
    }

    /** The intent a screen's starter sends, given a plain activity to start from. */
    static Intent intentOf(Consumer<Activity> starter) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The player screen for a starter's intent, shown, once its first video plays. */
    static VideoPlayListActivity open(Consumer<Activity> starter) {
        media();
        // AppInfo is made once per JVM; Robolectric makes a new application for each test.
        ReflectionHelpers.setField(AppInfo.getInstance(), "application", RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(VideoPlayListActivity.class, intentOf(starter)).setup();
        VideoPlayListActivity a = controller.get();
        until(() -> playing(a));
        // The first-time hint covers the list until it is tapped away.
        View tips = a.findViewById(R.id.layout_scroll_to_explore_tips);
        if (tips.getVisibility() == View.VISIBLE) tips.performClick();
        until(() -> tips.getVisibility() != View.VISIBLE);
        return a;
    }

    /** Runs the main looper (the clock moves on) until the condition holds; fails after 10 s. */
    static void until(Callable<Boolean> condition) {
        // Real time (the JVM's uptime): Robolectric's clock only moves with the looper.
        long end = ManagementFactory.getRuntimeMXBean().getUptime() + 10_000;
        try {
            while (!condition.call()) {
                if (ManagementFactory.getRuntimeMXBean().getUptime() > end) throw new AssertionError("condition not met in 10 s");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets queued work and pending replies settle for a moment. */
    static void settle() {
        long end = System.nanoTime() + 300_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.videos_recycler_view);
    }

    /** The page on screen (the list shows one at a time). */
    static View top(Activity a) {
        return list(a).getChildAt(0);
    }

    static int position(Activity a) {
        return list(a).getChildAdapterPosition(top(a));
    }

    static MivanixPlayer player(Activity a) {
        return top(a) == null ? null : top(a).findViewById(R.id.video_player);
    }

    /** The page on screen plays (state 2). */
    static boolean playing(Activity a) {
        return player(a) != null && player(a).getCurrentState() == 2;
    }

    /** Swipes page by page, as a user does, to a page, and waits until it plays. */
    static void swipeTo(Activity a, int position) {
        for (int p = position(a) + 1; p <= position; p++) swipe(a, p);
    }

    private static void swipe(Activity a, int position) {
        fling(list(a), position > position(a));
        try {
            until(() -> position(a) == position && list(a).getChildCount() == 1 && playing(a));
        } catch (AssertionError e) {
            throw new AssertionError("at " + position(a) + " of " + list(a).getChildCount() + " pages shown, state "
                    + (player(a) == null ? "-" : player(a).getCurrentState()), e);
        }
    }

    /** The screen the player screen started last, or null. */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        top(a).findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) top(a).findViewById(id)).getText().toString();
    }

    /** The feed as HomeNewActivity opens it, with no video id. */
    static VideoPlayListActivity feed() {
        return open(from -> VideoPlayListActivity.Companion.startWithSchemeVideoId(from, "", VideoSourceType.SOURCE_FEED, false, false));
    }

    /** A finger drags the list up (next page) or down (previous) and lets go. */
    static void fling(View v, boolean up) {
        float x = v.getWidth() / 2f;
        float from = v.getHeight() * (up ? 0.8f : 0.2f);
        float to = v.getHeight() * (up ? 0.2f : 0.8f);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
    }

    static Db db() {
        return TestApp.backend.db();
    }
}
