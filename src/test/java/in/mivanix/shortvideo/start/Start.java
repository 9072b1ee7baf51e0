package in.mivanix.shortvideo.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import in.mivanix.shortvideo.TestApp;


/** Screenshots of the start tests (playable media, the page's player and waiting are share.Screen's). */
final class Start {

    private Start() {
    }

    /** Saves a PNG of the activity's window in target/screens (or -Dscreens.dir). */
    static void shot(Activity activity, String name) throws Exception {
        TestApp.await(() -> true); // the frame that draws it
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
