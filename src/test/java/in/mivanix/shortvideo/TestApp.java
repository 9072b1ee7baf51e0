package in.mivanix.shortvideo;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The app itself, pointed at the backend stand-in (stubs/server) through the "Server Setting" preference
 * before it starts. One server serves all tests of a run; each test starts from the seed data again.
 */
public class TestApp extends MivanixApplication {

    public static StubServer backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) backend = StubServer.start(0);
            else backend.reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A device always has an Android ID; Robolectric's settings start without one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        getSharedPreferences("mivanix", MODE_PRIVATE).edit().putString("api_host", backend.baseUrl()).commit();
        super.onCreate();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), or fails after 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
