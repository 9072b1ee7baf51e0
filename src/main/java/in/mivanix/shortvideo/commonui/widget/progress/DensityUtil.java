/*
 * Converts dp values to whole pixels, caching the screen density statically once it has been read
 * as non-zero.
 */
package in.mivanix.shortvideo.commonui.widget.progress;

import android.content.Context;

class DensityUtil {
    private static float density;

    public static int dpToPx(float dp, Context context) {
        if (density == 0) density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
