/*
 * Opens HotHashTagActivity with the intent produced by its own launch helper and finds views by id
 * across the whole window, because the chart's items sit inside nested lists. layout measures the
 * decor view at exactly 1080 by 6000 pixels and lays it out, so the nested lists create their item
 * views before all collects them in depth-first order. The single test checks the order of hot
 * hashtags, that following a celebrity first asks for a login, that the follow reaches the Db
 * after login, and the intents that a tag's video and a tag's title start.
 */
package in.mivanix.shortvideo.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.RelationBean;
import in.mivanix.shortvideo.ui.activity.HotHashTagActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.activity.VideoSetActivity;
import in.mivanix.shortvideo.user.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class HotHashTagTest {

    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void layout(View v) {
        // EXACTLY specs ignore the views' own sizes, and the tall height lets the lists lay out
        // their rows beyond what a phone screen would show.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** Views under v with this id, depth first. */
    static List<View> all(View v, int id, List<View> out) {
        // The view itself is checked before its children, so matches come out in pre-order.
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all(((android.view.ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    static List<View> all(Activity a, int id) {
        // Lays out again on every call, because items loaded since the last call have no views
        // until measured.
        layout(a.getWindow().getDecorView());
        return all(a.getWindow().getDecorView(), id, new ArrayList<>());
    }

    @Test
    public void chartShowsCelebritiesToFollowAfterLoginAndHotHashTags() {
        // The intent comes from HotHashTagActivity.launch through Screen.started, so its extras
        // are the ones the app itself sends.
        Intent intent = in.mivanix.shortvideo.share.Screen.started(host -> HotHashTagActivity.Companion.launch(host, "push"));
        Activity a = Robolectric.buildActivity(HotHashTagActivity.class, intent).setup().get();
        // hot hashtags: #dance and #cooking; the banned tag has no videos and is left out
        TestApp.await(() -> all(a, R.id.tv_hash_tag).size() == 2);
        assertEquals("#dance", ((TextView) all(a, R.id.tv_hash_tag).get(0)).getText().toString());
        assertEquals("#cooking", ((TextView) all(a, R.id.tv_hash_tag).get(1)).getText().toString());

        // the celebrities row; follow asks for a login first, then follows
        TestApp.await(() -> all(a, R.id.btn_follow).size() >= 2);
        // A width of 1080 equals the full width given in layout.
        assertEquals(1080, all(a, R.id.rv_celebrity_list).get(0).getWidth()); // the row spans the screen
        View follow = all(a, R.id.btn_follow).get(0);
        // The follow button carries its RelationBean as a view tag; the bean's user id is used
        // below to check the Db.
        RelationBean bean = (RelationBean) follow.getTag(R.id.custom_full_id);
        assertNotNull(bean);
        // Discards any intent already recorded, so the next one read is the one this click starts.
        next();
        follow.performClick();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // a new user, so the first celebrity shown is someone else
        long me = TestLogin.asUser("9000000001").getTid();
        long followee = Long.parseLong(bean.getUserId());
        // The follow completes after login with no second tap; the test waits until the Db shows
        // it.
        TestApp.await(() -> TestApp.backend.db().follows(me, followee));

        // a tag's video opens the player on that tag's list; its title opens the tag's page
        all(a, R.id.rl_item_root).get(0).performClick();
        Intent play = next();
        assertEquals(VideoPlayListActivity.class.getName(), play.getComponent().getClassName());
        // The first tag's video passes that tag's id, 301, to the player.
        assertEquals("301", play.getStringExtra("hashId"));
        all(a, R.id.rl_hash_tag_title).get(1).performClick();
        TestApp.await(() -> true);
        Intent page = next();
        assertEquals(VideoSetActivity.class.getName(), page.getComponent().getClassName());
        // The second tag's title opens its own page, with id 302.
        assertEquals("302", page.getStringExtra("hash_tag_id"));
    }
}
