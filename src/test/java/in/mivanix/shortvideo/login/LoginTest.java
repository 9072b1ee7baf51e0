/*
 * Drives the login screen under Robolectric against the test backend. Each test starts
 * LoginActivity either as the app does or with the extras a settings page passes, fills in views
 * and clicks. It then waits with TestApp.await for the asynchronous work before checking the
 * statuses the listener got, the local broadcasts, the stored account and the backend's records.
 * The lists of statuses, broadcasts and thread flags are per-instance, so each test starts with
 * them empty. A phone login needs the helpers in this order: login, phoneScreen, sendCode,
 * enterCode.
 */
package in.mivanix.shortvideo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.network.response.bean.MessageCountBean;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.SettingActivity;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.login2.LoginStatusListener;
import in.mivanix.shortvideo.user.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * These are the status numbers the tests expect, both from a login listener and in the
     * login_status broadcast extra. 1 means success, 4 a screen left without logging in, 5 a
     * logout; no other value is checked.
     */
    static final int SUCCESS = 1, CANCEL = 4, LOGOUT = 5;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds each value a test's listener received, in arrival order. Tests compare the whole list,
     * so a second report of the same status fails them.
     */
    final List<Integer> statuses = new ArrayList<>();
    /**
     * Holds the login_status extras of the recorded broadcasts; 0 would mean an intent came
     * without the extra.
     */
    final List<Integer> broadcasts = new ArrayList<>();
    /**
     * Gets one entry per listener call, true when the call ran on the main looper, parallel to
     * statuses.
     */
    final List<Boolean> onMainThread = new ArrayList<>();

    @Before
    public void loggedOut() {
        // The receiver sits on the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager with action mivanix.android.user.login are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Falls back to 0 when the intent carries no login_status extra.
                broadcasts.add(intent.getIntExtra("login_status", 0));
            }
        }, new IntentFilter("mivanix.android.user.login"));
    }

    /** Asks for a login as the app does (LoginManager.login) and opens the screen it starts. */
    ActivityController<LoginActivity> login() {
        // Under Robolectric starting an activity only records the intent, so the screen is built
        // below by hand from the intent this call queued.
        LoginManager.login(app, status -> {
            statuses.add(status);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        });
        // getNextStartedActivity takes the intent off the application's queue, so a later call
        // only sees activities started after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the views exist when this
        // returns.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup();
    }

    /** The phone screen, after the number is entered and the stand-in sent its code. */
    static Button sendCode(Activity a, String mobile) {
        EditText phone = a.findViewById(R.id.et_mobile_number);
        Button next = a.findViewById(R.id.btn_login_next);
        phone.setText(mobile);
        // The number given must be one the screen accepts, or this fails before any request is
        // made.
        assertTrue(next.isEnabled());
        next.performClick();
        TestApp.await(() -> a.findViewById(R.id.layout_verification_code).getVisibility() == View.VISIBLE);
        // Right after the code is sent the button is disabled. The same Button is returned so
        // enterCode clicks it again.
        assertFalse(next.isEnabled());
        return next;
    }

    /**
     * Sets the code and clicks without waiting, so each caller awaits its own outcome (finishing,
     * a toast or a status).
     */
    static void enterCode(Activity a, Button next, String code) {
        ((EditText) a.findViewById(R.id.et_verification_code)).setText(code);
        next.performClick();
    }

    /**
     * Opens phone entry from the choice of login methods. The number field is waited for because
     * it may only appear after the click is handled.
     */
    Activity phoneScreen(ActivityController<LoginActivity> c) {
        c.get().findViewById(R.id.tv_login_mobile).performClick();
        TestApp.await(() -> c.get().findViewById(R.id.et_mobile_number) != null);
        return c.get();
    }

    @Test
    public void logInByPhone() {
        ActivityController<LoginActivity> c = login();
        Activity a = phoneScreen(c);
        Button next = a.findViewById(R.id.btn_login_next);
        EditText phone = a.findViewById(R.id.et_mobile_number);
        // Five digits keep the button disabled, and so does the full number 5876543210, which also
        // brings up the tips container.
        phone.setText("98765");
        assertFalse(next.isEnabled());
        phone.setText("5876543210");
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_pop_tips_container).getVisibility());

        next = sendCode(a, TestLogin.ASHA);
        // The code comes from the backend's database, where the send request stored it for this
        // number.
        enterCode(a, next, TestApp.backend.db().smsCode(TestLogin.ASHA));
        // The screen finishing marks a completed login. Destroying it afterwards must not add a
        // cancel, which the single-SUCCESS check below proves.
        TestApp.await(a::isFinishing);
        c.pause().stop().destroy();

        assertEquals(Arrays.asList(SUCCESS), statuses);
        // The broadcast can land after the listener call, so it is awaited before the exact list
        // is compared.
        TestApp.await(() -> broadcasts.contains(SUCCESS));
        assertEquals(Arrays.asList(SUCCESS), broadcasts);
        String token = LoginManager.getInstance().getToken();
        // The token LoginManager kept must map to seeded user 1001 in the backend's session table,
        // so the client holds the token the server issued.
        assertEquals(Long.valueOf(1001), TestApp.backend.db().userIdForToken(token));
        // loadAccount reads the persisted copy, whose tid and stoken must match the server's user
        // id and token.
        Account stored = AccountSession.getInstance().loadAccount();
        assertEquals(1001L, (long) stored.getTid());
        assertEquals(token, stored.getStoken());
        assertEquals("Asha Rao", AccountSession.getInstance().getNickname());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStays() {
        ActivityController<LoginActivity> c = login();
        Activity a = phoneScreen(c);
        Button next = sendCode(a, TestLogin.ASHA);
        String code = TestApp.backend.db().smsCode(TestLogin.ASHA);
        // Makes a wrong code of the same length by changing only the first digit. A leading 1
        // becomes 2 and anything else becomes 1, e.g. 4821 becomes 1821 and 1234 becomes 2234.
        enterCode(a, next, code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));
        // The toast text comes from the server's error reply, so the test waits for it instead of
        // a fixed delay.
        TestApp.await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        // leaving the screen now reports a cancel
        c.pause().stop().destroy();
        // No SUCCESS was reported, so destroying the still-open screen yields exactly one CANCEL.
        assertEquals(Arrays.asList(CANCEL), statuses);
    }

    @Test
    public void logInWithGoogleFromTheProvidersAnswer() throws Exception {
        ActivityController<LoginActivity> c = login();
        c.get().findViewById(R.id.tv_login_google).performClick();
        // An already-true condition is awaited as a settling step after the click, before the
        // sign-in result is fed back.
        TestApp.await(() -> true);
        // what the Google sign-in screen hands back for request 291
        GoogleSignInAccount answer = GoogleSignInAccount.zaa("{\"id\":\"g-4711\",\"tokenId\":\"google-id-token\","
                + "\"displayName\":\"Gita Nair\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"x\"}");
        // The result goes straight to the activity, skipping the real sign-in screen. The test
        // passes only if the activity takes up a result with request code 291 carrying the account
        // under the googleSignInAccount extra.
        shadowOf(c.get()).callOnActivityResult(291, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", answer));
        TestApp.await(c.get()::isFinishing);
        TestApp.await(() -> broadcasts.contains(SUCCESS));
        Account me = AccountSession.getInstance().getAccount();
        assertEquals("Gita Nair", me.getNick());
        // The backend must record the account id g-4711 as googleId on the user the login created
        // or found.
        assertEquals("g-4711", TestApp.backend.db().user(me.getTid()).googleId);
        // The session token must belong to the same user as the in-memory account.
        assertEquals(me.getTid(), TestApp.backend.db().userIdForToken(LoginManager.getInstance().getToken()));
    }

    @Test
    public void logInWithFacebookFromTheProvidersAnswer() throws Exception {
        // the platform creates the SDK's init provider at process start
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "in.mivanix.shortvideo.FacebookInitProvider");
        ActivityController<LoginActivity> c = login();
        c.get().findViewById(R.id.tv_login_fb).performClick();
        // The SDK activity is only checked as requested and never run, so its outcome is played
        // below through the handler's listener.
        assertEquals("com.facebook.FacebookActivity", shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // what the SDK's profile request hands the app's handler, as FacebookLogin reads it
        Object helper = field(c.get().getSupportFragmentManager().getFragments().get(0), "facebookHelper");
        // The helper and its listener are read by reflection from the first fragment, so renaming
        // facebookHelper or listener, or a change in fragment order, breaks this test. The profile
        // carries the provider id in rid and the access token in token.
        Account profile = new Account();
        profile.setRid("fb-4242");
        profile.setToken("facebook-access-token");
        profile.setNick("Kiran Das");
        profile.setSex("f");
        ((in.mivanix.shortvideo.user.login.FacebookLogin.FacebookLoginListener) field(helper, "listener")).onSuccess(profile);
        // onSuccess enters the app's login path with this profile. The screen finishing and a
        // SUCCESS broadcast show the path completed.
        TestApp.await(c.get()::isFinishing);
        TestApp.await(() -> broadcasts.contains(SUCCESS));
        Account me = AccountSession.getInstance().getAccount();
        assertEquals("Kiran Das", me.getNick());
        // The id passed in rid is what the backend records as facebookId.
        assertEquals("fb-4242", TestApp.backend.db().user(me.getTid()).facebookId);
    }

    /**
     * getDeclaredField only looks at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException. setAccessible lifts private access before the read.
     */
    static Object field(Object o, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void bindAndChangePhoneFromSettings() {
        // Starts logged in. The mobile is then cleared in the account handed to AccountSession, so
        // settings sees a phone that is not yet bound.
        Account me = TestLogin.asUser("7000000001");
        me.setMobile(null); // an account without a phone, as a Google or Facebook login leaves it
        AccountSession.getInstance().setAccount(me);
        bindFromSettings("8000000002");
        // The bound number must reach both the backend's user row and the persisted account.
        assertEquals("8000000002", TestApp.backend.db().user(me.getTid()).mobile);
        assertEquals("8000000002", AccountSession.getInstance().loadAccount().getMobile());
        // change: SettingActivity starts the same screen after its confirm dialog
        Activity a = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("fromPage", "change_mobile").putExtra("type", 1)).setup().get();
        // With type 1 and fromPage change_mobile the screen opens straight on the number field, so
        // no phoneScreen click is made.
        TestApp.await(() -> a.findViewById(R.id.et_mobile_number) != null);
        enterCode(a, sendCode(a, "9000000003"), TestApp.backend.db().smsCode("9000000003"));
        TestApp.await(a::isFinishing);
        assertEquals("9000000003", TestApp.backend.db().user(me.getTid()).mobile);
        assertEquals("9000000003", AccountSession.getInstance().getAccount().getMobile());
        // Changing the number must leave the session logged in.
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    /**
     * The LoginActivity is built from the very intent SettingActivity started, so its extras pick
     * the bind flow. Settings is torn down only after the bind screen finishes.
     */
    void bindFromSettings(String mobile) {
        ActivityController<SettingActivity> sc = Robolectric.buildActivity(SettingActivity.class).setup();
        sc.get().findViewById(R.id.settings_phone).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("bind_mobile", intent.getStringExtra("fromPage"));
        Activity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        TestApp.await(() -> a.findViewById(R.id.et_mobile_number) != null);
        Button next = sendCode(a, mobile);
        enterCode(a, next, TestApp.backend.db().smsCode(mobile));
        TestApp.await(a::isFinishing);
        sc.pause().stop().destroy();
    }

    @Test
    public void endedSessionLogsOutOnTheMainThreadAndAsksForLogin() {
        // Logs in first; clearing the sessions below leaves the stored token with no session on
        // the backend.
        TestLogin.asUser(TestLogin.ASHA);
        LoginStatusListener listener = status -> {
            statuses.add(status);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        };
        LoginManager.getInstance().addListener(listener);
        // The clear runs while holding the Db object's lock, as MessageTest also does when it
        // changes the backend's collections.
        synchronized (TestApp.backend.db()) {
            TestApp.backend.db().sessions.clear();
        }
        // A bind request (type 1) has to use the now-ended session, and that request is what leads
        // to the logout.
        Intent bind = new Intent(app, LoginActivity.class).putExtra("type", 1);
        Activity a = Robolectric.buildActivity(LoginActivity.class, bind).setup().get();
        Button next = sendCode(a, "8000000002");
        enterCode(a, next, TestApp.backend.db().smsCode("8000000002"));
        // The single true entry then shows the listener ran once, and on the main looper, even
        // though the logout followed a request.
        TestApp.await(() -> statuses.contains(LOGOUT));
        assertEquals(Arrays.asList(true), onMainThread);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(AccountSession.getInstance().getAccount());
        // The logout asks for a new login, and the LoginActivity it started is taken here from the
        // application's queue.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The listener is removed before loginCancel so that cancel is not added to statuses after
        // the checks.
        LoginManager.getInstance().removeListener(listener);
        // the login screen it opened is closed again (the logout asked for a new login; it would block the next one)
        LoginManager.getInstance().loginCancel();
    }

    @Test
    public void logOutFromSettings() {
        TestLogin.asUser(TestLogin.ASHA);
        // The token is read before logout because afterwards LoginManager's copy must be empty.
        String token = LoginManager.getInstance().getToken();
        // Seeds an unread count of 3 likes so the test can show logout resets the total to 0.
        MessageCountBean counts = new MessageCountBean();
        counts.setLikeNum(3L);
        PushMessageManager.INSTANCE.accumulateMessageCount(counts);
        assertEquals(3L, PushMessageManager.INSTANCE.getTotalMessageCount());

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        // Confirms the logout dialog. Local state is only checked once the backend no longer knows
        // the token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> TestApp.backend.db().userIdForToken(token) == null);

        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertNull(AccountSession.getInstance().loadAccount());
        assertNull(AccountSession.getInstance().getAccount());
        assertEquals(0L, PushMessageManager.INSTANCE.getTotalMessageCount());
        // After logout, settings starts HomeNewActivity and finishes itself.
        assertEquals(HomeNewActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }
}
