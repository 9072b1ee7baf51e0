/*
 * Opens SettingActivity through its launcher helper and checks the rows: version label and cache
 * clearing, the about and feedback pages, the phone row's bind and change paths, and logout. The
 * static helpers open, next and tap are shared with the language and profile editor tests, which
 * reach their screens through these rows. When a row only shows a dialog until confirmed, tap
 * returns null and the dialog is answered directly.
 */
package in.mivanix.shortvideo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.widget.settings.SettingItemView;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.SettingActivity;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.ui.LoginActivity;
import in.mivanix.shortvideo.web.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** SettingActivity as the MY tab's settings button starts it. */
    static Activity open() {
        // The activity is built from the intent that Screen.started captures from the launcher
        // helper.
        Intent intent = in.mivanix.shortvideo.share.Screen.started(host -> SettingActivity.Launcher.start(host, "u28"));
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Takes, and removes, the next activity start recorded at application level. Returns null when
     * none is left.
     */
    static Intent next() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent tap(Activity a, int id) {
        while (next() != null) ;
        a.findViewById(id).performClick();
        TestApp.await(() -> true);
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        // A start recorded on the activity is preferred, and one made through the application
        // context is the fallback. Null means the click started nothing.
        return i != null ? i : next();
    }

    static String url(Intent i) {
        // Without a url extra, falls back to the text of all extras, so an assertion message shows
        // what was actually sent.
        return i.getStringExtra("url") != null ? i.getStringExtra("url") : String.valueOf(i.getExtras());
    }

    @Test
    public void showsVersionAndClearsCache() throws Exception {
        // Writing 5000 bytes to the cache directory makes the computed cache size non-zero before
        // the activity opens.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[5000]);
        }
        Activity a = open();
        assertEquals("Version 1.0",
                ((TextView) a.findViewById(R.id.settings_bottom_version_info)).getText().toString());
        SettingItemView cache = a.findViewById(R.id.settings_clear_cache);
        // The size subtitle is filled in later, so the wait holds until it has a non-zero value.
        TestApp.await(() -> cache.getSubTitle() != null && !cache.getSubTitle().isEmpty() && !"0 B".equals(cache.getSubTitle()));
        cache.performClick();
        TestApp.await(() -> "0 B".equals(cache.getSubTitle()));
        assertFalse(junk.exists());
        TestApp.await(() -> "Cache cleared".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutOpensItsPageAndFeedbackAsksForLoginFirst() {
        Activity a = open();
        Intent about = tap(a, R.id.settings_about_us);
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // The about page URL carries the app version, matching the 1.0 in the version label.
        assertTrue(url(about), url(about).startsWith("https://web.example/webapp/pages/about_new/index.html?v=1.0"));

        // Signed out, feedback leads to login. After signing in, the same open activity goes
        // straight to the feedback page with the user id.
        Intent login = tap(a, R.id.settings_feedback);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        TestLogin.asUser(TestLogin.ASHA);
        Intent feedback = tap(a, R.id.settings_feedback);
        assertEquals(WebActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("https://web.example/webapp/pages/feedback_new/index.html?userid=1001&from=lite", url(feedback));
    }

    @Test
    public void phoneRowBindsWhenLoggedOutAndChangesAfterConfirm() {
        Activity a = open();
        Intent bind = tap(a, R.id.settings_phone);
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bind_mobile", bind.getStringExtra("fromPage"));

        TestLogin.asUser(TestLogin.ASHA);
        Activity b = open();
        assertEquals("9876543210", ((SettingItemView) b.findViewById(R.id.settings_phone)).getSubTitle());
        // Signed in, tapping the phone row starts nothing at first. It shows a dialog whose
        // confirm button leads to the change path instead.
        assertEquals(null, tap(b, R.id.settings_phone));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> true);
        Intent change = next();
        assertEquals(LoginActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("change_mobile", change.getStringExtra("fromPage"));
        assertEquals(1, change.getIntExtra("type", 0));
    }

    @Test
    public void logoutAsksThenLogsOutAndRestartsHome() {
        TestLogin.asUser(TestLogin.ASHA);
        Activity a = open();
        // Logout also asks first: no activity starts and the user stays signed in until the dialog
        // is confirmed.
        assertEquals(null, tap(a, R.id.settings_logout));
        assertTrue(LoginManager.getInstance().isLoggedIn());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> !LoginManager.getInstance().isLoggedIn());
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Intent home = next();
        // After logout the home screen is started anew and settings finishes.
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
