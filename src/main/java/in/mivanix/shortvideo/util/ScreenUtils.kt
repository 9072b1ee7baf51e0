package `in`.mivanix.shortvideo.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * Screen size and dp conversion from the display metrics, for callers without a Context.
 */
object ScreenUtils {
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    /**
     * Rounded to the nearest pixel: 10 dp at density 3 gives 30 px.
     */
    @JvmStatic
    fun dpToPxInt(dp: Int): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), Resources.getSystem().displayMetrics) + 0.5f).toInt()
}
