/*
 * Wraps a RecyclerView inflated from a layout and adds paged loading. The caller's adapter is
 * placed inside a LoadMoreWrapper, and a RecyclerViewOnScroll listener watches for the last item
 * coming into view, then sets the loading flag and turns the wrapper's load-more state on.
 * onLoadMore, registered with the wrapper, passes the request on to the caller's
 * PullLoadMoreListener. Two flags steer this: hasMore says whether further pages exist, and
 * isLoadMore blocks a new request until it is cleared. Setters that need the wrapper do nothing
 * until setAdapter has run.
 */
package in.mivanix.shortvideo.commonui.widget.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.commonui.recyclerview.LoadMoreWrapper;

public class LoadMoreRecyclerView extends LinearLayout implements LoadMoreWrapper.OnLoadMoreListener {
    private RecyclerView recyclerView;
    private LinearLayout footerViewLayout;
    private View footerView;
    private PullLoadMoreListener pullLoadMoreListener;
    private LoadMoreWrapper loadMoreWrapper;
    private RecyclerView.Adapter adapter;
    /**
     * While false, the scroll listener does not start a load and loadMore does nothing.
     */
    private boolean hasMore = true;
    /**
     * Set by the scroll listener when a load starts and cleared by finishLoadMore; while true, no
     * further load is started.
     */
    private boolean isLoadMore = false;
    private Context context;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The root is inflated with no parent and then added as a child of this layout.
        // findLoadMoreRecyclerView relies on the RecyclerView being a direct child of that root.
        View view = LayoutInflater.from(context).inflate(R.layout.mivanix_recyclerview_pull_loadmore, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));

        footerView = view.findViewById(R.id.footerView);
        footerViewLayout = (LinearLayout) view.findViewById(R.id.loadMoreLayout);
        footerView.setVisibility(View.GONE);
        // No wrapper exists yet, so this call has no effect; setAdapter sets the loading text
        // itself.
        setDescribe(this.context.getString(R.string.mivanix_loading));
        addView(view);
    }

    public void setLinearLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        recyclerView.setLayoutManager(manager);
    }

    public void setLinearLayout(int orientation, boolean reverseLayout) {
        LinearLayoutManager manager = new LinearLayoutManager(this.context, orientation, reverseLayout);
        recyclerView.setLayoutManager(manager);
    }

    public void setGridLayout(int spanCount) {
        GridLayoutManager manager = new GridLayoutManager(this.context, spanCount);
        recyclerView.setLayoutManager(manager);
    }

    public void setStaggeredGridLayout(int spanCount) {
        // Vertical only; GAP_HANDLING_NONE stops the manager from moving items around to fill
        // gaps.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(manager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if(null != adapter) {
            this.adapter = adapter;
            // Each call builds a new wrapper; a null adapter is ignored and the previous wrapper
            // stays in place.
            loadMoreWrapper = new LoadMoreWrapper<>(adapter);
            loadMoreWrapper.setOnLoadMoreListener(this);
            loadMoreWrapper.setLoadingText(getContext().getString(R.string.mivanix_loading));
            recyclerView.setAdapter(loadMoreWrapper);
            // Start with the load-more state off, so it only turns on once a scroll reaches the
            // end.
            loadMoreWrapper.setHasMore(false);
        }
    }

    /**
     * The caller's adapter, without the load-more wrapper.
     */
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public LinearLayout getFooterViewLayout() {
        return footerViewLayout;
    }

    public void setFooterViewBackgroundColor(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through the stored
        // context.
        footerViewLayout.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    public void loadMore() {
        // Only the wrapper is switched on here; nothing happens when there are no more pages or no
        // adapter has been set.
        if(null != loadMoreWrapper && hasMore) {
            loadMoreWrapper.setHasMore(true);
    	}
    }

    public void finishLoadMore() {
        // Clears only the local flag, so the next scroll to the end can start another load; the
        // wrapper's state is left unchanged.
        isLoadMore = false;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        pullLoadMoreListener = listener;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
        if(null != loadMoreWrapper) {
            // The wrapper's hasMore follows the loading flag, so starting a load turns its
            // load-more state on.
            loadMoreWrapper.setHasMore(isLoadMore);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if(null != loadMoreWrapper) {
            loadMoreWrapper.setHasMore(hasMore);
            // A full refresh makes the wrapper rebind with the new state right away.
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    public void setDescribe(String describe) {
        if(null != loadMoreWrapper) {
            loadMoreWrapper.setLoadingText(describe);
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    public void notifyDataChanged() {
        if(null != loadMoreWrapper) {
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    public void refreshItem(int position) {
        if(null != loadMoreWrapper) {
            loadMoreWrapper.notifyItemChanged(position);
        }
    }

    public void setLoadMoreView(LoadMoreWrapper.OnLoadMoreViewListener onLoadMoreViewListener) {
    	if(null != loadMoreWrapper) {
    		loadMoreWrapper.setLoadMoreViewListener(onLoadMoreViewListener);
    	}
    }

    public void setIsLastPage(boolean noMoreData) {
    	if(null != loadMoreWrapper) {
    		loadMoreWrapper.setNoMoreData(noMoreData);
    	}
    }
    
    public void setIsLoadFailed(boolean loadFailed) {
    	if(null != loadMoreWrapper) {
        	// A failed load is shown by making the wrapper's footer visible.
        	loadMoreWrapper.setFooterVisible(loadFailed);
        }
    }

    public static LoadMoreRecyclerView findLoadMoreRecyclerView (RecyclerView recyclerView) {
        // Walks up two parents, matching the structure built in init, and returns null when the
        // RecyclerView is placed in any other way.
        if(recyclerView != null && recyclerView.getParent() !=null 
        		&& recyclerView.getParent().getParent() !=null 
        		&& recyclerView.getParent().getParent() instanceof LoadMoreRecyclerView) {
            return (LoadMoreRecyclerView) recyclerView.getParent().getParent();
        }
        return null;
    }

    @Override
    public void onLoadMore() {
        // With no listener set, the request is dropped and isLoadMore stays true until
        // finishLoadMore or setIsLoadMore clears it.
        if(null != pullLoadMoreListener) {
            pullLoadMoreListener.onLoadMore();
        }
    }

    public interface PullLoadMoreListener {
        void onLoadMore();
    }
}
