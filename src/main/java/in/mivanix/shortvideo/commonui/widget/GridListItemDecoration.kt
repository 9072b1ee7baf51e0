/*
 * getItemOffsets finds a cell's column, span size and row, from the grid's span lookup when there
 * is one, and splits each gap between neighbouring cells. Every cell in a row then keeps the same
 * width while adjacent cells sum to one full gap.
 */
package `in`.mivanix.shortvideo.commonui.widget

import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

/**
 * Even gaps of spaceDp between the cells of a grid with spanCount columns (the grid layout
 * manager's own span count wins). With includeEdge the outer border gets the gap too. A row-wide
 * cell gets no side gaps.
 */
open class GridListItemDecoration(spaceDp: Float, private val spanCount: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Converted once with the system display metrics.
     */
    private val space = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp, Resources.getSystem().displayMetrics).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val layoutManager = parent.layoutManager
        var columns = spanCount
        // Without a grid layout manager every cell is assumed to span one column.
        var column = position % columns
        var spanSize = 1
        var rowIndex = position / columns
        if (layoutManager is GridLayoutManager) {
            columns = layoutManager.spanCount
            val lookup = layoutManager.spanSizeLookup
            column = lookup.getSpanIndex(position, columns)
            spanSize = lookup.getSpanSize(position)
            rowIndex = lookup.getSpanGroupIndex(position, columns)
        }
        if (spanSize >= columns) {
            outRect.set(0, 0, 0, 0)
            return
        }
        if (includeEdge) {
            // Example: gap 12 px, 3 columns: columns 0, 1, 2 get left/right 12/4, 8/8, 4/12; 4+8
            // makes each inner gap 12 and each cell gives up 16.
            outRect.left = space - column * space / columns
            outRect.right = (column + 1) * space / columns
            if (rowIndex == 0) outRect.top = space
            outRect.bottom = space
        } else {
            // Same 12 px and 3 columns without edges: 0/8, 4/4, 8/0, so inner gaps are 12 and the
            // outer sides are 0.
            outRect.left = column * space / columns
            outRect.right = space - (column + 1) * space / columns
            if (rowIndex > 0) outRect.top = space
        }
    }
}
