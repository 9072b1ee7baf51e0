package in.mivanix.shortvideo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.ui.activity.HomeNewActivity;
import in.mivanix.shortvideo.ui.activity.SplashActivity;

/**
 * The start as a user sees it, and the README's start command: the launcher activity under Robolectric against the
 * backend stand-in, splash then home, with a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

    @Test
    public void splashOpensHomeOnTheFeedWithTheFirstVideoPlaying() throws Exception {
        Screen.media();
        // The launcher activity, as the device's launcher starts it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
        Start.shot(splash, "1-splash");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        HomeNewActivity home = Robolectric.buildActivity(HomeNewActivity.class, next).setup().visible().get();
        Screen.until(() -> Screen.playing(home));
        assertTrue(Screen.playerOf(home).getKey().endsWith("m2010.mp4"));
        Start.shot(home, "2-home-feed");
    }
}
