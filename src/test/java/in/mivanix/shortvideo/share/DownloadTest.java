/*
 * Exercises downloads of video 2004 from its player page: the FileDownloader fetch into the app's
 * video folder, the backend's download count, the local Video rows kept with LitePal, and the
 * Downloads tab on pager page 2 of user 1001's own profile. The tab's more sheet is used to share
 * a downloaded file as a content URI and then to delete it. The last test shares without a network
 * and checks that no export or share begins. The downloader service is prepared inside each test
 * and unbound after it.
 */
package in.mivanix.shortvideo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.fragment.VideoCollectionFragment;
import in.mivanix.shortvideo.util.StorageHelper;

/** Downloads from the player (the real FileDownloader against the stand-in's media), the Downloads tab, exports offline. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @After
    public void unbindDownloader() {
        Screen.downloaderDone();
    }

    /**
     * Reads the backend's download count for one video under the Db lock.
     */
    static long downloads(String videoId) {
        synchronized (Screen.db()) {
            return Screen.db().videos.get(videoId).downloads;
        }
    }

    static List<Video> rows() {
        // Local Video rows whose mediaId is m2004. One row is expected per downloaded copy.
        return DataSupport.where("mediaId = ?", "m2004").find(Video.class);
    }

    /** Downloads video 2004 from the player page's download button, confirming the mobile-data question. */
    static VideoPlayListActivity download() {
        Screen.downloaderService();
        // a device's shared storage, its shared folders (DCIM) under its root, and the storage permission granted before
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VideoPlayListActivity a = Screen.player("2004");
        Screen.tap(a, R.id.layout_video_download);
        AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
        // The mobile-data question appears, so the app did not treat the test network as Wi-Fi.
        // Confirming lets the download start.
        assertEquals(a.getString(R.string.mivanix_download_no_wifi_desc), shadowOf(noWifi).getMessage().toString());
        noWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The path where StorageHelper places the file for this video URL.
        File file = new File(StorageHelper.INSTANCE.getVideoPath(TestApp.backend.baseUrl() + "media/video/m2004-share.mp4"));
        // Waits until the file has bytes and the backend count reads 23. The second lambda
        // describes toast, path, length and count as text for the wait to report.
        Screen.until(() -> file.length() > 0 && downloads("2004") == 23,
                () -> "toast " + ShadowToast.getTextOfLatestToast() + ", file " + file + " " + file.length() + ", count " + downloads("2004"));
        return a;
    }

    @Test
    public void downloadsAVideoOnce_itShowsUnderDownloads() throws InterruptedException {
        TestLogin.asUser(TestLogin.ASHA);
        VideoPlayListActivity a = download();
        assertEquals(a.getString(R.string.mivanix_start_download), ShadowToast.getTextOfLatestToast());
        // The player page shows the backend count of 23 after the download.
        assertEquals("23", ((TextView) Screen.page(a).findViewById(R.id.tv_video_download_count)).getText().toString());
        assertEquals(1, rows().size());
        assertTrue(rows().get(0).getLocalPath(), new File(rows().get(0).getLocalPath()).length() > 0);

        Thread.sleep(600); // the button takes one tap in 500 ms
        // A second tap on a video already downloaded only shows a toast: the count stays at 23 and
        // no second row is added.
        Screen.tap(a, R.id.layout_video_download);
        assertEquals(a.getString(R.string.video_already_download_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(23, downloads("2004"));
        assertEquals(1, rows().size());

        Activity profile = ownProfile();
        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(2);
        Screen.until(() -> tiles(profile, 2) == 1);
        assertEquals("Downloads 1", ((TextView) profile.findViewById(R.id.tab2)).getText().toString());
    }

    @Test
    public void sharesAndDeletesADownloadFromTheDownloadsTab() {
        TestLogin.asUser(TestLogin.ASHA);
        download();
        Activity profile = ownProfile();
        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(2);
        Screen.until(() -> tiles(profile, 2) == 1);
        File file = new File(rows().get(0).getLocalPath());
        // Installing a package under this name makes the share target appear in the share sheet.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(profile.getPackageManager()).installPackage(whatsapp);

        // The more button on the first tile opens the share sheet.
        tile(profile).findViewById(R.id.layout_more).performClick();
        Screen.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_whatsapp).performClick();
        // The share intent goes straight to that package and carries the downloaded file as a URI
        // from the app's file provider, whose path ends in the file's name.
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("in.mivanix.shortvideo.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith(file.getName()));

        // Opens the sheet again for deletion. The delete row's confirm dialog is answered with its
        // positive button.
        tile(profile).findViewById(R.id.layout_more).performClick();
        Screen.settle();
        sheet.findViewById(R.id.tv_share_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle();
        assertEquals(profile.getString(R.string.mivanix_download_delete_success), ShadowToast.getTextOfLatestToast());
        // Deleting removes the file, the local row and the tile.
        assertFalse(file.exists());
        assertEquals(0, rows().size());
        assertEquals(0, tiles(profile, 2));
    }

    @Test
    public void withoutNetworkAShareIsToldAndStartsNoExport() {
        // No one signs in here; only the downloader service is prepared.
        Screen.downloaderService();
        VideoPlayListActivity a = Screen.player("2004");
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        // Setting no active network makes a connectivity check find none.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Screen.tap(a, R.id.layout_video_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_whatsapp).performClick();
        Screen.settle();
        assertEquals(a.getString(R.string.mivanix_check_network), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        Screen.settle();
        // no export was asked of the downloader (its first task would have bound its service) nor shared
        assertFalse(FileDownloader.getImpl().isServiceConnected());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Exports would be .mp4 files in the folder above the video cache directory. File.list
        // returns null when that folder does not exist.
        String[] exports = new File(StorageHelper.INSTANCE.getVideoCacheDir(a)).getParentFile().list((dir, name) -> name.endsWith(".mp4"));
        assertTrue(exports == null || exports.length == 0);
    }

    /** The first tile of the Downloads tab, laid out as on screen. */
    static View tile(Activity a) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Takes the pager's fragment for page 2 and the RecyclerView inside its grid.
        RecyclerView rv = ((LoadMoreRecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView()
                .findViewById(R.id.recycler_view_video)).getRecyclerView();
        // A RecyclerView creates child views only during layout, so an explicit measure and layout
        // at 1080 by 1920 give getChildAt(0) a view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(0);
    }

    static Activity ownProfile() {
        // Opens the profile of 1001, the id the signed-in user has in these tests, and waits for
        // its header.
        Intent intent = Screen.started(from -> UserCenterActivity.Companion.launch(from, "1001", "u9", false));
        Activity a = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        Screen.until(() -> a.findViewById(R.id.user_profile_head).getVisibility() == android.view.View.VISIBLE);
        return a;
    }

    static int tiles(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        // Returns -1 while the page is not a video grid or its view is not created yet, which
        // keeps an until condition false.
        if (!(f instanceof VideoCollectionFragment) || f.getView() == null) return -1;
        return ((LoadMoreRecyclerView) f.getView().findViewById(R.id.recycler_view_video)).getRecyclerView().getAdapter().getItemCount();
    }
}
