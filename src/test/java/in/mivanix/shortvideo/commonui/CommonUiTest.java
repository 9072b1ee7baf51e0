/*
 * Tests shared UI parts through the screens that use them: the paged fans list, the state layout's
 * error and empty states, the URL router, the mention codec, and the settings rows. Screens are
 * started as the app starts them, from a plain host Activity. The intent it tries to start is
 * captured and built with Robolectric. Backend data is written straight into TestApp.backend's Db
 * under its lock before a screen opens. TestApp.await runs the main looper while waiting for
 * network results.
 */
package in.mivanix.shortvideo.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.commonview.richtext.codec.MentionCodec;
import in.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel;
import in.mivanix.shortvideo.commonui.helper.UrlRouter;
import in.mivanix.shortvideo.commonui.statemanager.layout.StateLayout;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.network.MivanixHttpClient;
import in.mivanix.shortvideo.network.type.RelationListType;
import in.mivanix.shortvideo.ui.activity.RelationActivity;
import in.mivanix.shortvideo.ui.activity.SettingActivity;
import in.mivanix.shortvideo.ui.activity.SwitchLanguageActivity;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.adapter.RelationAdapter;
import in.mivanix.shortvideo.user.ui.UserProfileActivity;
import server.Db;

/** The common UI layer's jobs, each through a screen of the app that uses it. */
@RunWith(RobolectricTestRunner.class)
public class CommonUiTest {

    private static Activity host() {
        // A bare Activity serves as the caller, so a launcher's startActivity can be captured with
        // shadowOf(host).
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The fans list of a user, started the way the profile starts it. */
    private static RelationActivity openFans(String userId) {
        Activity host = host();
        RelationActivity.Companion.startRelation(host, RelationListType.FANS, userId, "u28");
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RelationActivity.class, intent).setup().get();
    }

    /**
     * Adds a user named "fan" plus its id, and a follow of followee at the given time. Reusing an
     * id replaces the user, but the follow is added again.
     */
    private static void addFan(long id, long followee, long time) {
        Db db = TestApp.backend.db();
        synchronized (db) {
            Db.User u = new Db.User();
            u.id = id;
            u.nick = "fan" + id;
            u.regTime = time;
            db.users.put(id, u);
            Db.Follow f = new Db.Follow();
            f.follower = id;
            f.followee = followee;
            f.time = time;
            db.follows.add(f);
        }
    }

    private static View footer(RecyclerView rv) {
        // The wrapper's last adapter position is its footer row.
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // The row is bound only after the scroll's layout runs, so the test waits for a holder.
        // The one-element array lets the lambda hand that holder back.
        TestApp.await(() -> (holder[0] = rv.findViewHolderForAdapterPosition(last)) != null);
        return holder[0].itemView;
    }

