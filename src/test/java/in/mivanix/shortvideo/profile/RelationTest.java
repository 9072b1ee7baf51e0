/*
 * Tests the fans list of RelationActivity against the backend: 25 fans are added to user 1001, and
 * the list loads 20 and then the rest as it scrolls. Following a fan back turns the row's button
 * to "Friends", and tapping a row opens that fan's profile. row() lays the list out before
 * searching it, since only laid-out rows exist as views, while rows() counts the adapter's items
 * whether shown or not.
 */
package in.mivanix.shortvideo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.type.RelationListType;
import in.mivanix.shortvideo.ui.activity.RelationActivity;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.adapter.RelationAdapter;
import server.Db;

@RunWith(RobolectricTestRunner.class)
public class RelationTest {

    static RecyclerView list(Activity a) {
        return ((LoadMoreRecyclerView) a.findViewById(R.id.common_recycler)).getRecyclerView();
    }

    static int rows(Activity a) {
        // Counts the adapter's items rather than laid-out children, so rows off screen are
        // included.
        return ((RelationAdapter) ((LoadMoreRecyclerView) a.findViewById(R.id.common_recycler)).getAdapter()).getItems().size();
    }

    /**
     * Lays the list out so its visible rows exist, then matches a row by its name text; a row that
     * is not on screen gives null.
     */
    static View row(Activity a, String nick) {
        RecyclerView rv = list(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.text_name);
            if (name != null && nick.equals(name.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    static String button(Activity a, String nick) {
        return ((TextView) row(a, nick).findViewById(R.id.relation_button)).getText().toString();
    }

    /** Scrolls the list to a position and lays the screen out, as a user's scroll does. */
    static void scroll(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    static Activity open(RelationListType type, String followId) {
        // Screen.started gives back the intent the starter would start, which then builds the
        // screen.
        Intent intent = in.mivanix.shortvideo.share.Screen.started(host -> RelationActivity.Companion.startRelation(host, type, followId, "u27"));
        return Robolectric.buildActivity(RelationActivity.class, intent).setup().get();
    }

    @Test
    public void fansListPagesByTwentyFollowsARowAndOpensAProfile() {
        Db db = TestApp.backend.db();
        synchronized (db) {
            for (int i = 0; i < 25; i++) {
                Db.User u = new Db.User();
                u.id = 5000 + i;
                u.nick = "Fan " + i;
                db.users.put(u.id, u);
                Db.Follow f = new Db.Follow();
                f.follower = u.id;
                f.followee = 1001;
                // Times rise with i, so Fan 24 has the newest follow, 100000 time units minus 24
                // before now.
                f.time = db.now() - 100000 + i;
                db.follows.add(f);
            }
        }
        TestLogin.asUser(TestLogin.ASHA);
        Activity a = open(RelationListType.FANS, "1001");
        assertEquals("Fans", ((TextView) a.findViewById(R.id.tv_toolbar_center_title)).getText().toString());
        // The first page holds 20 rows; scrolling to position 20 loads the rest, 27 in all: the 25
        // added plus the two fans 1001 already has in the backend's data.
        TestApp.await(() -> rows(a) == 20);
        scroll(a, 20);
        TestApp.await(() -> rows(a) == 27);

        // Fan 24 follows 1001 but is not followed back, so the button offers "Follow"; tapping it
        // makes the follow mutual in the backend.
        assertEquals("Follow", button(a, "Fan 24"));
        row(a, "Fan 24").findViewById(R.id.text_button_layout).performClick();
        TestApp.await(() -> "Friends".equals(button(a, "Fan 24")));
        assertTrue(db.follows(1001, 5024));

        row(a, "Fan 23").performClick();
        TestApp.await(() -> true);
        Intent profile = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the fan's id, 5000 + 23, as "followId".
        assertEquals("5023", profile.getStringExtra("followId"));
    }
}
