package `in`.mivanix.shortvideo.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * For full-screen activities, where the window does not shrink for the soft keyboard: the content
 * is made as tall as the part of the window the keyboard leaves visible, and back to full height
 * when the keyboard goes.
 */
class SoftKeyboardResizer private constructor(activity: Activity) {
    private val content: View? = (activity.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        content?.viewTreeObserver?.addOnGlobalLayoutListener { resizeIfNeeded() }
    }

    private fun resizeIfNeeded() {
        val child = content ?: return
        val frame = Rect()
        child.getWindowVisibleDisplayFrame(frame)
        val usableHeight = frame.bottom - frame.top
        if (usableHeight == usableHeightPrevious) return
        val fullHeight = child.rootView.height
        val params = child.layoutParams ?: return
        params.height = if (fullHeight - usableHeight > fullHeight / 4) usableHeight else fullHeight
        child.requestLayout()
        usableHeightPrevious = usableHeight
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            SoftKeyboardResizer(activity)
        }
    }
}
