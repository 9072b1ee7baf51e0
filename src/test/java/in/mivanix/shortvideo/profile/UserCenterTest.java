/*
 * Opens UserCenterActivity for a chosen user through its launch helper and waits for the profile
 * header to become visible. It then reads header texts and counts the items in the pager's video
 * grids. One test reads another user's profile without signing in first. The other signs in as
 * user 1001 and toggles the relation button, checking the button label, the fan count and the
 * backend's follow record.
 */
package in.mivanix.shortvideo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.fragment.VideoCollectionFragment;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * Reads the current text of the TextView with this id; a missing view or a view of another
     * type throws and fails the test.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Items shown by the VideoCollectionFragment on pager page `page`, or -1 while it has none. */
    static int gridCount(Activity a, int page) {
        // Scans the fragments the activity's support manager holds and accepts only a
        // VideoCollectionFragment that has a view and is the same object the pager's adapter
        // returns for that page. The -1 fallback keeps an await condition false until that grid
        // exists.
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoCollectionFragment && f.getView() != null
                    && f == ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().instantiateItem((ViewPager) a.findViewById(R.id.view_pager), page)) {
                return ((LoadMoreRecyclerView) f.getView().findViewById(R.id.recycler_view_video)).getRecyclerView().getAdapter().getItemCount();
            }
        }
        return -1;
    }

    @Test
    public void anotherUsersProfileShowsHeaderCountsAndTabs() {
        Activity a = openProfile("1002");
        assertEquals("Ravi Kumar", text(a, R.id.nick_text));
        assertEquals("Comedy clips every day", text(a, R.id.bio_text));
        assertEquals("395", text(a, R.id.like_no_text));
        assertEquals("1", text(a, R.id.following_no_text));
        assertEquals("1", text(a, R.id.fans_no_text));
        assertEquals("Videos 3", text(a, R.id.tab0));
        assertEquals("Likes 1", text(a, R.id.tab1));
        // The tab labels promise 3 videos and 1 like, so the wait holds until page 0 lists 3 items
        // and page 1 lists 1.
        TestApp.await(() -> gridCount(a, 0) == 3 && gridCount(a, 1) == 1);
    }

    static Activity openProfile(String followId) {
        Intent intent = in.mivanix.shortvideo.share.Screen.started(host -> UserCenterActivity.Companion.launch(host, followId, "u9", false));
        Activity a = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // Waiting for the visible header keeps callers from reading header texts before the
        // activity has shown the profile.
        TestApp.await(() -> a.findViewById(R.id.user_profile_head).getVisibility() == View.VISIBLE);
        return a;
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        TestLogin.asUser(TestLogin.ASHA);
        Activity a = openProfile("1002");
        // 1002 follows Asha already: following back makes them friends
        assertEquals("Follow", text(a, R.id.relation_button));
        // Following back turns the label to Friends, records the follow 1001 to 1002 on the
        // backend and raises the fan count from 1 to 2.
        a.findViewById(R.id.relation_button).performClick();
        TestApp.await(() -> "Friends".equals(text(a, R.id.relation_button)));
        assertTrue(TestApp.backend.db().follows(1001, 1002));
        TestApp.await(() -> "2".equals(text(a, R.id.fans_no_text)));
        // A second tap removes the follow again; the fan count is not checked after this step.
        a.findViewById(R.id.relation_button).performClick();
        TestApp.await(() -> "Follow".equals(text(a, R.id.relation_button)));
        assertFalse(TestApp.backend.db().follows(1001, 1002));
    }
}
