/*
 * Adds a 1 dp bottom offset under each list row except the last, with the dp value converted using
 * the system display metrics.
 */
package `in`.mivanix.shortvideo.commonui.widget

import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

/**
 * A 1 dp gap under every row of a vertical list except the last.
 */
class VerticalListItemDecoration : RecyclerView.ItemDecoration() {

    private val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With 5 items, positions 0 to 3 get the gap and 4 gets none; a view with NO_POSITION, or
        // a missing adapter (count 0), gets no gap.
        outRect.set(0, 0, 0, if (position != RecyclerView.NO_POSITION && position < count - 1) space else 0)
    }
}
