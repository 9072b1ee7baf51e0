package in.mivanix.shortvideo;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.concurrent.Callable;

import server.StubServer;

/**
 * The app itself, pointed at the backend stand-in (stubs/server) through the "Server Setting" preference
 * before it starts. Each test starts a server of its own on the seed data, so a request that an earlier test
 * left on its way goes to that test's stopped server, not into this test's data.
 */
public class TestApp extends MivanixApplication {

    public static StubServer backend;

    @Override
    public void onCreate() {
        try {
            if (backend != null) backend.stop();
            backend = StubServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A device always has an Android ID; Robolectric's settings start without one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (!getSharedPreferences("mivanix", MODE_PRIVATE).contains("api_host")) { // a saved Server Setting holds on the next start
            getSharedPreferences("mivanix", MODE_PRIVATE).edit().putString("api_host", backend.baseUrl()).commit();
        }
        // A process creates its application once; tests create one per test in the same class loader.
        com.squareup.leakcanary.internal.LeakCanaryInternals.installedRefWatcher = null;
        try { // the HTTP client is built once per process; a start here begins from a client never built
            Object client = in.mivanix.shortvideo.network.MivanixHttpClient.Companion.getInstance();
            for (String name : new String[] {"clientBuilder", "retrofitBuilder"}) {
                java.lang.reflect.Field f = client.getClass().getDeclaredField(name);
                f.setAccessible(true);
                f.set(client, null);
            }
            // nor do screens of an earlier test still hear this one's local broadcasts and events
            Object[] buses = {android.support.v4.content.LocalBroadcastManager.getInstance(this), org.greenrobot.eventbus.EventBus.getDefault()};
            for (Object bus : buses) {
                for (String name : new String[] {"mReceivers", "mActions", "subscriptionsByEventType", "typesBySubscriber"}) {
                    try {
                        java.lang.reflect.Field f = bus.getClass().getDeclaredField(name);
                        f.setAccessible(true);
                        ((java.util.Map<?, ?>) f.get(bus)).clear();
                    } catch (NoSuchFieldException e) {
                        // the other bus's field
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Frames come as the clock passes them, as on a device: a looping animation does not move the clock on.
        ShadowChoreographer.setPaused(true);
        super.onCreate();
        // The app's singletons live once per process; here they outlive a test. Give them this test's application
        // and start every test logged out.
        for (Object singleton : new Object[] {in.mivanix.shortvideo.app.AppInfo.getInstance(), in.mivanix.fcm.PushMessageManager.INSTANCE}) {
            try {
                java.lang.reflect.Field f = singleton.getClass().getDeclaredField("application");
                f.setAccessible(true);
                f.set(singleton, this);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        in.mivanix.shortvideo.user.login2.LoginManager.getInstance().logout();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads), or fails after 30 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (true) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
                if (condition.call()) {
                    Shadows.shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay()); // the frame that shows it
                    return;
                }
                if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
