/*
 * Opens VideoSetActivity for a hashtag or a music id with the extras its callers pass, then checks
 * the header, the pager's two grids and the activities that taps start. grid gets a pager page's
 * fragment through the adapter and returns its inner RecyclerView once the view exists. awaitGrid
 * selects the page, waits for at least n items, then lays the list out so cells have view holders
 * to click. playerState reads the shadow MediaPlayer state by reflection through fields named
 * player. The music test registers media info for the song URL before opening.
 */
package in.mivanix.shortvideo.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.ui.activity.HotHashTagActivity;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.activity.VideoSetActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoSetTest {

    /** VideoSetActivity with the extras its callers (player, hot chart) give it. */
    static Activity open(String type, String key, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSetActivity.class)
                .putExtra("video_set_type", type).putExtra(key, id);
        return Robolectric.buildActivity(VideoSetActivity.class, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The grid of pager page `page` (0 hot, 1 latest), or null before it is built. */
    static RecyclerView grid(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        Object f = pager.getAdapter().instantiateItem(pager, page);
        View v = ((Fragment) f).getView();
        // The fragment's view is null until it has been created, so callers must wait rather than
        // assume a grid.
        return v == null ? null : ((LoadMoreRecyclerView) v.findViewById(R.id.rv_music_video)).getRecyclerView();
    }

    static void awaitGrid(Activity a, int page, int n) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Selecting the page makes the pager build that page's fragment if it has not done so yet.
        pager.setCurrentItem(page);
        TestApp.await(() -> grid(a, page) != null && grid(a, page).getAdapter().getItemCount() >= n);
        RecyclerView rv = grid(a, page);
        // Plain ints passed as MeasureSpecs have mode UNSPECIFIED with those sizes; layout then
        // gives the list 1080 by 4000, enough for its first cells to get view holders.
        rv.measure(1080, 4000);
        rv.layout(0, 0, 1080, 4000);
    }

    @Test
    public void hashTagPageShowsHeaderGridsAndOpensPlayerAndTrend() {
        Activity a = open("type_hash_tag", "hash_tag_id", "301");
        TestApp.await(() -> "#dance".equals(text(a, R.id.tv_hash_tag)));
        // The message argument shows the actual text on failure; the count is embedded in a longer
        // string, hence contains.
        assertTrue(text(a, R.id.tv_user_people_number), text(a, R.id.tv_user_people_number).contains("4"));
        assertEquals("Show us your best moves", text(a, R.id.tv_hash_tag_describe));
        awaitGrid(a, 0, 4);
        awaitGrid(a, 1, 4);
        // The first cell of the "latest" grid opens the player with the tag's id.
        grid(a, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = next();
        assertEquals(VideoPlayListActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("301", play.getStringExtra("hashId"));

        // The trending bar appears only after its own data loads, so it is awaited separately.
        TestApp.await(() -> a.findViewById(R.id.trending_bar).getVisibility() == View.VISIBLE);
        assertEquals("#dance challenge", text(a, R.id.trending_bar_title));
        a.findViewById(R.id.trending_bar).performClick();
        Intent trend = next();
        assertEquals(HotHashTagActivity.class.getName(), trend.getComponent().getClassName());
    }

    @Test
    public void bannedHashTagShowsBanText() {
        Activity a = open("type_hash_tag", "hash_tag_id", "303");
        TestApp.await(() -> a.findViewById(R.id.tv_hash_tag_baned).getVisibility() == View.VISIBLE);
        // For the banned tag, 303, the ban text replaces the video header.
        assertEquals(View.GONE, a.findViewById(R.id.rl_video_head).getVisibility());
    }

    @Test
    public void musicPageShowsSongPlaysPreviewAndOpensOwner() {
        String url = TestApp.backend.baseUrl() + "media/music/401.mp3";
        // Registers a 30000 ms song with no preparation delay for the exact URL the app plays, so
        // ShadowMediaPlayer can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity a = open("type_music", "music_id", "401");
        TestApp.await(() -> "Asha Rao".equals(text(a, R.id.tv_toolbar_center_title)));
        assertTrue(text(a, R.id.tv_user_people_number), text(a, R.id.tv_user_people_number).contains("3"));
        View play = a.findViewById(R.id.iv_music_record_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // The same button toggles: the first tap starts playback, the second pauses it.
        TestApp.await(() -> playerState(a) == ShadowMediaPlayer.State.STARTED);
        play.performClick();
        TestApp.await(() -> playerState(a) == ShadowMediaPlayer.State.PAUSED);
        // Offline, a tap only says so: the button stays and no spinner takes its place.
        Shadows.shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        play.performClick();
        // The toast text must match the app's network-unavailable string resource.
        assertEquals(a.getString(R.string.mivanix_net_unavailable_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.music_loading_pb).getVisibility());

        TextView info = a.findViewById(R.id.tv_music_info);
        ClickableSpan[] spans = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class);
        // The owner's name in the info text is a ClickableSpan; calling its onClick directly acts
        // as a tap on that span.
        spans[0].onClick(info);
        Intent owner = next();
        assertEquals(UserCenterActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("1001", owner.getStringExtra("followId"));

        // The music page's hot and latest grids each reach the song's 3 videos.
        awaitGrid(a, 0, 3);
        awaitGrid(a, 1, 3);
    }

    static ShadowMediaPlayer.State playerState(Activity a) {
        // getDeclaredField sees only fields declared on the fragment's own class. Fragments
        // without a player field throw NoSuchFieldException and are skipped, so the first fragment
        // with one decides the result.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            try {
                java.lang.reflect.Field pf = f.getClass().getDeclaredField("player");
                pf.setAccessible(true);
                Object controller = pf.get(f);
                // Null while the fragment has no controller yet, which makes the awaits in the
                // test keep polling.
                if (controller == null) return null;
                java.lang.reflect.Field mf = controller.getClass().getDeclaredField("player");
                mf.setAccessible(true);
                MediaPlayer mp = (MediaPlayer) mf.get(controller);
                return mp == null ? null : Shadows.shadowOf(mp).getState();
            } catch (NoSuchFieldException e) {
                // not the music fragment
            } catch (IllegalAccessException e) {
                // setAccessible was called just before, so an access failure here is turned into a
                // test failure.
                throw new AssertionError(e);
            }
        }
        // No fragment had a player field.
        return null;
    }

    @Test
    public void offlineSongHidesPlay() {
        Activity a = open("type_music", "music_id", "402");
        // The song 402 is shown as no longer available: the play button is hidden and the toolbar
        // title does not show the song's name.
        TestApp.await(() -> text(a, R.id.tv_music_info).contains("no longer available"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_music_record_play).getVisibility());
        assertFalse(text(a, R.id.tv_toolbar_center_title).contains("Old Melody"));
    }
}
