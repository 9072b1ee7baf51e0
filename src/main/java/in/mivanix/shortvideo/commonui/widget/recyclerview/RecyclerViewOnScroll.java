/*
 * Starts loading the next page when the last adapter position comes into view. After each scroll
 * it finds the furthest fully visible position for the current layout manager. If that is the
 * final item, more pages exist, no load is running and the scroll moved forward, it marks the
 * owning LoadMoreRecyclerView as loading and calls loadMore on it.
 */
package in.mivanix.shortvideo.commonui.widget.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {
    private LoadMoreRecyclerView loadMoreRecyclerView;

    public RecyclerViewOnScroll(LoadMoreRecyclerView loadMoreRecyclerView) {
        this.loadMoreRecyclerView = loadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastPosition = 0;
        // No check guards against a null layout manager here, so one must be set before the list
        // scrolls.
        int totalCount = layoutManager.getItemCount();

        if(layoutManager instanceof GridLayoutManager) {
            int visibleFirstItem = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastPosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            // When no item is fully visible, for example a single item taller than the screen,
            // fall back to the last partly visible one.
            if (lastPosition == RecyclerView.NO_POSITION) {
                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

        } else if (layoutManager instanceof LinearLayoutManager) {
            int visibleFirstItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            if (lastPosition == RecyclerView.NO_POSITION) {
                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One slot per span; each receives that span's last fully visible position, or
            // NO_POSITION.
            int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager)layoutManager).findLastCompletelyVisibleItemPositions(lastPositions);
            // Example: spans reporting 17 and 18 give 18, the furthest item shown.
            lastPosition = findMaxPosition(lastPositions);
            int firstShowPos = ((StaggeredGridLayoutManager) layoutManager)
                    .findFirstVisibleItemPositions(lastPositions)[0];
        }

        // Example: with 20 items this fires when position 19 is the last one visible. Any other
        // manager type leaves lastPosition at 0, which matches only a one-item list.
        if (loadMoreRecyclerView.hasMore() && lastPosition == totalCount - 1) {
            // The isLoadMore check stops repeat requests while the user keeps scrolling near the
            // end. Requiring positive dx or dy means layout passes reported with zero deltas do
            // not trigger a load.
            if (!loadMoreRecyclerView.isLoadMore() && (dx > 0 || dy > 0)) {
                // Set the flag before loadMore so that later scroll events see a load already in
                // progress.
                loadMoreRecyclerView.setIsLoadMore(true);
                loadMoreRecyclerView.loadMore();
            }
        }
    }

    private int findMaxPosition(int[] lastPositions) {
        int max = lastPositions[0];
        for(int value : lastPositions) {
            if(value > max) {
                max = value;
            }
        }
        return max;
    }
}
