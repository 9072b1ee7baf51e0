package in.mivanix.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.mivanix.shortvideo.network.MivanixHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAgainstTheServerSetting() {
        MivanixApplication app = (MivanixApplication) RuntimeEnvironment.getApplication();
        assertEquals(TestApp.backend.baseUrl(), MivanixHttpClient.Companion.getInstance().getApiEndPoint());
        assertTrue(app.getDatabasePath("acmevid.db").exists());
    }
}
