/*
 * Checks under Robolectric what application start has set up. It covers the application singleton,
 * an HTTP client aimed at the test backend, the three LitePal tables in the app database, the
 * remote-config defaults and the login handler singleton.
 */
package in.mivanix.shortvideo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.mivanix.shortvideo.MivanixApplication;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.config.AppConfig;
import in.mivanix.shortvideo.network.MivanixHttpClient;
import in.mivanix.shortvideo.network.auth.LoginHandler;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAgainstTheServerSetting() {
        // The cast fails the test if the application Robolectric built from the manifest is not a
        // MivanixApplication.
        MivanixApplication app = (MivanixApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, MivanixApplication.getInstance());
        // the HTTP client points at the "Server Setting" api_host
        assertEquals(TestApp.backend.baseUrl(), MivanixHttpClient.Companion.getInstance().getApiEndPoint());
        // LitePal made the tables of assets/litepal.xml
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("acmevid.db").getPath(), null, 0);
        // Flag 0 opened the file read-write without create, so a missing database throws instead
        // of yielding an empty one. Each listed name can match one sqlite_master row, so any
        // missing table drops the count below 3.
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name in (?, ?, ?)",
                new String[]{"video", "uploadvideobean", "messagecountbean"})) {
            assertEquals(3, c.getCount());
        } finally {
            // Closing in finally keeps the handle from staying open when the count assertion
            // fails.
            db.close();
        }
        // remote-config defaults from R.xml.remote_config_defaults
        assertEquals("Watch this video", AppConfig.Companion.getInstance().getSystemShareText());
        assertTrue(AppConfig.Companion.getInstance().getH5BaseUrl().startsWith("https://web.example/"));
        assertNotNull(LoginHandler.getInstance());
    }
}
