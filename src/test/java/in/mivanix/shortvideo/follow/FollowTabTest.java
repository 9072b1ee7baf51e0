/*
 * Drives the Following tab of HomeNewActivity through Robolectric, with data set up in the Db
 * reached by Screen.db(). openTab opens the home screen and taps the second bottom tab. tab, feed,
 * rows, row and users then find the FollowFragment's own views, the feed list, its rows and the
 * followed-users strip in row 0. addUsers, follow and postNow change the Db, each while holding
 * the Db's monitor. The tests cover paging and pull-to-refresh, opening the player and profiles,
 * the hot-user block, the recommendation grid for users who follow nobody, the retry panel,
 * updates made elsewhere, and the offline error page.
 */
package in.mivanix.shortvideo.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.commonui.statemanager.layout.StateLayout;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.e.VideoListCache;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.RelationActivity;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.fragment.FollowFragment;
import server.Db;

/** The Following tab (FollowFragment) as HomeFragment shows it when its bottom tab is tapped, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {

    static HomeNewActivity openTab() {
        // setup() runs the activity through its lifecycle and visible() attaches its window, so
        // layout and clicks work.
        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class).setup().visible().get();
        // Waits until the tab bar has its five cells; child index 1 is then the Following tab.
        TestApp.await(() -> tabs(home).getChildCount() == 5);
        tabs(home).getChildAt(1).performClick();
        // Waits until HomeFragment's child manager holds a FollowFragment with a created view.
        TestApp.await(() -> tab(home) != null);
        return home;
    }

    static RecyclerView tabs(Activity a) {
        return a.findViewById(R.id.rv_bottom_tab);
    }

    /** The tab's own views (the home feed behind it has views of the same ids). */
    static View tab(HomeNewActivity a) {
        for (Fragment f : a.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof FollowFragment) return f.getView();
        }
        // Null until the fragment exists and has made its view, which is why openTab waits on it.
        return null;
    }

    static RecyclerView feed(HomeNewActivity a) {
        // LoadMoreRecyclerView wraps the real RecyclerView, which holds the adapter and layout
        // manager the tests read.
        return ((LoadMoreRecyclerView) tab(a).findViewById(R.id.rv_follow)).getRecyclerView();
    }

    /** Rows of the feed: the header strip, then videos and hot-user blocks, then the footer. */
    static int rows(HomeNewActivity a) {
        return feed(a).getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int pos) {
        // Scrolling first lets the list bind the row; otherwise an off-screen position has no view
        // holder.
        list.scrollToPosition(pos);
        // A one-element array lets the lambda below hand the holder out, since a lambda cannot
        // assign a local variable.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        TestApp.await(() -> (holder[0] = list.findViewHolderForAdapterPosition(pos)) != null);
        return holder[0].itemView;
    }

    static RecyclerView users(HomeNewActivity a) {
        // The followed-users strip is a RecyclerView inside row 0, the header.
        return row(feed(a), 0).findViewById(R.id.rv_user);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Users take ids from nextUserId in turn, with nick "User <id>" and no videos; in the first
     * test the 26 added users are then followed as ids 1005 to 1030.
     */
    static void addUsers(int n) {
        synchronized (Screen.db()) {
            for (int i = 0; i < n; i++) {
                Db.User u = new Db.User();
                u.id = Screen.db().nextUserId++;
                u.nick = "User " + u.id;
                Screen.db().users.put(u.id, u);
            }
        }
    }

    /**
     * Adds one follow per id from `from` to `to` inclusive, all stamped with the Db's current
     * time; follow(1001, 1005, 1030) adds 26 rows.
     */
    static void follow(long me, long from, long to) {
        synchronized (Screen.db()) {
            for (long id = from; id <= to; id++) {
                Db.Follow f = new Db.Follow();
                f.follower = me;
                f.followee = id;
                f.time = Screen.db().now();
                Screen.db().follows.add(f);
            }
        }
    }

    static void postNow(String videoId) {
        synchronized (Screen.db()) {
            // A publishAt of now makes the video the newest, so the next load lists it first.
            Screen.db().video(videoId).publishAt = Screen.db().now();
        }
    }

    @Test
    public void followedUsersAndTheirVideosPageRefreshAndOpen() {
        synchronized (Screen.db()) {
            // Adds 14 videos (ids 3010 to 3023) owned by user 1003. They are dated far before now,
            // and each is one unit earlier than the one before, which gives them a fixed order
            // behind the existing videos.
            for (int i = 10; i < 24; i++) {
                Db.Video v = new Db.Video();
                v.id = "30" + i;
                v.mediaId = "m" + v.id;
                v.owner = 1003;
                v.publishAt = Screen.db().now() - 10_000_000_000L - i;
                Screen.db().videos.put(v.id, v);
            }
        }
        addUsers(26);
        follow(1001, 1005, 1030);
        TestLogin.asUser(TestLogin.ASHA);
        HomeNewActivity a = openTab();
        // header strip + 11 videos and the hot-user block (a full page) + footer
        TestApp.await(() -> rows(a) == 14);
        assertEquals(26, users(a).getAdapter().getItemCount());
        assertEquals("Meera Iyer", text(users(a).getChildAt(0), R.id.tv_nick_name));
        assertEquals("Cooking and dancing #cooking #dance", text(row(feed(a), 1), R.id.tv_video_caption));

        // scrolling to the end loads the second page: the 6 videos left
        TestApp.await(() -> {
            // Each poll scrolls further down, reaching the end and loading more; 20 rows = 14 +
            // the 6 videos of page two.
            feed(a).scrollBy(0, 10_000);
            return rows(a) == 20;
        });

        // pulling the list down reloads it from the top: a video posted meanwhile comes first
        postNow("2008");
        SwipeRefreshLayout pull = tab(a).findViewById(R.id.common_recycler_swipe_refresh);
        // (the layout calls its listener once its spinner has settled, which Robolectric does not draw)
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The refresh drops the list back to one page of 14 rows, with the newly posted video at
        // row 1.
        TestApp.await(() -> rows(a) == 14 && text(row(feed(a), 1), R.id.tv_video_caption).startsWith("Perfect ginger chai"));
        // The spinner must be cleared once the reload is done.
        assertFalse(pull.isRefreshing());

        // a tap on a cover opens the player on the feed's videos at that video
        row(feed(a), 2).findViewById(R.id.iv_video_cover).performClick();
        // Robolectric records started activities instead of launching them, and
        // getNextStartedActivity takes the oldest recorded one.
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayListActivity.class.getName(), player.getComponent().getClassName());
        // Row 2 is the second video after the header, so the player starts at index 1.
        assertEquals(1, player.getIntExtra("video_list_start_position", -1));
        // The videos are not in the intent: they sit in VideoListCache under the key passed as an
        // extra, 11 of them, one page without the hot-user block.
        List<Video> list = VideoListCache.Companion.getInstance().get(player.getStringExtra("trans_videos_key"));
        assertEquals(11, list.size());
        assertEquals("m2009", list.get(1).getMediaId());

        // a tap on a followed user, or on a video's owner, opens that profile
        users(a).getChildAt(0).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The strip's first user, Meera, is 1003, the owner of the videos added above.
        assertEquals("1003", profile.getStringExtra("followId"));
        row(feed(a), 2).findViewById(R.id.tv_user_nick_name).performClick();
        assertEquals("1003", shadowOf(a).getNextStartedActivity().getStringExtra("followId"));
        // past 25 people the strip ends with a cell that opens the whole following list
        View last = row(users(a), 25);
        assertEquals(View.VISIBLE, last.findViewById(R.id.tv_view_all).getVisibility());
        last.performClick();
        Intent following = shadowOf(a).getNextStartedActivity();
        assertEquals(RelationActivity.class.getName(), following.getComponent().getClassName());
        // The following list opened is that of the logged-in user, 1001.
        assertEquals("1001", following.getStringExtra("followId"));
    }

    @Test
    public void hotUsersBlockFollowsOneAndRefreshes() {
        addUsers(4);
        TestLogin.asUser(TestLogin.ASHA);
        HomeNewActivity a = openTab();
        // Meera's 3 videos, with people Asha does not follow before the third, in a row of its own
        TestApp.await(() -> rows(a) == 6);
        // Row 3: the header at 0 and two videos come before the block.
        View block = row(feed(a), 3);
        assertEquals("Ravi Kumar", text(block, R.id.tv_first_user_nick));
        assertEquals("Dev Singh", text(block, R.id.tv_second_user_nick));
        // The grid's span lookup gives the block a span size of 2.
        assertEquals(2, ((GridLayoutManager) feed(a).getLayoutManager()).getSpanSizeLookup().getSpanSize(3));

        block.findViewById(R.id.btn_first_follow).performClick();
        TestApp.await(() -> "Following".equals(text(block, R.id.btn_first_follow)));
        // Once the follow is done the first button is disabled.
        assertFalse(block.findViewById(R.id.btn_first_follow).isEnabled());
        // The Db check shows the follow reached the backend, not just the button text.
        assertTrue(Screen.db().follows(1001, 1002));

        // "Refresh" shows the next people; when none are left, a toast says so
        block.findViewById(R.id.tv_follow_refresh).performClick();
        // The next pair comes from the users added at the start, and the first button is back to
        // "Follow" for the new person.
        TestApp.await(() -> "User 1007".equals(text(block, R.id.tv_first_user_nick)));
        assertEquals("User 1008", text(block, R.id.tv_second_user_nick));
        assertEquals("Follow", text(block, R.id.btn_first_follow));
        block.findViewById(R.id.tv_follow_refresh).performClick();
        TestApp.await(() -> "No more people to recommend".equals(ShadowToast.getTextOfLatestToast()));
        block.findViewById(R.id.tv_second_user_nick).performClick();
        assertEquals("1008", shadowOf(a).getNextStartedActivity().getStringExtra("followId"));
    }

    @Test
    public void followingNobodyPicksFromTheGridAndFollowsThemAllAtOnce() {
        // A new number gives a user who follows nobody, so the tab shows its recommendation grid
        // instead of a feed.
        long me = TestLogin.asUser("9000000001").getTid();
        HomeNewActivity a = openTab();
        RecyclerView grid = tab(a).findViewById(R.id.rv_recommend_list);
        TestApp.await(() -> grid.getChildCount() == 4);
        assertEquals("Follow people you like", text(tab(a), R.id.tv_recommend_tip_title));
        assertEquals("Asha Rao", text(grid.getChildAt(0), R.id.tv_recommend_nick_name));
        assertTrue(tab(a).findViewById(R.id.btn_follow).isEnabled());
        // the Follow button sits whole above the home's tab bar
        View button = tab(a).findViewById(R.id.btn_follow);
        int[] at = new int[2], bar = new int[2];
        button.getLocationInWindow(at);
        tabs(a).getLocationInWindow(bar);
        // Window y positions: the button's bottom edge must not go past the top of the tab bar.
        assertTrue(at[1] + button.getHeight() <= bar[1]);

        // all are picked at first; a tap on Dev's tile leaves him out
        grid.getChildAt(3).performClick();
        assertFalse(((CheckBox) grid.getChildAt(3).findViewById(R.id.cb_agreement)).isChecked());
        tab(a).findViewById(R.id.btn_follow).performClick();
        // Waits on one follow, then checks the rest: 1001 to 1003 followed, and 1004, the tile
        // tapped at index 3, not followed.
        TestApp.await(() -> Screen.db().follows(me, 1003));
        assertTrue(Screen.db().follows(me, 1001) && Screen.db().follows(me, 1002) && !Screen.db().follows(me, 1004));

        // the feed then shows the 8 public videos of the three, with Dev in the block
        TestApp.await(() -> rows(a) == 11);
        // The recommendation panel is hidden once the feed has content.
        assertEquals(View.GONE, tab(a).findViewById(R.id.rl_hot_recommend).getVisibility());
        // The strip lists exactly the three people just followed.
        assertEquals(3, users(a).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp") // the panel keeps 290dp of margins: a short screen leaves no room for the grid
    public void noNewVideosRecommendsThreeOrOffersRetryWhenNobodyIsLeft() {
        long me = TestLogin.asUser("9000000001").getTid();
        synchronized (Screen.db()) {
            // With no videos at all, and with every existing user followed below, there is nothing
            // new to show and nobody to recommend, so the retry panel appears.
            Screen.db().videos.clear();
        }
        follow(me, 1001, 1004);
        HomeNewActivity a = openTab();
        View retry = tab(a).findViewById(R.id.rl_no_recommend_error);
        TestApp.await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab(a).findViewById(R.id.rl_hot_recommend).getVisibility());

        addUsers(4);
        // After four more users are added, a retry fills the grid and hides the retry panel.
        retry.performClick();
        RecyclerView grid = tab(a).findViewById(R.id.rv_recommend_list);
        TestApp.await(() -> grid.getChildCount() == 3);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("No new videos", text(tab(a), R.id.tv_recommend_tip_title));
        assertEquals("User 1006", text(grid.getChildAt(0), R.id.tv_recommend_nick_name));
    }

    @Test
    public void followsAndVideosFromElsewhereShowWithoutAManualReload() {
        // A user who follows nobody, so the tab opens on its recommendation panel.
        TestLogin.asUser("9000000001");
        HomeNewActivity a = openTab();
        TestApp.await(() -> tab(a).findViewById(R.id.rl_hot_recommend).getVisibility() == View.VISIBLE);

        UserCenterActivity.Companion.launch(a, "1002", "u9", false);
        // launch only records the intent; building the activity from that intent opens user 1002's
        // profile as the app would.
        Activity profile = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TextView button = profile.findViewById(R.id.relation_button);
        // Waits until the profile has loaded its relation as "Follow", so the click follows rather
        // than unfollows.
        TestApp.await(() -> "Follow".equals(button.getText().toString()));
        button.performClick();
        // the tab, still open behind, loads Ravi's 3 videos (and a block of people to follow)
        TestApp.await(() -> rows(a) == 6);
        assertEquals(View.GONE, tab(a).findViewById(R.id.rl_hot_recommend).getVisibility());
        assertEquals("Ravi Kumar", text(users(a).getChildAt(0), R.id.tv_nick_name));

        // Ravi posts while the user is on the home tab: a badge, and the video on return
        postNow("2005");
        tabs(a).getChildAt(0).performClick();
        // While tab 0 is shown, tab 1 carries a badge counting the one new video.
        TestApp.await(() -> "1".equals(text(tabs(a).getChildAt(1), R.id.tv_main_tab_badge)));
        tabs(a).getChildAt(1).performClick();
        TestApp.await(() -> "Classic".equals(text(row(feed(a), 1), R.id.tv_video_caption)));
        // Returning to the tab clears its badge.
        assertEquals(View.GONE, tabs(a).getChildAt(1).findViewById(R.id.tv_main_tab_badge).getVisibility());
    }

    @Test
    public void offlineShowsTheNetworkErrorPageAndATapRetries() {
        TestLogin.asUser(TestLogin.ASHA);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats itself as offline when the tab loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeNewActivity a = openTab();
        StateLayout states = tab(a).findViewById(R.id.state_layout_video);
        // StateLayout reports its current state by name; loading while offline puts it in
        // NetErrorState.
        TestApp.await(() -> "NetErrorState".equals(states.getState()));

        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) states.findViewById(R.id.statemanager_hint).getParent()).performClick();
        // Back in CoreState with 6 rows: header, 3 videos, the block and the footer.
        TestApp.await(() -> "CoreState".equals(states.getState()) && rows(a) == 6);
    }
}
