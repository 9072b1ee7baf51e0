/*
 * Tests the home activity, started plainly or by a link: its bottom tabs, the login each tab asks
 * for, the badges, link routing, the notification prompt, and back. home() builds each screen,
 * waits until a video plays, dismisses the first-time hint, and records the controller. The @After
 * step destroys every recorded controller and unbinds the downloader. Checks on started screens
 * drain the application's started-activity queue, so each check consumes what it reads.
 */
package in.mivanix.shortvideo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.mivanix.fcm.MyFirebaseMessagingService;
import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.helper.UrlRouter;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.VideoPlayListActivity;
import in.mivanix.shortvideo.ui.fragment.FollowFragment;
import in.mivanix.shortvideo.ui.fragment.HomeFragment;
import in.mivanix.shortvideo.ui.fragment.message.MessageFragment;
import in.mivanix.shortvideo.ui.fragment.user.MyCenterFragment;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.ui.LoginActivity;
import in.mivanix.shortvideo.web.WebActivity;

/** The home screen (HomeNewActivity as the splash or a link starts it): its tabs, badges, links and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {

    /**
     * These are child positions in the bottom tab list; position 0 is the home tab, which needs no
     * login.
     */
    private static final int FOLLOW = 1, SHOT = 2, MESSAGE = 3, MY = 4;

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The latest home controller, used to send new intents and to recreate the screen.
     */
    private static ActivityController<HomeNewActivity> controller;

    /**
     * The method fails after 10 s if no video starts playing. The hint is tapped away so later
     * taps reach the tabs.
     */
    private static HomeNewActivity home(Intent intent) {
        Screen.media();
        controller = Robolectric.buildActivity(HomeNewActivity.class, intent).setup();
        opened.add(controller);
        HomeNewActivity a = controller.get();
        Screen.until(() -> Screen.playing(a));
        Screen.tapAwayTips(a);
        return a;
    }

    /** As the splash starts it. */
    private static HomeNewActivity home() {
        return home(new Intent(RuntimeEnvironment.getApplication(), HomeNewActivity.class));
    }

    private static View tab(HomeNewActivity a, int position) {
        // This relies on each tab being laid out as a direct child at its position.
        return ((RecyclerView) a.findViewById(R.id.rv_bottom_tab)).getChildAt(position);
    }

    private static TextView badge(HomeNewActivity a, int position) {
        return tab(a, position).findViewById(R.id.tv_main_tab_badge);
    }

    private static boolean shows(HomeNewActivity a, Class<?> type) {
        // Only visible child fragments of the home fragment count, so a tab that was added but is
        // now hidden gives false.
        for (Fragment f : a.getHomeFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return true;
        }
        return false;
    }

    /** The next screen started of this class, passing over others; null when none. */
    private static Intent started(Class<?> type) {
        Intent i;
        // Intents of other classes are discarded. Example: with a queue of Login then Web,
        // started(WebActivity) drops Login, and a later started(LoginActivity) returns null.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @After
    public void closeHome() {
        // A screen left open would still hear the next test's broadcasts (the local broadcast manager outlives a test).
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        FileDownloader.getImpl().unBindService();
    }

    @Test
    public void followMessageAndMyTabsAskForLoginAndOpenAfterIt() throws Exception {
        // The MY tab binds the downloader's service, which Robolectric does not start by itself.
        Screen.downloaderService();
        HomeNewActivity a = home();
        // Both arrays are indexed by tab position. The null entries at 0 and SHOT are never read.
        Class<?>[] pages = {null, FollowFragment.class, null, MessageFragment.class, MyCenterFragment.class};
        String[] names = {null, "3-tab-follow", null, "4-tab-message", "5-tab-my"};
        // For each tab, after logging out, the tap must ask for login and leave the tab closed.
        // Logging in then opens the tab with no second tap, and a screenshot follows.
        for (int position : new int[] {FOLLOW, MESSAGE, MY}) {
            LoginManager.getInstance().logout();
            tab(a, position).performClick();
            assertNotNull("login asked for tab " + position, started(LoginActivity.class));
            assertFalse(shows(a, pages[position]));
            TestLogin.asUser(TestLogin.ASHA);
            Screen.until(() -> shows(a, pages[position]));
            // The looper runs for a moment so pending drawing is done before the screenshot.
            Screen.settle();
            Start.shot(a, names[position]);
        }
        // Logged in, a tab opens at once; home needs no login.
        tab(a, FOLLOW).performClick();
        Screen.until(() -> shows(a, FollowFragment.class));
        LoginManager.getInstance().logout();
        // After a logout, the home tab plays again and no login is asked for; started() also
        // empties the queue here.
        tab(a, 0).performClick();
        Screen.until(() -> Screen.playing(a));
        assertNull(started(LoginActivity.class));
    }

    @Test
    public void shotTabShowsTheUpgradeDialogWhichOpensTheUpgradePage() {
        HomeNewActivity a = home();
        tab(a, SHOT).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Upgrade now", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> true);
        // Other started screens are passed over until the web screen's intent is found.
        assertEquals("https://go.onelink.me/app/upgradeINlite", started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void followBadgeCountsNewVideosOfFollowedUsersAndMessageBadgeUnreadMessages() {
        TestLogin.asUser(TestLogin.ASHA);
        HomeNewActivity a = home();
        // Asha follows user 1003, who has three videos she has not seen in the Following tab.
        Screen.until(() -> badge(a, FOLLOW).getVisibility() == View.VISIBLE);
        assertEquals("3", badge(a, FOLLOW).getText().toString());
        assertEquals(View.GONE, badge(a, MESSAGE).getVisibility());

        // A push tells the app to sync messages: three official messages are unread.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("userId", "1001").addData("messageId", "2")
                        .addData("messageAlertType", "1").build());
        Screen.until(() -> badge(a, MESSAGE).getVisibility() == View.VISIBLE);
        assertEquals("3", badge(a, MESSAGE).getText().toString());

        // Opening a tab clears its badge.
        tab(a, FOLLOW).performClick();
        Screen.until(() -> shows(a, FollowFragment.class));
        // The message badge is left as it is.
        assertEquals(View.GONE, badge(a, FOLLOW).getVisibility());
    }

    @Test
    public void videoLinkOpensThePlayerOnThatVideo() {
        // Home routes the link's id to the player, which is checked through the scheme_video_id
        // extra.
        HomeNewActivity a = home(new Intent(Intent.ACTION_VIEW, Uri.parse("https://clips.example/video?id=2005")));
        Intent player = started(VideoPlayListActivity.class);
        assertEquals("2005", player.getStringExtra("scheme_video_id"));
        assertNotNull(a.getHomeFragment());
        // Recreated (as on rotation), the screen keeps its one home and does not reopen the player.
        Bundle saved = new Bundle();
        // destroy() returns the same controller, so this removes the old screen from the list
        // after its state is saved.
        opened.remove(controller.saveInstanceState(saved).pause().stop().destroy());
        // Rebuilt from the same intent with the saved bundle, the screen replaces the controller
        // field and is tracked for teardown.
        opened.add(controller = Robolectric.buildActivity(HomeNewActivity.class, a.getIntent()).setup(saved));
        // The restored screen must not route the link a second time.
        assertNull(started(VideoPlayListActivity.class));
        int homes = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) homes++;
        assertEquals(1, homes);
        assertNotNull(controller.get().getHomeFragment());
        // Robolectric starts no activity from an intent by itself, so the player is built from the
        // captured intent.
        ActivityController<VideoPlayListActivity> screen = Robolectric.buildActivity(VideoPlayListActivity.class, player).setup();
        opened.add(screen);
        VideoPlayListActivity p = screen.get();
        Screen.until(() -> Screen.playing(p));
        assertTrue(Screen.playerOf(p).getKey().endsWith("m2005.mp4"));
    }

    @Test
    public void mainTabLinkOpensItsTabAfterLoginAndALaterLinkSwitchesTabs() {
        // The test expects this link to open the message tab. Logged out, it first asks for login,
        // and the tab opens only once login is done.
        HomeNewActivity a = home(new Intent(Intent.ACTION_VIEW, Uri.parse("togetuapp://app/mainTab?tabId=u46")));
        assertNotNull(started(LoginActivity.class));
        assertFalse(shows(a, MessageFragment.class));
        TestLogin.asUser(TestLogin.ASHA);
        Screen.until(() -> shows(a, MessageFragment.class));
        // The running home (singleTask) gets the next link, as a tapped notification's route sends it.
        controller.newIntent(UrlRouter.INSTANCE.buildIntent(a, "togetuapp://app/mainTab?tabId=u38"));
        Screen.until(() -> shows(a, FollowFragment.class) && !shows(a, MessageFragment.class));
    }

    /** The next screen a link's route started in the app's package by its action. */
    private static Intent routed() {
        // The lambda fills the slot and then checks it. Any started intent with a component set,
        // or with no package, is consumed and skipped.
        Intent[] i = new Intent[1];
        Screen.until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && i[0].getComponent() == null && i[0].getPackage() != null);
        return i[0];
    }

    @Test
    public void appLinksSentFromAnotherAppOpenTheirScreens() {
        TestLogin.asUser(TestLogin.ASHA);
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String[][] links = {
                {"togetuapp://app/home", HomeNewActivity.class.getName()},
                {"togetuapp://user/account?followId=1003", "in.mivanix.shortvideo.ui.activity.UserCenterActivity"},
                {"togetuapp://recommend/hot_hashtag", "in.mivanix.shortvideo.ui.activity.HotHashTagActivity"},
                {"togetuapp://user/message", "in.mivanix.shortvideo.ui.activity.MessageActivity"}};
        HomeNewActivity a = null;
        for (String[] link : links) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])).addCategory(Intent.CATEGORY_BROWSABLE);
            // Each link must first resolve, through the manifest, to the home activity; the link
            // itself is the failure message.
            assertEquals(link[0], HomeNewActivity.class.getName(), pm.resolveActivity(view, 0).activityInfo.name);
            // The first link starts home, and each later one goes to the same running screen.
            if (a == null) a = home(view);
            else controller.newIntent(view); // the running home (singleTask) gets the next link
            Intent route = routed();
            // The routed intent carries only an action and a package, so the package manager
            // decides which screen it reaches.
            assertEquals(link[0], link[1], pm.resolveActivity(route, 0).activityInfo.name);
            if (link[0].contains("followId")) assertEquals("1003", route.getStringExtra("followId"));
        }
        // The second link scheme also resolves to home.
        Intent tabLink = new Intent(Intent.ACTION_VIEW, Uri.parse("clipsapp://app/mainTab?tabId=u38")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(HomeNewActivity.class.getName(), pm.resolveActivity(tabLink, 0).activityInfo.name);
        // another app's link that home sends out does not come back to it
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("clipsapp://clips.example/promo")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertTrue(pm.queryIntentActivities(other, 0).isEmpty());
    }

    @Test
    public void notificationPromptShowsOncePerInstallWhenNotificationsAreOff() {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are turned off on the shadow before home starts, which is what makes the
        // prompt appear.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        home();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.tv_accept).performClick();
        // Accepting opens the app's notification settings and closes the prompt.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(prompt.isShowing());
        // The app's next start asks no more.
        ShadowAlertDialog.reset();
        home();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backOnceShowsTheHintAndTwiceWithinTwoSecondsExits() throws Exception {
        HomeNewActivity a = home();
        // The first press only shows the hint.
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The window is measured by the wall clock.
        Thread.sleep(2100);
        ShadowToast.reset();
        a.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A third press inside the window finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
