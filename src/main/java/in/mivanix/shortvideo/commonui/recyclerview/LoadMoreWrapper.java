/*
 * Wraps another adapter and adds one extra row after its rows that shows the loading, no-more-data
 * or load-failed state. Binding that row as the load-more row calls the load-more listener, so
 * reaching the end of the list asks for the next page. The caller then sets noMoreData, hasMore or
 * footerVisible to choose what the row shows. With footerVisible set, the row becomes the
 * load-failed footer, and a click on it resets the state and redraws it as the load-more row. The
 * row uses either the default layout with fixed child ids or a view and binder from an
 * OnLoadMoreViewListener.
 */
package in.mivanix.shortvideo.commonui.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.logging.Logger;

/**
 * item加载更多
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private RecyclerView.Adapter wrappedAdapter; //被包装的 adapter

    private OnLoadMoreListener loadMoreListener;
    private View customFooterView;       //自定义的 尾部 View
    private OnLoadMoreViewListener loadMoreViewListener;
    private boolean noMoreData = false; //是否加载完毕
    private boolean useDefaultFooter = true; //使用默认的或者布局
    private boolean hasMore = true;     //是否显示加载更多
    private int footerLayoutRes = R.layout.mivanix_include_recycle_footer;   //布局ID
    /**
     * When true, the extra row is the load-failed footer, and it is counted even when
     * canShowFooter is false.
     */
    private boolean footerVisible = false; //默认不显示
    private String loadingText = "Loading";
    /**
     * Both are view types for the extra row; a wrapped row whose own view type equals one of them
     * would get a footer holder in onCreateViewHolder.
     */
    private static final int ITEM_FOOTER = Integer.MAX_VALUE - 3;
    private static final int ITEM_LOADMORE_VIEW = Integer.MAX_VALUE - 2;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        wrappedAdapter = adapter;
        // Only whole-list changes on the wrapped adapter are forwarded; ranged notifications from
        // it do not reach this adapter's observers.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                try {
                    super.onChanged();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        });
    }

    /**
     * Requires a view source (a custom view or a non-zero layout) and either more pages or the
     * no-more-data state. With hasMore and noMoreData both false, no load-more row is shown.
     */
    private boolean canShowFooter() {
        return (customFooterView != null || footerLayoutRes != 0)
            && (hasMore || noMoreData);
    }

    private boolean isLoadMorePosition(int position) {
        // Positions before the extra row are the wrapped rows one-to-one, so only the extra row
        // can pass this test.
        return canShowFooter() && position >= wrappedAdapter.getItemCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= wrappedAdapter.getItemCount() && footerVisible;
    }

    /**
     * 	原有数据的类型由被包装的 adapter 决定
     *  loadmore 的类型为 Integer.MAX_VALUE - 2
     *  底部的footer类型为 Integer.MAX_VALUE - 3
     */
    @Override
    public int getItemViewType(int position) {
        // The footer is checked first, so while footerVisible is true the extra row is the failed
        // footer even when loading could be shown.
        if (isFooterPosition(position)) {
            return ITEM_FOOTER;
        } else if (isLoadMorePosition(position)) {
            return ITEM_LOADMORE_VIEW;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_LOADMORE_VIEW || viewType == ITEM_FOOTER) {
            ViewHolder holder;
            // A custom view from setLoadMoreViewListener is wrapped as it is, instead of inflating
            // the layout.
            if (customFooterView != null) {
                holder = ViewHolder.create(parent.getContext(), customFooterView);
            } else {
                holder = ViewHolder.createFromLayout(parent.getContext(), parent, footerLayoutRes);
            }
            // Only the failed footer takes clicks, which go to onClick for a retry; a load-more
            // holder clears any click listener left on the view.
            holder.getItemView().setOnClickListener(viewType == ITEM_FOOTER ? this : null);
            return holder;
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFooterPosition(position)) {
            // The built-in binders run only with the default layout and no custom listener.
            // Otherwise the custom listener binds the row, with noMoreData passed as false for the
            // failed footer.
            if (footerLayoutRes == R.layout.mivanix_include_recycle_footer
                && useDefaultFooter
                && holder instanceof ViewHolder) {
                bindLoadFailedView((ViewHolder) holder);    //底部为加载失败
            } else if (holder instanceof ViewHolder && loadMoreViewListener != null) {
                loadMoreViewListener.bindLoadMoreView(false, footerVisible, (ViewHolder) holder);
            }
            return;
        } else if (isLoadMorePosition(position)) {  //是否需要加载更多
            // Each bind of the load-more row asks for a page unless noMoreData is set, so binding
            // the same row again can ask again.
            if (loadMoreListener != null && !noMoreData) {
                loadMoreListener.onLoadMore();  //加载更多
            }
            if (footerLayoutRes == R.layout.mivanix_include_recycle_footer
                && useDefaultFooter
                && holder instanceof ViewHolder) {
                bindLoadingView((ViewHolder) holder); //底部为正在加载“加载中”
            } else if (holder instanceof ViewHolder && loadMoreViewListener != null) {
                loadMoreViewListener.bindLoadMoreView(noMoreData, footerVisible, (ViewHolder) holder);
            }
            return;
        }
        // Wrapped rows keep their positions because the extra row comes after them.
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerViewUtils.attachSpanSizeLookup(
                wrappedAdapter,
                recyclerView,
                new RecyclerViewUtils.SpanSizeProvider() {
                    @Override
                    public int resolveSpanSize(
                            GridLayoutManager gridLayoutManager,
                            GridLayoutManager.SpanSizeLookup previousLookup,
                            int position) {
                        // The extra row takes every column of a grid when canShowFooter holds.
                        // Other rows keep the span the previous lookup gives, or 1.
                        if (isLoadMorePosition(position)) {
                            return gridLayoutManager.getSpanCount();
                        } else if (previousLookup != null) {
                            return previousLookup.getSpanSize(position);
                        } else {
                            return 1;
                        }
                    }
                }
        );
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // On a staggered grid, the load-more row is marked full span here, since that layout has
        // no span lookup.
        if (isLoadMorePosition(position)) {
            setFullSpan(holder);
        }
    }

    private void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) lp;
            layoutParams.setFullSpan(true);
        }
    }

    /**
     * 正在加载布局
     * @param holder
     */
    private void bindLoadingView(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.setVisible(R.id.tv_loading_describe, !loadingText.isEmpty());
        holder.setText(R.id.tv_loading_describe, loadingText);
        holder.setVisible(R.id.tv_load_failed, false);
        // With noMoreData set, the spinner and loading text are replaced by the no-more message.
        // The failed text stays hidden either way.
        if (noMoreData) {   //没有更多数据
            holder.setVisible(R.id.loading_progressbar, false);  //加载进度
            holder.setVisible(R.id.tv_loading_describe, false);
            holder.setVisible(R.id.tv_no_more, true);    //显示 "没有更多内容"
        } else {
            holder.setVisible(R.id.loading_progressbar, true);  //加载进度
            holder.setVisible(R.id.tv_loading_describe, true);
            holder.setVisible(R.id.tv_no_more, false);   //隐藏 "没有更多内容"
        }
    }

    /**
     * 加载失败的布局
     * @param holder
     */
    private void bindLoadFailedView(ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Shows only the failed message, hiding the views of the other states.
        holder.setVisible(R.id.loading_progressbar, false);  //加载进度
        holder.setVisible(R.id.tv_loading_describe, false);
        holder.setVisible(R.id.tv_no_more, false);   //隐藏 "没有更多内容"
        holder.setVisible(R.id.tv_load_failed, true);
    }

    @Override
    public int getItemCount() {
        // Example: 10 wrapped rows plus a showable loading row give 11; with no footer source and
        // footerVisible false, the count is 10.
        return wrappedAdapter.getItemCount() + (canShowFooter() || footerVisible ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // A retry resets to the loading state. The next layout binds the footer again as the
        // load-more row (its view type changed), and that bind requests the next page once.
        footerVisible = false;
        noMoreData = false;
        hasMore = true;
        // The extra row sits at the wrapped count, e.g. index 10 after 10 rows. Without a
        // load-more listener, the state is reset but nothing is redrawn.
        if (wrappedAdapter != null && loadMoreListener != null) {
            notifyItemChanged(wrappedAdapter.getItemCount());   //更新当前item
        }
    }

    public LoadMoreWrapper setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
        // A null listener is ignored and the previous one is kept.
        if (mLoadMoreListener != null) {
            this.loadMoreListener = mLoadMoreListener;
        }
        return this;
    }

    public LoadMoreWrapper setLoadMoreViewListener(OnLoadMoreViewListener mLoadMoreViewListener) {
        if (mLoadMoreViewListener == null){
            Logger.e("OnLoadMoreViewListener should not be null!");
            return this;
        }
        // Switches off the built-in binders and uses the listener's view for the extra row.
        // getLoadMoreView is called only here, once per setter call.
        useDefaultFooter = false;
        customFooterView = mLoadMoreViewListener.getLoadMoreView();
        loadMoreViewListener = mLoadMoreViewListener;
        return this;
    }


    /**
     * 加载更多的接口
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }



    public interface OnLoadMoreViewListener {
        View getLoadMoreView();

        void bindLoadMoreView(boolean noMoreData, boolean footerVisible, ViewHolder holder);
    }


    /**
     * These setters only change fields; the caller must notify this adapter before the extra row
     * is redrawn, added or removed.
     */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
