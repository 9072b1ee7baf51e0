/*
 * Lets a nested horizontal list keep a horizontal drag away from an enclosing scrolling parent. It
 * records the down position, and any move whose horizontal distance exceeds the system touch slop
 * tells the parent not to intercept. Up or cancel lifts that request again, while the view's own
 * intercept result is still decided by RecyclerView.
 */
package `in`.mivanix.shortvideo.commonui.widget.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class HorizontalRecyclerView : RecyclerView {

    private var downX: Float = 0.toFloat()
    /**
     * Scaled touch slop in pixels, read from ViewConfiguration by every constructor.
     */
    private var touchSlop: Int? = 0

    constructor(context: Context) : super(context) {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> downX = ev.x
            MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> {
                // once the horizontal drag passes the touch slop, keep the parent from taking the gesture
                val scrollX: Float = Math.abs(ev.x - downX)
                val i = touchSlop ?: 0
                // Only horizontal travel is compared, never vertical. For example, with a slop of
                // 24 px, a down at x=100 and a move to x=130 give 30 > 24, so the parent is
                // blocked until up or cancel.
                if (scrollX > i) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.onInterceptTouchEvent(ev)
    }
}
