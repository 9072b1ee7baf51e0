package in.mivanix.shortvideo.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.share.Screen;
import in.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer;

/** Shared steps of the start tests: playable media, the feed page's player, screenshots (waiting is share.Screen's). */
final class Start {

    private Start() {
    }

    /** Every stand-in video is a 15 s clip that prepares at once (the fake MediaPlayer plays any url). */
    static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(15_000, 0));
    }

    /** The player of the feed page on screen, or null. */
    static MivanixPlayer player(Activity a) {
        View page = Screen.page(a);
        return page == null ? null : page.findViewById(R.id.video_player);
    }

    /** The feed page on screen plays (state 2). */
    static boolean playing(Activity a) {
        MivanixPlayer p = player(a);
        return p != null && p.getCurrentState() == 2;
    }

    /** Saves a PNG of the activity's window in target/screens (or -Dscreens.dir). */
    static void shot(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
