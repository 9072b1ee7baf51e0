/*
 * Tests the notification centre under Robolectric against the test backend. Setup writes messages
 * straight into the backend's Db under its lock and sends a like, a comment with a mention and a
 * follow as user 1004 over plain HTTP, then logs in user 1001. Each test opens MessageActivity
 * through the router link and switches ViewPager tabs: 0 official, 1 fans, 2 mentions, 3 comments,
 * 4 likes. The row helpers wait for a page's adapter to reach a row count, then lay the
 * RecyclerView out so its view holders exist.
 */
package in.mivanix.shortvideo.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.helper.UrlRouter;
import in.mivanix.shortvideo.commonui.recyclerview.adapter.LoadMoreAdapter;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.ui.activity.MessageActivity;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.adapter.message.MessageFansAdapter;
import in.mivanix.shortvideo.ui.view.MessageTabLayout;
import server.Db;

/** The notification centre (MessageActivity, opened by its link) after Dev Singh (1004) liked, commented on, mentioned and followed Asha (1001). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** A POST to the stand-in as another user (the app's own client plays the tester). */
    static void post(String pathAndQuery) throws Exception {
        // The caller's identity travels in the query, as user and sToken, since no session of the
        // app is attached to this connection.
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.backend.baseUrl() + pathAndQuery).openConnection();
        c.setRequestMethod("POST");
        // Any status but 200 fails the test. The body is closed unread so the connection is
        // released.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Before
    public void othersAct() throws Exception {
        Db db = TestApp.backend.db();
        synchronized (db) {
            // Registers token dev for user 1004, the sToken the requests below pass.
            db.sessions.put("dev", 1004L);
            for (int i = 0; i < 24; i++) { // older likes from Ravi, so the likes tab has a second page
                Db.Message m = new Db.Message();
                // Takes and advances the Db's own id counter, so these ids cannot collide with ids
                // the backend assigns later.
                m.id = db.nextMessageId++;
                m.type = Db.MSG_LIKE;
                m.toUser = 1001;
                m.fromUser = 1002;
                m.mediaId = "m2002";
                // With the one like posted below this makes 25 likes, 24 + 1: the first page shows
                // 20 and the second 5.
                m.time = db.now();
                db.messages.add(m);
            }
            Db.Official draft = new Db.Official();
            draft.id = 9;
            draft.title = "Finish your draft";
            draft.clickAction = "togetuapp://user/draft";
            db.officials.add(draft);
        }
        // The requests run before user 1001 logs in, so the messages already exist when the app
        // first loads them.
        post("user/votes/m2001/likes?user=1004&v=1");
        // The content holds the placeholder @{1001} and atUser maps 1001 to a display name. The
        // list later shows the placeholder replaced by that name, e.g. "Nice one @{1001}" becomes
        // "Nice one @" followed by the mapped name.
        post("user/comments/2001/v2?sToken=dev&user=1004&content=" + URLEncoder.encode("Nice one @{1001}", "UTF-8")
                + "&atUser=" + URLEncoder.encode("{\"1001\":\"Asha Rao\"}", "UTF-8"));
        post("user/follow/follow?sToken=dev&userId=1004&followId=1001");
        TestLogin.asUser(TestLogin.ASHA);
    }

    static MessageActivity open() {
        Intent intent = UrlRouter.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), "togetuapp://user/message");
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TestApp.await(() -> true); // the first frame shows the first tab
        return a;
    }

    static ViewPager pager(MessageActivity a) {
        return (ViewPager) a.findViewById(R.id.viewpager_message);
    }

    /** The list of the pager's page `page`, once that page has a view. */
    static LoadMoreRecyclerView list(MessageActivity a, int page) {
        // The fragment's view is null until its page has been created. list then returns null and
        // rows returns -1, which keeps an await polling.
        Fragment f = (Fragment) pager(a).getAdapter().instantiateItem(pager(a), page);
        return f.getView() == null ? null : (LoadMoreRecyclerView) f.getView().findViewById(R.id.recycler_view_message);
    }

    static int rows(MessageActivity a, int page) {
        LoadMoreRecyclerView l = list(a, page);
        // -1 stands for no list yet, so a wait for any count of zero or more cannot pass early.
        return l == null ? -1 : ((LoadMoreAdapter) l.getAdapter()).getDataCount();
    }

    static View firstRow(MessageActivity a, int page, int count) {
        return row(a, page, count, 0);
    }

    /** Shows page `page`, waits for `count` rows and returns the view of row `pos`. */
    static View row(MessageActivity a, int page, int count, int pos) {
        pager(a).setCurrentItem(page, false);
        // Waits for at least count rows, then demands exactly count, so extra rows fail the test
        // instead of passing it.
        TestApp.await(() -> rows(a, page) >= count);
        assertEquals(count, rows(a, page));
        RecyclerView rv = list(a, page).getRecyclerView();
        // A RecyclerView has no view holders until it has been measured and laid out, so it is
        // given a 1080x1920 pass first.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // pos must be among the rows that fit in the 1920-pixel height, or the holder is null and
        // this throws.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent nextStarted() {
        // Lets pending work run first. The result is null when nothing new was started.
        TestApp.await(() -> true);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachTabListsItsMessagesNewestFirstTwentyAPage() {
        MessageActivity a = open();
        View official = firstRow(a, 0, 3); // the draft link is hidden
        assertEquals("Thanks for joining", text(official, R.id.text_official_msg_title));
        assertEquals("Dev Singh", text(firstRow(a, 1, 1), R.id.text_name));
        for (int tab = 2; tab <= 3; tab++) { // @me, then comments: the mention shows its name
            View row = firstRow(a, tab, 1);
            assertEquals("Dev Singh", text(row, R.id.text_name));
            assertEquals(tab == 2 ? "mentioned you" : "commented on your video", text(row, R.id.text_active));
            assertEquals("Nice one @Asha Rao", text(row, R.id.text_comment).trim());
            assertFalse(text(row, R.id.text_msg_time).isEmpty());
        }
        // The likes tab first loads 20 of the 25 likes.
        assertEquals("Dev Singh", text(firstRow(a, 4, 20), R.id.text_name));
        RecyclerView rv = list(a, 4).getRecyclerView();
        // Each poll scrolls 2000 pixels and lays out again, so reaching the end asks for the next
        // page. The wait ends once 20 + 5 = 25 rows are loaded.
        TestApp.await(() -> { // the user scrolls to the end of the list
            rv.scrollBy(0, 2000);
            rv.layout(0, 0, 1080, 1920);
            return rows(a, 4) == 25;
        });
    }

    @Test
    public void aMentionedNameWithAPercentSignShows() throws Exception {
        post("user/comments/2001/v2?sToken=dev&user=1004&content=" + URLEncoder.encode("Hi @{1001}", "UTF-8")
                + "&atUser=" + URLEncoder.encode("{\"1001\":\"Asha 100%\"}", "UTF-8"));
        MessageActivity a = open();
        // Page 2 now holds 2 mentions, and the newer one, posted in this test, comes first. The %
        // in the name must show unchanged.
        assertEquals("Hi @Asha 100%", text(firstRow(a, 2, 2), R.id.text_comment).trim());
    }

    @Test
    public void unreadBadgesShowCountsAndClearWhenTheTabIsRead() {
        // Fetches unread counts from the backend so the tab badges have numbers before the screen
        // opens.
        PushMessageManager.INSTANCE.scheduleMessageSync();
        TestApp.await(() -> PushMessageManager.INSTANCE.getTotalMessageCount() > 0);
        MessageActivity a = open();
        MessageTabLayout tabs = (MessageTabLayout) a.findViewById(R.id.tablayout_message);
        assertEquals(View.GONE, tabs.getTabs().get(0).getMsgNo().getVisibility()); // the open tab is read
        // The likes badge counts all 25 unread likes, 24 seeded plus the one posted.
        assertEquals("25", tabs.getTabs().get(4).getMsgNo().getText().toString());
        assertEquals(View.VISIBLE, tabs.getTabs().get(4).getMsgNo().getVisibility());
        // Showing the likes tab hides its badge and marks the likes read on the backend, as the
        // waits below check.
        firstRow(a, 4, 20);
        assertEquals(View.GONE, tabs.getTabs().get(4).getMsgNo().getVisibility());
        Db db = TestApp.backend.db();
        TestApp.await(() -> {
            synchronized (db) {
                // Opening the screen on the official tab must record official id 3 as read for
                // user 1001.
                return db.officialReadSet(1001).contains(3L);
            }
        });
        TestApp.await(() -> {
            synchronized (db) {
                // Index 24, the last of the 25 likes in the list messagesFor returns, must be
                // marked read too.
                return db.messagesFor(1001, Db.MSG_LIKE).get(24).read;
            }
        });
    }

    @Test
    public void rowsOpenTheVideoItsCommentsTheProfileAndTheLink() {
        MessageActivity a = open();
        row(a, 0, 3, 2).performClick(); // "Welcome to Mivanix" links to the hot hashtags
        assertEquals("in.mivanix.shortvideo.ui.activity.HotHashTagActivity", nextStarted().getComponent().getClassName());
        // A like row opens the video list with open_comment false. The comment and mention rows
        // below open it with open_comment true.
        firstRow(a, 4, 20).performClick();
        // nextStarted may return null or some other intent, so the wait polls until the expected
        // one appears.
        TestApp.await(() -> {
            Intent i = nextStarted();
            return i != null && VideoPlayListActivity.class.getName().equals(i.getComponent().getClassName())
                    && !i.getBooleanExtra("open_comment", true);
        });
        View comment = firstRow(a, 3, 1);
        // The comment row's unread dot goes away on the click itself, before the next screen
        // starts.
        assertEquals(View.VISIBLE, comment.findViewById(R.id.view_unread_point).getVisibility());
        comment.performClick();
        assertEquals(View.GONE, comment.findViewById(R.id.view_unread_point).getVisibility());
        TestApp.await(() -> {
            Intent i = nextStarted();
            return i != null && i.getBooleanExtra("open_comment", false);
        });
        firstRow(a, 2, 1).performClick(); // a mention in a comment opens the comments too
        TestApp.await(() -> {
            Intent i = nextStarted();
            return i != null && i.getBooleanExtra("open_comment", false);
        });
        // The avatar has its own click target, which opens the commenter's profile instead of the
        // video.
        firstRow(a, 2, 1).findViewById(R.id.img_round_avatar).performClick();
        Intent profile = nextStarted();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void followBackANewFanAndUnfollowAgain() {
        MessageActivity a = open();
        // Following back records 1001 following 1004 on the backend. The fan's relation in the
        // adapter then becomes "3".
        firstRow(a, 1, 1).findViewById(R.id.relation_button).performClick();
        Db db = TestApp.backend.db();
        TestApp.await(() -> db.follows(1001, 1004));
        TestApp.await(() -> "3".equals(((MessageFansAdapter) list(a, 1).getAdapter()).getFans().get(0).getRelation()));
        // A second click unfollows, removing 1001's follow of 1004 while 1004's follow of 1001
        // stays.
        firstRow(a, 1, 1).findViewById(R.id.relation_button).performClick();
        TestApp.await(() -> !db.follows(1001, 1004));
        assertFalse(db.follows(1001, 1004));
        assertTrue(db.follows(1004, 1001));
    }
}
