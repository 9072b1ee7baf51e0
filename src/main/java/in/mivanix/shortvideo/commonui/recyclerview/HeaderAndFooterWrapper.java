/*
 * Wraps another adapter and puts header views before its rows and footer views after them.
 * Positions fall into three ranges: headers first, then the inner adapter's rows shifted by the
 * header count, then footers. Header and footer rows are told apart by view type, which is the key
 * each view is stored under. Creating holders, binding and span sizing all route on that split and
 * pass everything else to the inner adapter with the shifted position.
 */
package in.mivanix.shortvideo.commonui.recyclerview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private RecyclerView.Adapter innerAdapter;

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // A header or footer view type gets a holder that wraps the stored view object itself, not
        // a newly inflated one.
        if (headerViews.get(viewType) != null) {
            return ViewHolder.create(parent.getContext(), headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
           return ViewHolder.create(parent.getContext(), footerViews.get(viewType));
        }
        return innerAdapter == null ? null : innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // SparseArrayCompat keeps keys sorted, and addHeaderView hands out rising keys, so
            // keyAt(position) is the type of the header at that position.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example: with 2 headers and 5 inner rows, position 8 is footer index 8 - 2 - 5 = 1.
            return footerViews.keyAt(position - getHeaderCount() - getWrappedItemCount());
        }

        // Inner rows are asked with the header offset removed; with 2 headers, position 2 is inner
        // row 0.
        return innerAdapter == null ? 0 : innerAdapter.getItemViewType(position - getHeaderCount());
    }

    //原始adapter的item总数
    private int getWrappedItemCount() {
        return innerAdapter == null ? 0 : innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap views that are already filled, so only inner rows are
        // bound.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        if (innerAdapter == null) {
            return;
        }
        position = position - getHeaderCount();
        innerAdapter.onBindViewHolder(holder, position);
    }

    //原始adapter的item总数 + header + footer
    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The inner adapter is also told it was attached. On a grid, headers and footers then take
        // every column.
        RecyclerViewUtils.attachSpanSizeLookup(
                innerAdapter,
                recyclerView,
                new RecyclerViewUtils.SpanSizeProvider() {
                    @Override
                    public int resolveSpanSize(
                            GridLayoutManager gridLayoutManager,
                            GridLayoutManager.SpanSizeLookup previousLookup,
                            int position) {
                        int viewType = getItemViewType(position);
                        if (headerViews.get(viewType) != null) {
                            return gridLayoutManager.getSpanCount();
                        } else if (footerViews.get(viewType) != null) {
                            return gridLayoutManager.getSpanCount();
                        } else if (previousLookup != null) {
                            // The inner adapter's lookup counts its own positions, after the headers.
                            return previousLookup.getSpanSize(position - getHeaderCount());
                        } else {
                            return 1;
                        }
                    }
                }
        );
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (innerAdapter != null) {
            innerAdapter.onViewAttachedToWindow(holder);
        }
        int position = holder.getLayoutPosition();
        // A staggered grid has no span lookup, so header and footer rows are marked full span
        // through their layout params instead.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            RecyclerViewUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getWrappedItemCount();
    }

    public void addHeaderView(View view) {
        // Keys start at 100000 and rise by one per header, so the first header is 100000 and the
        // second 100001. An inner view type equal to one of these keys is routed to that header.
        headerViews.put(headerViews.size() + 100000, view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
