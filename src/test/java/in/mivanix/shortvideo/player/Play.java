package in.mivanix.shortvideo.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;

/** Shared steps of the player tests: starting the screen, swiping, the page on screen (media and waiting are share.Screen's). */
final class Play {

    private Play() {
    }

    /** The last screen open() started. */
    static ActivityController<VideoPlayListActivity> controller;

    /** The player screen for a starter's intent, shown, once its first video plays. */
    static VideoPlayListActivity open(Consumer<Activity> starter) {
        Screen.media();
        controller = Robolectric.buildActivity(VideoPlayListActivity.class, Screen.started(starter)).setup();
        VideoPlayListActivity a = controller.get();
        Screen.until(() -> Screen.playing(a));
        Screen.tapAwayTips(a);
        return a;
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.videos_recycler_view);
    }

    static int position(Activity a) {
        return list(a).getChildAdapterPosition(Screen.page(a));
    }

    /** Swipes page by page, as a user does, to a page, and waits until it plays. */
    static void swipeTo(Activity a, int position) {
        for (int p = position(a) + 1; p <= position; p++) swipe(a, p);
    }

    private static void swipe(Activity a, int position) {
        fling(list(a), position > position(a));
        try {
            Screen.until(() -> position(a) == position && list(a).getChildCount() == 1 && Screen.playing(a));
        } catch (AssertionError e) {
            throw new AssertionError("at " + position(a) + " of " + list(a).getChildCount() + " pages shown, state "
                    + (Screen.playerOf(a) == null ? "-" : Screen.playerOf(a).getCurrentState()), e);
        }
    }

    /** The screen the player screen started last, or null. */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        Screen.page(a).findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) Screen.page(a).findViewById(id)).getText().toString();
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
}
