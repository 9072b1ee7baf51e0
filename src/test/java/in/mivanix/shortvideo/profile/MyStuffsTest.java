/*
 * Opens MyStuffsActivity in two ways, by a routed deep link for drafts and by an explicit intent
 * for posts, and checks its title and how many tiles its grid shows. Two local drafts of the
 * logged-in user 1001 are saved before the screens open. The grid sits in a
 * VideoCollectionFragment nested in MyStuffsFragment, and tiles() digs through both fragment
 * managers to count it.
 */
package in.mivanix.shortvideo.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.helper.UrlRouter;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.UploadVideoBean;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.ui.activity.MyStuffsActivity;
import in.mivanix.shortvideo.ui.fragment.MyStuffsFragment;
import in.mivanix.shortvideo.ui.fragment.VideoCollectionFragment;

@RunWith(RobolectricTestRunner.class)
public class MyStuffsTest {

    /**
     * Returns the grid's adapter count from the first VideoCollectionFragment with a view inside
     * MyStuffsFragment, or -1 while none exists yet, so an awaited condition keeps failing instead
     * of throwing.
     */
    static int tiles(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MyStuffsFragment)) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof VideoCollectionFragment && c.getView() != null) {
                    return ((LoadMoreRecyclerView) c.getView().findViewById(R.id.recycler_view_video)).getRecyclerView().getAdapter().getItemCount();
                }
            }
        }
        return -1;
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_toolbar_center_title)).getText().toString();
    }

    @Test
    public void draftsFromTheLinkAndPostsFromTheScreen() {
        TestLogin.asUser(TestLogin.ASHA);
        for (int i = 0; i < 2; i++) {
            UploadVideoBean draft = new UploadVideoBean();
            // Status 0 with publisher 1001, the user logged in just above, makes these the drafts
            // the drafts screen counts: 2 tiles.
            draft.setStatus(0);
            draft.setPublisher("1001");
            draft.setFilePath("/sdcard/draft" + i + ".mp4");
            draft.setImagePath("/sdcard/draft" + i + ".jpg");
            draft.save();
        }
        // The link goes through UrlRouter like any deep link; its stuff_type=4 query picks the
        // drafts list, titled "My drafts".
        Intent link = UrlRouter.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), "togetuapp://user/draft?stuff_type=4");
        Activity drafts = Robolectric.buildActivity(MyStuffsActivity.class, link).setup().get();
        assertEquals("My drafts", title(drafts));
        TestApp.await(() -> tiles(drafts) == 2);

        // The same screen started directly, with stuff_type set to SOURCE_POSTS instead of a link.
        Intent posts = new Intent(RuntimeEnvironment.getApplication(), MyStuffsActivity.class)
                .putExtra("stuff_type", VideoSourceType.SOURCE_POSTS);
        Activity mine = Robolectric.buildActivity(MyStuffsActivity.class, posts).setup().get();
        assertEquals("My videos", title(mine));
        // the draft tile, then Asha's three posts (the private one too)
        TestApp.await(() -> tiles(mine) == 4);
    }
}
