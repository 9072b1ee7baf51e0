/*
 * Feeds push data to MyFirebaseMessagingService by calling onMessageReceived on a service built by
 * Robolectric, then checks what follows. It inspects notifications in the shadow
 * NotificationManager, counts in PushMessageManager, activities started when
 * NotificationClickListenerService handles a tap, read marks and push tokens in the backend Db,
 * and badge calls to content providers and broadcasts. The messageAlertType value picks the path:
 * here 2 only shows a notification, 1 only syncs counts, and 3 shows a notification as well.
 * Backend fields are read under the Db's own monitor.
 */
package in.mivanix.shortvideo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import in.mivanix.fcm.MyFirebaseInstanceIDService;
import in.mivanix.fcm.MyFirebaseMessagingService;
import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.badge.BadgeManager;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.network.response.bean.MessageCountBean;
import in.mivanix.shortvideo.service.NotificationClickListenerService;
import in.mivanix.shortvideo.web.WebActivity;
import server.Db;

/** Pushes, the jobs they start, the notification tap, the push-token jobs and the app-icon badge, for Asha (1001). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lists every notification posted through the app's NotificationManager, as Robolectric's
     * shadow recorded them.
     */
    static List<Notification> shown() {
        return Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void push(String userId, String alertType) {
        // Fills in message id 2 and the hot hashtag link as defaults, for tests that only vary the
        // user and the alert type.
        push(userId, alertType, "2", "togetuapp://recommend/hot_hashtag");
    }

    static void push(String userId, String alertType, String messageId, String clickAction) {
        // Builds a fresh service through create() and passes it a RemoteMessage whose data holds
        // user, message id, alert type, title, body, icon URL and click action as strings. The
        // icon URL points at the backend, whose image the first test expects as the large icon.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("userId", userId).addData("messageId", messageId).addData("messageAlertType", alertType)
                        .addData("title", "Community guidelines").addData("body", "Please read our community guidelines")
                        .addData("icon", TestApp.backend.baseUrl() + "media/cover/official-2.png")
                        .addData("clickAction", clickAction).build());
    }

    @Test
    public void aNotificationPushShowsTitleBodyAndIcon() {
        TestLogin.asUser(TestLogin.ASHA);
        push("1001", "2");
        TestApp.await(() -> shown().size() == 1);
        Notification n = shown().get(0);
        assertEquals("Community guidelines", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Please read our community guidelines", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        assertEquals(0, PushMessageManager.INSTANCE.getTotalMessageCount()); // type 2 syncs nothing
    }

    @Test
    public void syncOnlyPushesBothAndPushesForOthers() {
        TestLogin.asUser(TestLogin.ASHA);
        push("1002", "3"); // another user's push is dropped
        push("1001", "1");
        TestApp.await(() -> PushMessageManager.INSTANCE.getTotalMessageCount() == 3); // the three seeded official messages
        // Neither the push for user 1002 nor the sync-only push posted anything, so the count is
        // still 0 here.
        assertEquals(0, shown().size());
        push("1001", "3");
        TestApp.await(() -> shown().size() == 1);
    }

    @Test
    public void theSyncJobAddsServerCountsToStoredOnesAndTellsHome() {
        TestLogin.asUser(TestLogin.ASHA);
        // A locally saved count of 2 official messages. The sync adds the backend's 3, so the
        // stored value must become 5.
        MessageCountBean stored = new MessageCountBean();
        stored.setOfficialNum(2L);
        stored.save();
        // A one-element array lets the receiver set a flag the await lambda can read, since
        // captured locals must stay effectively final.
        boolean[] told = new boolean[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { told[0] = true; }
        }, new IntentFilter(PushMessageManager.INSTANCE.getActionNewMessage()));
        // The wait ends on the local broadcast, so the counts below are read only after the job
        // has told its listeners.
        PushMessageManager.INSTANCE.scheduleMessageSync();
        TestApp.await(() -> told[0]);
        assertEquals(5L, (long) PushMessageManager.INSTANCE.getLastMessageCount().getOfficialNum());
        assertTrue(PushMessageManager.INSTANCE.hasNewMessageTip());
    }

    @Test
    public void tappingTheNotificationMarksItReadAndOpensItsLink() {
        TestLogin.asUser(TestLogin.ASHA);
        // Builds a tap intent carrying the click action and message id 1, which the service should
        // mark as read for the signed-in user.
        Intent tap = new Intent(app(), NotificationClickListenerService.class).putExtra("action", "togetuapp://recommend/hot_hashtag").putExtra("messageId", "1");
        Robolectric.buildService(NotificationClickListenerService.class, tap).create().startCommand(0, 1);
        // getNextStartedActivity takes the start out of the application's queue, so each tap's
        // activity is checked right after that tap.
        assertEquals("in.mivanix.shortvideo.ui.activity.HotHashTagActivity",
                Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        Db db = TestApp.backend.db();
        // The read mark is polled under the Db lock instead of asserted once.
        TestApp.await(() -> { synchronized (db) { return db.officialReadSet(1001).contains(1L); } });
        // A click action pointing at the backend's web page, with no message id, leads to
        // WebActivity instead of a native screen.
        tap = new Intent(app(), NotificationClickListenerService.class).putExtra("action", TestApp.backend.baseUrl() + "pages/guidelines.html");
        Robolectric.buildService(NotificationClickListenerService.class, tap).create().startCommand(0, 2);
        Intent web = Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, so the
        // intent must carry it.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void eachNotificationOpensItsOwnTargetAndMarksItsOwnMessageRead() {
        TestLogin.asUser(TestLogin.ASHA);
        // Two pushes with different ids and targets: id 1 goes to the hashtag link and id 3 to the
        // web page.
        push("1001", "3", "1", "togetuapp://recommend/hot_hashtag");
        TestApp.await(() -> shown().size() == 1);
        push("1001", "3", "3", TestApp.backend.baseUrl() + "pages/guidelines.html");
        TestApp.await(() -> shown().size() == 2);
        List<String> opened = new ArrayList<>();
        Db db = TestApp.backend.db();
        for (Notification n : shown()) { // the user taps each, one after the other
            // The saved intent inside each notification's PendingIntent is what a real tap
            // delivers. This checks that each notification keeps its own extras and not those of
            // the last push.
            Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
            Robolectric.buildService(NotificationClickListenerService.class, tap).create().startCommand(0, 1);
            String screen = Shadows.shadowOf(app()).getNextStartedActivity().getComponent().getShortClassName();
            opened.add(screen);
            // Maps the opened screen back to its message: the hashtag screen means id 1, and any
            // other screen means id 3.
            long read = screen.contains("HotHashTag") ? 1L : 3L;
            TestApp.await(() -> { synchronized (db) { return db.officialReadSet(1001).contains(read); } });
        }
        // Sorting makes the check independent of the order in which shown() returns the two
        // notifications.
        java.util.Collections.sort(opened);
        assertEquals("[.ui.activity.HotHashTagActivity, .web.WebActivity]", opened.toString());
    }

    /**
     * Counts backend token records that match both user id and token, under the Db lock. An empty
     * user id matches records stored without a user.
     */
    static int reports(String userId, String token) {
        Db db = TestApp.backend.db();
        synchronized (db) {
            int n = 0;
            for (Db.PushToken t : db.pushTokens) if (userId.equals(t.userId) && token.equals(t.pushToken)) n++;
            return n;
        }
    }

    @Test
    public void tokenJobsReportTheTokenOnceAndAChangedOneAgain() {
        TestLogin.asUser(TestLogin.ASHA);
        String token = FirebaseInstanceId.getInstance().getToken();
        // Signing in leads to two reports of the current token: one with user id 1001 and one with
        // an empty user id.
        TestApp.await(() -> reports("1001", token) == 1 && reports("", token) == 1);
        new MyFirebaseInstanceIDService().onTokenRefresh(); // the same token is stored: nothing new is sent
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // Deleting the instance id makes getToken return a different token, which the next refresh
        // must report again.
        String changed = FirebaseInstanceId.getInstance().getToken();
        new MyFirebaseInstanceIDService().onTokenRefresh();
        TestApp.await(() -> reports("1001", changed) == 1 && reports("", changed) == 1);
        // The first token still has exactly one record, so the refresh with the unchanged token
        // added no duplicate.
        assertEquals(1, reports("1001", token));
    }

    /** Records what launchers' badge providers are asked. */
    public static class Launcher extends ContentProvider {
        /**
         * Shared by every instance, because the same class is installed under three authorities.
         * The badge test clears it before use.
         */
        static final List<String> calls = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // Records the method name followed by the count, taken from badgenumber when that key
            // is present and otherwise from app_badge_count. Bundle.getInt gives 0 for an absent
            // key. For example, change_badge with badgenumber 3 is recorded as change_badge3.
            calls.add(method + (extras.containsKey("badgenumber") ? extras.getInt("badgenumber") : extras.getInt("app_badge_count")));
            return null;
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Insert-based badge updates are recorded as the URI authority followed by badgecount, for
         * example com.sec.badge3.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { calls.add(uri.getAuthority() + v.getAsInteger("badgecount")); return uri; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theAppIconBadgeIsSetOnEachLauncher() {
        Launcher.calls.clear();
        // Each authority gets its own provider instance, and all of them write to the same static
        // list.
        Robolectric.setupContentProvider(Launcher.class, "com.huawei.android.launcher.settings");
        Robolectric.setupContentProvider(Launcher.class, "com.android.badge");
        Robolectric.setupContentProvider(Launcher.class, "com.sec.badge");
        for (String maker : new String[] {"HUAWEI", "OPPO", "samsung", "vivo", "Xiaomi", "LGE"}) {
            // Build.MANUFACTURER is a static final field, so reflection sets it before each call
            // and each updateBadge call sees a different manufacturer value.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
            BadgeManager.INSTANCE.updateBadge(app(), 3, new Notification());
        }
        // Exactly three provider calls, in loop order. Any other manufacturer value reaching a
        // provider would lengthen this list.
        assertEquals("[change_badge3, setAppBadgeCount3, com.sec.badge3]", Launcher.calls.toString());
        Intent vivo = null, lg = null;
        // The other badge paths are checked through the broadcasts the app sent. If an action was
        // never sent, its variable stays null and getIntExtra below throws.
        for (Intent i : Shadows.shadowOf(app()).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(i.getAction())) vivo = i;
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) lg = i;
        }
        assertEquals(3, vivo.getIntExtra("notificationNum", 0));
        assertEquals(3, lg.getIntExtra("badge_count", 0));
    }
}
