package `in`.mivanix.shortvideo.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import `in`.mivanix.shortvideo.text.getScreenHeight

object DimenUtils {
    /**
     * The usable screen height of the context's display; the whole display without a context.
     */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.getScreenHeight() ?: Resources.getSystem().displayMetrics.heightPixels

    /**
     * 0 when the platform has no status bar height.
     */
    @JvmStatic
    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics) + 0.5f).toInt()
}
