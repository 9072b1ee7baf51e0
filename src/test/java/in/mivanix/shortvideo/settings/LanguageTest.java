/*
 * Picks a language in SwitchLanguageActivity, reached from the settings row, and confirms it. It
 * then resets the application's resources to en-US to act like a fresh process start. Finally it
 * checks that a newly opened SettingActivity still shows its title in the picked language, and
 * that picking English brings back the English title after the same reset.
 */
package in.mivanix.shortvideo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.SwitchLanguageActivity;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /**
     * The row argument is the layout id of the language to pick. Confirming must start
     * HomeNewActivity and leave the language screen finishing.
     */
    static void pick(int row) {
        Activity settings = SettingTest.open();
        Intent intent = SettingTest.tap(settings, R.id.settings_languages);
        assertEquals(SwitchLanguageActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(SwitchLanguageActivity.class, intent).setup().get();
        a.findViewById(row).performClick();
        a.findViewById(R.id.tv_trans_toolbar_right).performClick();
        Intent home = SettingTest.next();
        assertEquals(HomeNewActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** A new start of the process: the device's own language again before the app applies its choice. */
    static void deviceLanguageAgain() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration conf = res.getConfiguration();
        // Changes the configuration's locale in place and applies it with updateConfiguration, so
        // string lookups use en-US until the app applies its stored choice again.
        conf.setLocale(new Locale("en", "US"));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    static String title() {
        // Opens a new SettingActivity on each call, so the title reflects the language applied
        // when that activity is created.
        return ((TextView) SettingTest.open().findViewById(R.id.tv_toolbar_center_title)).getText().toString();
    }

    @Test
    public void hindiHoldsAfterRestartAndEnglishComesBack() {
        pick(R.id.layout_language_india);
        assertEquals("सेटिंग्स", RuntimeEnvironment.getApplication().getString(R.string.mivanix_settings));
        // Hindi is already active in the application's strings, and the reset below tests whether
        // the choice survives it.
        deviceLanguageAgain();
        assertEquals("सेटिंग्स", title());

        pick(R.id.layout_language_eng);
        deviceLanguageAgain();
        assertEquals("Settings", title());
    }
}
