/*
 * Robolectric tests of the player screen's own actions, each checked both on screen and in the
 * test backend's Db that the app's requests reach. The tests cover liking by button and by double
 * tap, following after a login, opening a video by id and then its owner, music and hashtag,
 * fullscreen and back, and reporting views and play counts. Each test opens the screen through
 * Play, so Play.controller is that test's screen. Reads of the shared Db are mostly made while
 * holding its monitor.
 */
package in.mivanix.shortvideo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.activity.VideoSetActivity;
import in.mivanix.shortvideo.ui.event.ValueEvent;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Reads the like count the backend holds for a video while holding the Db's monitor, so the
     * read does not mix with an update made while a request is served.
     */
    private static long votes(String id) {
        Db db = Screen.db();
        synchronized (db) {
            return db.video(id).votes;
        }
    }

    @Test
    public void likeAndUnlikeByButtonAndLikeByDoubleTap() {
        VideoPlayListActivity a = Play.feed(); // 2010, 12 likes
        Play.click(a, R.id.layout_video_like);
        // Waits on the backend count, not only the label, so the test proves the like reached the
        // server: one click takes 12 to 13.
        Screen.until(() -> votes("2010") == 13);
        assertEquals("13", Play.text(a, R.id.tv_video_like_count));
        assertEquals(1, Screen.page(a).findViewById(R.id.img_video_like).getTag());

        // A second click on the same button undoes the like: 13 goes back to 12.
        Play.click(a, R.id.layout_video_like);
        Screen.until(() -> votes("2010") == 12);
        assertEquals("12", Play.text(a, R.id.tv_video_like_count));

        // Two clicks in a row on this layer act as the double tap; from 12 the count rises to 13
        // again.
        View tapLayer = Screen.page(a).findViewById(R.id.double_click_layout);
        tapLayer.performClick();
        tapLayer.performClick();
        Screen.until(() -> votes("2010") == 13);
        assertEquals("13", Play.text(a, R.id.tv_video_like_count));
    }

    public static class Relations {
        final List<ValueEvent> events = new ArrayList<>();

        @Subscribe
        public void on(ValueEvent e) {
            events.add(e);
        }
    }

    @Test
    public void followAsksALoggedOutUserToLogInThenFollowsAndTellsOtherScreens() {
        // Registered before the screen opens so that no event is missed, and unregistered at the
        // end because the default bus lives for the whole process.
        Relations other = new Relations();
        EventBus.getDefault().register(other);
        VideoPlayListActivity a = Play.feed(); // 2010 by 1004
        Play.click(a, R.id.add_poster);
        // With nobody logged in, the follow tap starts another screen instead of following; the
        // test only waits until some screen was started.
        Screen.until(() -> Play.started(a) != null);

        // Logging in lets the pending follow go ahead, so the test waits for both the backend's
        // 1001 to 1004 follow and the event.
        TestLogin.asUser(TestLogin.ASHA); // 1001
        Screen.until(() -> Screen.db().follows(1001, 1004) && !other.events.isEmpty());
        // The first event's text carries the id of the followed user.
        assertEquals("1004", other.events.get(0).getText());
        EventBus.getDefault().unregister(other);
    }

    @Test
    public void openOneVideoByIdThenItsOwnerMusicAndHashtag() {
        // The deep-link starter: video 2007 by 1003, with song 401 and #cooking (302).
        VideoPlayListActivity a = Play.open(from -> VideoPlayListActivity.Companion.startWithSchemeVideoId(
                from, "2007", VideoSourceType.SOURCE_SCHEME, false, false));
        // The player's key ends with the media file, "m" plus the video id.
        assertTrue(Screen.playerOf(a).getKey().endsWith("m2007.mp4"));

        // The avatar opens the owner's profile, and the music disc opens VideoSetActivity with the
        // song id as "music_id".
        Play.click(a, R.id.img_user_avatar);
        Intent profile = Play.started(a);
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());

        Play.click(a, R.id.img_music_cd_bg);
        Intent music = Play.started(a);
        assertEquals(VideoSetActivity.class.getName(), music.getComponent().getClassName());
        assertEquals("401", music.getStringExtra("music_id"));

        // A tap on the #cooking tag in the description.
        TextView desc = Screen.page(a).findViewById(R.id.tv_video_desc);
        // Offset 1 past the first clickable span's start lands inside the tag rather than on its
        // edge.
        Spanned text = (Spanned) desc.getText();
        int at = text.getSpanStart(text.getSpans(0, text.length(), ClickableSpan.class)[0]) + 1;
        Layout layout = desc.getLayout();
        float x = desc.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        // One pixel above the baseline of that offset's line keeps the touch on the glyphs; x adds
        // the left padding to the character's position.
        float y = desc.getTotalPaddingTop() + layout.getLineBaseline(layout.getLineForOffset(at)) - 1;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point make a tap on the span.
        desc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        desc.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent hashtag = Play.started(a);
        assertEquals(VideoSetActivity.class.getName(), hashtag.getComponent().getClassName());
        // The hashtag screen gets the tag's id as "hash_tag_id".
        assertEquals("302", hashtag.getStringExtra("hash_tag_id"));
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBack() {
        VideoPlayListActivity a = Play.feed();
        Play.click(a, R.id.video_fullscreen_button_container);
        // Only the requested orientation changes here; Robolectric does not change the
        // configuration itself, so the test sets the "+land" qualifier and sends the change
        // through the controller Play.open kept.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        Play.controller.configurationChange();
        Screen.settle();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.homepage_toolbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_exit_fullscreen).getVisibility());

        a.findViewById(R.id.video_exit_fullscreen).performClick();
        Screen.settle();
        // Exiting asks for portrait again, and the same qualifier and configuration steps bring
        // the toolbar back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        Play.controller.configurationChange();
        Screen.settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.homepage_toolbar).getVisibility());
    }

    @Test
    public void viewsAndWatchTimeAreReported() {
        VideoPlayListActivity a = Play.feed();
        // Opening the feed counts one view of 2010, reaching 301; the second lambda builds the
        // failure message with the count seen.
        Screen.until(() -> Screen.db().video("2010").views == 301, () -> "views " + Screen.db().video("2010").views);
        Screen.settle();
        // Leaving 2010 partway reports its play rate, recorded first with playCount 1.
        Play.swipeTo(a, 1);
        Db db = Screen.db();
        Screen.until(() -> {
            synchronized (db) {
                return !db.playRates.isEmpty();
            }
        });
        synchronized (db) {
            assertEquals("m2010", db.playRates.get(0).mediaId);
            assertEquals(1, db.playRates.get(0).playCount); // a partial play
        }
        assertNotNull(Screen.playerOf(a));
        // the next clip (15 s) watched past its end once: its player looped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        Play.swipeTo(a, 2);
        Screen.until(() -> {
            synchronized (db) {
                return db.playRates.size() == 2;
            }
        });
        synchronized (db) {
            assertEquals(2, db.playRates.get(1).playCount);
        }
    }
}
