/*
 * Tests the MY tab of the home screen for user 1001: the header online and offline, the tile
 * counts of the posts, likes and downloads tabs, and opening a post in the player and seeing its
 * privacy change or deletion on return. myTab() starts the home screen, selects the last bottom
 * tab and waits for the header. grid() lays each tab's RecyclerView out at a fixed size so that
 * its tiles exist as child views. openTile() and back() stand in for the platform: they start the
 * player from the tile's request and hand its result back. The downloader service is bound in
 * myTab() and released after every test.
 */
package in.mivanix.shortvideo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.download.VideoDownloader;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.UploadVideoBean;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.fragment.user.MyCenterFragment;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;

/** The MY tab of the home screen (MyCenterFragment as HomeFragment makes it), logged in as Asha (1001). */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Releases the downloader binding that myTab() made, even when the test failed.
     */
    @After
    public void unbindDownloader() {
        Screen.downloaderDone();
    }

    /**
     * Returns the visible MyCenterFragment among the home fragment's children, or null until the
     * MY tab is showing; callers wait on it.
     */
    static MyCenterFragment my(HomeNewActivity a) {
        for (Fragment f : a.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof MyCenterFragment && f.isVisible()) return (MyCenterFragment) f;
        }
        return null;
    }

    /** The home screen as the splash starts it, on its MY tab, once the header shows. */
    static HomeNewActivity myTab() {
        // the Downloads tab binds the downloader's service, which Robolectric does not start by itself
        Screen.downloaderService();
        // Every data source reports a 15,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
        HomeNewActivity a = Robolectric.buildActivity(HomeNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class)).setup().get();
        RecyclerView tabs = a.findViewById(R.id.rv_bottom_tab);
        // The bar has five tabs, and child 4, the last, is MY.
        Screen.until(() -> tabs.getChildCount() == 5);
        tabs.getChildAt(4).performClick();
        Screen.until(() -> my(a) != null && view(a, R.id.user_profile_head).getVisibility() == View.VISIBLE);
        return a;
    }

    static View view(HomeNewActivity a, int id) {
        return my(a).getView().findViewById(id);
    }

    static String text(HomeNewActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Asks the pager's adapter for the fragment at a tab: 0 posts, 1 likes, 2 downloads, matching
     * the tab labels checked below.
     */
    static Fragment page(HomeNewActivity a, int page) {
        ViewPager pager = (ViewPager) view(a, R.id.view_pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, page);
    }

    /** The grid of a tab, laid out as on screen. */
    static RecyclerView grid(HomeNewActivity a, int page) {
        // A page with no view yet gives null, which tiles() turns into -1.
        View v = page(a, page).getView();
        if (v == null) return null;
        RecyclerView rv = ((LoadMoreRecyclerView) v.findViewById(R.id.recycler_view_video)).getRecyclerView();
        // A RecyclerView makes its child views only when laid out, so measuring and laying it out
        // at 1080 by 1920 lets getChildAt find the tiles.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    static int tiles(HomeNewActivity a, int page) {
        RecyclerView rv = grid(a, page);
        return rv == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void ownHeaderPostsWithTheDraftTileLikesAndDownloads() {
        TestLogin.asUser(TestLogin.ASHA);
        UploadVideoBean draft = new UploadVideoBean();
        draft.setStatus(0);
        draft.setPublisher("1001");
        draft.setFilePath("/sdcard/draft.mp4");
        draft.setImagePath("/sdcard/draft.jpg");
        draft.save();
        Video downloaded = new Video();
        downloaded.setMediaId("m2004");
        downloaded.setMyID("2004");
        // The stored download is what makes the Downloads tab count 1, without any file being
        // fetched.
        VideoDownloader.Companion.getInstance().saveDownload(downloaded, "/sdcard/DCIM/mivanix/m2004.mp4", 7);

        HomeNewActivity a = myTab();
        assertEquals("Asha Rao", text(a, R.id.nick_text));
        assertEquals("Dance and travel", text(a, R.id.bio_text));
        // The tab label counts the 3 posts only; the grid below shows 4 because it adds the draft
        // tile.
        assertEquals("Videos 3", text(a, R.id.tab0));
        assertEquals("Likes 1", text(a, R.id.tab1));
        assertEquals("Downloads 1", text(a, R.id.tab2));
        // the draft tile, then Asha's three posts (the private one too); her one like; the stored download
        Screen.until(() -> tiles(a, 0) == 4 && tiles(a, 1) == 1 && tiles(a, 2) == 1);
    }

    @Test
    public void offlineTheHeaderComesFromTheStoredAccount() {
        TestLogin.asUser(TestLogin.ASHA);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself offline, so the nick and bio must come from
        // the account stored at login.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeNewActivity a = myTab();
        assertEquals("Asha Rao", text(a, R.id.nick_text));
        assertEquals("Dance and travel", text(a, R.id.bio_text));
    }

    /** Taps a post tile: the player opens at that video; returns it with the request the tile made. */
    static VideoPlayListActivity openTile(HomeNewActivity a, int position, ShadowActivity.IntentForResult[] request) {
        // The tile starts the player for a result; that request is kept so the result can be
        // routed back in back().
        grid(a, 0).getChildAt(position).performClick();
        request[0] = shadowOf(a).getNextStartedActivityForResult();
        System.gc(); // memory may be collected before the player starts: the list handed over stays
        // Robolectric does not start the requested activity itself, so the player is built from
        // the captured intent.
        VideoPlayListActivity p = Robolectric.buildActivity(VideoPlayListActivity.class, request[0].intent).setup().get();
        Screen.until(() -> Screen.page(p) != null);
        Screen.tapAwayTips(p);
        return p;
    }

    static String key(VideoPlayListActivity p) {
        return ((MivanixPlayer) Screen.page(p).findViewById(R.id.video_player)).getKey();
    }

    /** The player's result handed back to the MY tab, as the platform does when the player finishes. */
    static void back(HomeNewActivity a, VideoPlayListActivity p, ShadowActivity.IntentForResult request) {
        // A result is only handed back once the player is finishing; receiveResult delivers its
        // code and intent to the home screen, and settle lets the tab update.
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(request.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        Screen.settle();
    }

    @Test
    public void aTileOpensThePlayerThere_privacyAndDeletionShowOnReturn() {
        TestLogin.asUser(TestLogin.ASHA);
        HomeNewActivity a = myTab();
        // posts newest first: 2003 (private), 2002, 2001
        Screen.until(() -> tiles(a, 0) == 3);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Tile 1 is 2002, the second newest.
        VideoPlayListActivity p = openTile(a, 1, request);
        assertTrue(key(p), key(p).endsWith("m2002.mp4"));
        Screen.tap(p, R.id.layout_video_more);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_privacy).performClick();
        // Item 1 of the privacy choices makes the video private, which the success toast confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screen.until(() -> p.getString(R.string.video_privacy_private_successfully_tips).equals(ShadowToast.getTextOfLatestToast()));
        p.onBackPressed();
        back(a, p, request[0]);
        // After the result, tile 1 shows its bottom-left icon.
        assertEquals(View.VISIBLE, grid(a, 0).getChildAt(1).findViewById(R.id.stuff_item_video_bottom_left_icon).getVisibility());

        // Tile 2 is 2001; deleting it is confirmed with the dialog's positive button, and the test
        // waits until the backend no longer has it and the player is closing.
        VideoPlayListActivity last = openTile(a, 2, request);
        assertTrue(key(last), key(last).endsWith("m2001.mp4"));
        Screen.tap(last, R.id.layout_video_more);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.until(() -> !TestApp.backend.db().videos.containsKey("2001") && last.isFinishing());
        back(a, last, request[0]);
        // The deletion result drops the grid from 3 tiles to 2.
        assertEquals(2, tiles(a, 0));
    }
}
