/*
 * Helpers shared by the wrapping adapters. One puts a new span lookup in front of a grid's
 * existing lookup; the other marks a staggered-grid row as full width. Each wrapper decides the
 * span of its own extra rows and defers all other positions to the lookup that was there before.
 * Wrappers nested inside each other therefore stack their lookups.
 */
package in.mivanix.shortvideo.commonui.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class RecyclerViewUtils {

    /**
     * 为 GridLayoutManager 设置由 spanSizeProvider 决定的 SpanSizeLookup
     * @param adapter
     * @param recyclerView
     * @param spanSizeProvider
     */
    public static void attachSpanSizeLookup(RecyclerView.Adapter adapter,
                                            RecyclerView recyclerView,
                                            SpanSizeProvider spanSizeProvider) {
        if (adapter == null || recyclerView == null || spanSizeProvider == null) {
            return;
        }
        // The wrapped adapter is attached first, so a lookup it installs is already on the grid
        // and becomes previousLookup for this one.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            // Captured once here, so a lookup set on the manager later does not change what this
            // chain defers to.
            final GridLayoutManager.SpanSizeLookup previousLookup = gridLayoutManager.getSpanSizeLookup();

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return spanSizeProvider.resolveSpanSize(gridLayoutManager, previousLookup, position);
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    /**
     * 自动设置 StaggeredGridLayoutManager 的全宽布局
     * @param holder
     */
    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid layout params carry a full-span flag; holders of other layouts are
        // left as they are.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(true);
        }
    }
    /**
     * Returns the number of columns for one position; previousLookup is the lookup the grid had
     * before the new one was set.
     */
    public interface SpanSizeProvider {
        /**
         *
         * @param gridLayoutManager
         * @param previousLookup    原有 SpanSizeLookup
         * @param position
         * @return
         */
        int resolveSpanSize(GridLayoutManager gridLayoutManager,
                            GridLayoutManager.SpanSizeLookup previousLookup,
                            int position);
    }

}
