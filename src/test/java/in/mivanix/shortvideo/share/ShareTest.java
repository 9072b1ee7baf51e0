/*
 * Drives the player screen through its share sheet and through the owner's "more" sheet, checking
 * both what the screen shows and what the test backend's db records. Each test opens the player
 * with Screen, taps a page button, clicks items in the latest dialog, and then polls with
 * Screen.until, because replies and downloads finish on later looper turns. Backend values are
 * read while holding the db's monitor. After each test, the downloader's queued messages are
 * delivered and its service is unbound, so the next test's downloads report again.
 */
package in.mivanix.shortvideo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;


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
import java.util.Arrays;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.Video;
import in.mivanix.shortvideo.network.type.VideoSourceType;
import in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView;
import in.mivanix.shortvideo.ui.activity.UserCenterActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.fragment.VideoCollectionFragment;
import in.mivanix.shortvideo.util.StorageHelper;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void unbindDownloader() {
        // This runs after every test, including the one that never binds the downloader, and it
        // first settles the looper for 300 ms.
        Screen.downloaderDone();
    }

    /**
     * Only packageName is set, which is enough for the shadow package manager to list the package
     * as installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The page is the first child of the videos list. The id must name a TextView on that page;
     * with no page shown this throws a NullPointerException.
     */
    static String text(VideoPlayListActivity a, int id) {
        return ((TextView) Screen.page(a).findViewById(id)).getText().toString();
    }

    /**
     * The read holds the db's monitor, like privacy(). An unknown id makes get return null and the
     * field read throw. Pass true to get shares, false to get downloads.
     */
    static long stand(String videoId, boolean shares) {
        synchronized (Screen.db()) {
            return shares ? Screen.db().videos.get(videoId).shares : Screen.db().videos.get(videoId).downloads;
        }
    }

    @Test
    public void sharesAVideoToAnInstalledApp_notInstalledIsTold() {
        // Bound before the screen opens, so the download that the share of a file depends on can
        // run in-process.
        Screen.downloaderService();
        VideoPlayListActivity a = Screen.player("2004");
        Screen.tap(a, R.id.layout_video_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_whatsapp).performClick();
        // The target package is not installed yet, so the sheet only shows this toast and starts
        // nothing.
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());

        // The same sheet is still open and is clicked again, now with the package installed.
        install("com.whatsapp");
        sheet.findViewById(R.id.tv_share_whatsapp).performClick();
        // A one-slot array lets the polling lambda keep the intent. Each getNextStartedActivity
        // call removes that intent from the queue.
        Intent[] sent = new Intent[1];
        Screen.until(() -> (sent[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals("com.whatsapp", sent[0].getPackage());
        // The text is passed as the failure message, so a wrong link shows in full.
        assertTrue(sent[0].getStringExtra(Intent.EXTRA_TEXT), sent[0].getStringExtra(Intent.EXTRA_TEXT).endsWith("ids=2004"));
        Uri uri = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("in.mivanix.shortvideo.fileprovider", uri.getAuthority());
        // The shared content uri's last segment names a file in the parent of the video cache dir.
        // A non-empty file shows the export finished before the intent was sent.
        File exported = new File(new File(StorageHelper.INSTANCE.getVideoCacheDir(a)).getParentFile(), uri.getLastPathSegment());
        assertTrue(exported + "", exported.length() > 0);
        // The on-screen count is checked at once, while the backend's count may arrive later and
        // is polled.
        assertEquals("41", text(a, R.id.tv_video_share_count));
        Screen.until(() -> stand("2004", true) == 41);
    }

    /** One of user 1001's public posts, as her post list hands it to the player. */
    static Video own(String id) {
        // Example: own("2002") gives media id m2002 and a file url ending in
        // media/video/m2002.mp4, which is the key the player is later matched on.
        Video v = new Video();
        v.setMyID(id);
        v.setMediaId("m" + id);
        v.setOwner(1001);
        v.setPrivacySet(1);
        v.setFile(TestApp.backend.baseUrl() + "media/video/m" + id + ".mp4");
        return v;
    }

    /**
     * Same locking as stand(). After a change, the test expects 0 for private and 1 for public.
     */
    static int privacy(String id) {
        synchronized (Screen.db()) {
            return Screen.db().videos.get(id).privacySet;
        }
    }

    @Test
    public void makesOwnVideoPrivateAndPublicAgain_thenDeletesIt() throws Exception {
        TestLogin.asUser(TestLogin.ASHA);
        // The list is 2002 then 2001, starting at position 0, so 2002 is on screen first and 2001
        // takes its place once it is deleted.
        VideoPlayListActivity a = Screen.player(from -> VideoPlayListActivity.Companion.startFromActivity(
                from, VideoSourceType.SOURCE_POSTS, Arrays.asList(own("2002"), own("2001")), 0, "1001"));
        Screen.tap(a, R.id.layout_video_more);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_share_privacy).performClick();
        // The test expects the second item of the privacy list to make the post private.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screen.until(() -> a.getString(R.string.video_privacy_private_successfully_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, privacy("2002"));

        Thread.sleep(600);
        Screen.tap(a, R.id.layout_video_more);
        // The same sheet dialog object is reused on the next tap, now offering the make-public
        // button.
        assertEquals(android.view.View.VISIBLE, sheet.findViewById(R.id.btn_make_video_public).getVisibility());
        sheet.findViewById(R.id.btn_make_video_public).performClick();
        Screen.until(() -> a.getString(R.string.video_privacy_public_successfully_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, privacy("2002"));

        Thread.sleep(600);
        Screen.tap(a, R.id.layout_video_more);
        sheet.findViewById(R.id.tv_share_delete).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This poll reads the db's map without taking its lock.
        Screen.until(() -> !Screen.db().videos.containsKey("2002"));
        // After the delete, the list moves on and the player's key must end with the next post's
        // media file.
        Screen.until(() -> Screen.page(a) != null
                && ((MivanixPlayer) Screen.page(a).findViewById(R.id.video_player)).getKey().endsWith("m2001.mp4"));

        Thread.sleep(600); // the next post, in the same player, gets its own privacy choice
        Screen.tap(a, R.id.layout_video_more);
        sheet.findViewById(R.id.tv_share_privacy).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screen.until(() -> privacy("2001") == 0);
    }
}
