/*
 * Adapter base that appends one footer row after the data rows and routes creation and binding
 * either to the footer methods or to the item methods that subclasses implement. Whether that row
 * exists depends on isAllLoaded, which reads hasMore() from the LoadMoreRecyclerView found when
 * the adapter is attached. getItemCount and getItemViewType both consult it, so they agree on
 * which row is the footer.
 */
package `in`.mivanix.shortvideo.commonui.recyclerview.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView

abstract class LoadMoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    abstract fun getDataCount(): Int
    abstract fun createFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindFooterViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    companion object {
        private const val VIEW_TYPE_FOOTER = 0
        private const val VIEW_TYPE_ITEM = 1
    }

    private var loadMoreRecyclerView: LoadMoreRecyclerView? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                // The literal 0 equals VIEW_TYPE_FOOTER; any other view type goes to
                // createItemViewHolder.
                0 -> {
                    createFooterViewHolder(parent, viewType)
                }
                else -> {
                    createItemViewHolder(parent, viewType)
                }
            }

    // One extra row for the footer while more data can still be loaded
    override fun getItemCount(): Int =
            if (!isAllLoaded() && getDataCount() != 0) {
                // Example: 10 data rows with the footer shown give 11 rows, the footer at position
                // 10; with no data no footer row is added.
                getDataCount() + 1
            } else {
                getDataCount()
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                bindFooterViewHolder(holder, position)
            }
            else -> {
                // Items come before the footer, so the adapter position is passed on unchanged as
                // the data index.
                bindItemViewHolder(holder, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int =
            if (!isAllLoaded() && position == itemCount - 1) {
                VIEW_TYPE_FOOTER
            } else {
                VIEW_TYPE_ITEM
            }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.loadMoreRecyclerView = LoadMoreRecyclerView.findLoadMoreRecyclerView(recyclerView)
        this.loadMoreRecyclerView?.let {
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        loadMoreRecyclerView = null
    }

    /**
     * Returns true when no LoadMoreRecyclerView is attached, so after detaching, or on a plain
     * RecyclerView, no footer row is counted.
     */
    protected fun isAllLoaded(): Boolean = loadMoreRecyclerView?.hasMore() ?: true
}