    @Test
    public void pagedListLoadsMoreAtItsEndShowsNoMoreAndRetriesAfterFailure() {
        long now = System.currentTimeMillis();
        // Fans 1100 to 1124 follow 1 to 25 minutes before now, so fan1124 is the oldest. The first
        // page holds 20 of them.
        for (int i = 0; i < 25; i++) addFan(1100 + i, 1004, now - 60_000L * (i + 1));
        RelationActivity screen = openFans("1004");
        LoadMoreRecyclerView list = screen.findViewById(R.id.common_recycler);
        RelationAdapter adapter = (RelationAdapter) list.getAdapter();
        TestApp.await(() -> adapter.getItems().size() == 20);

        RecyclerView rv = list.getRecyclerView();
        // Scrolling far past the end loads the next page. The remaining 5 make 25, after which
        // hasMore is false.
        rv.scrollBy(0, 100_000);
        TestApp.await(() -> adapter.getItems().size() == 25);
        assertEquals("fan1124", adapter.getItems().get(24).getNickName());
        assertFalse(list.hasMore());

        // The last-page flag is set by hand. The footer should then show the no-more text with its
        // spinner hidden.
        list.setIsLastPage(true);
        list.notifyDataChanged();
        View noMore = footer(rv);
        assertEquals(View.VISIBLE, noMore.findViewById(R.id.tv_no_more).getVisibility());
        assertEquals(View.GONE, noMore.findViewById(R.id.loading_progressbar).getVisibility());

        // The page failed; a fan arrived meanwhile. A tap on the failure row loads the next page.
        addFan(1200, 1004, now - 60_000L * 30);
        list.setIsLoadFailed(true);
        list.notifyDataChanged();
        View failed = footer(rv);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.tv_load_failed).getVisibility());
        // Tapping a footer in its failed state asks for the next page again.
        failed.performClick();
        TestApp.await(() -> adapter.getItems().size() == 26);
        long t = System.currentTimeMillis();
        // Looping for one more second of wall time would catch a second, duplicate page request,
        // which would push the size past 26.
        TestApp.await(() -> System.currentTimeMillis() - t > 1000);
        assertEquals(26, adapter.getItems().size()); // the page is asked for once, not twice
        assertEquals("fan1200", adapter.getItems().get(25).getNickName());
    }

    @Test
    public void pageShowsNetErrorThenRetriesWithLoadingOnTap() {
        Context context = MivanixHttpClient.Companion.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the list lands in NetErrorState, and the list itself is hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        RelationActivity screen = openFans("1001");
        StateLayout states = screen.findViewById(R.id.common_list_container);
        TestApp.await(() -> "NetErrorState".equals(states.getState()));
        TextView hint = states.findViewById(R.id.statemanager_hint);
        assertEquals(screen.getString(R.string.statemanager_network_error), hint.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.common_recycler).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        ((View) hint.getParent()).performClick();
        assertEquals("LoadingState", states.getState());
        TestApp.await(() -> "CoreState".equals(states.getState()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.common_recycler).getVisibility());
        assertEquals(View.GONE, ((View) hint.getParent()).getVisibility());
        LoadMoreRecyclerView list = screen.findViewById(R.id.common_recycler);
        // In the seed data, user 1001 has 2 fans.
        assertEquals(2, ((RelationAdapter) list.getAdapter()).getItems().size());
    }

    @Test
    public void emptyListShowsItsEmptyState() {
        // User 1004 has no fans in the seed data. Each test runs on its own fresh backend, so the
        // fans added by the first test are not here.
        RelationActivity screen = openFans("1004");
        StateLayout states = screen.findViewById(R.id.common_list_container);
        TestApp.await(() -> "EmptyState".equals(states.getState()));
        TextView hint = states.findViewById(R.id.statemanager_hint);
        assertEquals(screen.getString(R.string.mivanix_relation_fans_empty_tips), hint.getText().toString());
    }

    @Test
    public void urlRouterBuildsActivityIntentsAndKeepsTheNestedUrl() {
        Context app = RuntimeEnvironment.getApplication();
        // The inner route carries its own empty nextUrl={null}. It is nested inside the outer
        // URL's braces.
        String inner = "/video/VideoContainer?fromPage=null&requestCode=-1&nextUrl={null}&video_source=17"
                + "&video_id=2003&openComment=true";
        String url = "togetuapp://user/account?fromPage=null&requestCode=-1&nextUrl={" + inner + "}&followId=1002";
        Intent outer = UrlRouter.INSTANCE.buildIntent(app, url);
        assertEquals(UserCenterActivity.class.getName(), outer.getComponent().getClassName());
        assertEquals("1002", outer.getStringExtra("followId"));
        assertEquals("-1", outer.getStringExtra("requestCode"));
        // Query values reach the intent as string extras, but fromPage=null is left out.
        assertFalse(outer.hasExtra("fromPage"));
        // The nextUrl extra holds the whole outer URL, not only the nested route.
        assertEquals(url, outer.getStringExtra("nextUrl"));
        assertTrue((outer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Taking the text between the outermost braces gives back the inner route, including its
        // own braces.
        String kept = UrlRouter.INSTANCE.extractBracketContent(outer.getStringExtra("nextUrl"));
        assertEquals(inner, kept);
        Intent next = UrlRouter.INSTANCE.buildIntent(app, kept);
        assertEquals(VideoPlayListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2003", next.getStringExtra("video_id"));
        assertEquals("true", next.getStringExtra("openComment"));
        assertEquals("17", next.getStringExtra("video_source"));

        Intent settings = UrlRouter.INSTANCE.buildIntent(app, "/my/settings?fromPage=u28");
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("u28", settings.getStringExtra("fromPage"));
        // A route the router does not map gives null rather than an intent.
        assertNull(UrlRouter.INSTANCE.buildIntent(app, "togetuapp://record/shoot"));
    }

    @Test
    public void mentionsEncodeToStoredFormAndDecodeBack() {
        LinkedHashMap<String, String> map = MentionCodec.INSTANCE.toMentionMap(Arrays.asList(
                new UserModel("Asha Rao", "1001"), new UserModel("Ravi Kumar", "1002")));
        String stored = MentionCodec.INSTANCE.encodeMentions("hi @Asha Rao and @Ravi Kumar, @Dev", map);
        // Each mapped name after @ becomes @{id}. The unmapped "@Dev" stays as written.
        assertEquals("hi @{1001} and @{1002}, @Dev", stored);
        // Decoding writes each name back followed by a space. That is why "@Asha Rao" before "
        // and" ends with two spaces.
        assertEquals("hi @Asha Rao  and @Ravi Kumar , @Dev",
                MentionCodec.INSTANCE.decodeMentions(stored, new Gson().toJson(map)));
        // Picked in another order than written, and a name that begins another one.
        assertEquals("@{1002} then @{1001}", MentionCodec.INSTANCE.encodeMentions("@Ravi Kumar then @Asha Rao", map));
        LinkedHashMap<String, String> prefix = MentionCodec.INSTANCE.toMentionMap(Arrays.asList(
                new UserModel("Asha", "1005"), new UserModel("Asha Rao", "1001")));
        // "Asha" is a prefix of "Asha Rao", yet the full name still maps to 1001, and the lone
        // "@Asha" maps to 1005.
        assertEquals("@{1001} and @{1005}", MentionCodec.INSTANCE.encodeMentions("@Asha Rao and @Asha", prefix));
    }

    @Test
    public void settingRowsDispatchTheirClicks() {
        Activity host = host();
        SettingActivity.Launcher.start(host, "u28");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.settings_languages).performClick();
        // A click on the languages row starts the language screen, and a click on the profile row
        // starts the profile editor.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SwitchLanguageActivity.class.getName(), started.getComponent().getClassName());
        screen.findViewById(R.id.settings_edit_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
