/*
 * Measures a view before layout from its layout params and returns the measured height or width.
 */
package `in`.mivanix.shortvideo.util

import android.view.View
import android.view.ViewGroup

object ViewMeasureHelper {

    /**
     * The object itself, for callers that write ViewMeasureHelper.instance.
     */
    val instance: ViewMeasureHelper
        get() = this


    private fun measureView(view: View): View {
        var p = view.layoutParams
        if (p == null) {
            p = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // A fixed width such as 200 becomes an exact 200 spec. MATCH_PARENT and WRAP_CONTENT are
        // resolved against a parent spec of 0 with no padding.
        val width = ViewGroup.getChildMeasureSpec(0, 0, p.width)
        val height: Int
        val tempHeight = p.height
        // Only a positive height is exact, so 120 measures to 120, while WRAP_CONTENT or
        // MATCH_PARENT measures to the content height.
        height = if (tempHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.EXACTLY)
        } else {
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        }
        view.measure(width, height)
        return view
    }

    /*
    * @Description 获取View的Height
    **/
    fun measureHeight(view: View): Int {
        return measureView(view).measuredHeight
    }

    /*
     * @Description 获取View的Width
     **/
    fun measureWidth(view: View): Int {
        return measureView(view).measuredWidth
    }
}
