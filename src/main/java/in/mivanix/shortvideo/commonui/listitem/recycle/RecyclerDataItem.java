/*
 * Base class for a list item that carries its data and knows how to build and fill its row.
 * bindHolder records the holder and the data's hashCode, then calls bindViewHolder. It skips all
 * of this when the same holder already shows this item and no rebind was requested. notifyChanged
 * sets that request and passes the item to its adapter. createView inflates getLayoutRes when a
 * subclass gives a layout, otherwise uses onCreateView, and throws when neither yields a view.
 */
package in.mivanix.shortvideo.commonui.listitem.recycle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerDataItem<T extends CustomRecyclerViewHolder, D> implements ItemRenderer<T> {

    protected D data;
    @Deprecated
    protected T boundHolder;
    @Deprecated
    protected boolean needsRebind = false;
    protected CustomRecyclerAdapter adapter;

    protected boolean fullSpan = false;

    /**
     * Called by CustomRecyclerAdapter: records the holder in boundHolder, then fills it through
     * bindViewHolder.
     *
     * @param boundHolder
     */
    public void bindHolder(T boundHolder) {
        if (boundHolder == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // A second call with the same holder, this same item bound in it and needsRebind false
        // returns here without touching the views.
        if (this == boundHolder.getBindItem() && this.boundHolder == boundHolder
            && !needsRebind) {
            return;
        }
        boundHolder.bindItem(this);
        this.boundHolder = boundHolder;

        //生成 data hashcode
        if (data != null) {
            this.boundHolder.dataHash = data.hashCode();
        }
        bindViewHolder(boundHolder);
    }

    /**
     * Fills the holder with this item's data. Subclasses override this or onBindViewHolder.
     */
    @Override
    public void bindViewHolder(T holder) {
        onBindViewHolder(holder);
    }

    public void onBindViewHolder(T holder) {
    }

    /**
     * A full-span item takes a whole row of a grid or staggered grid.
     */
    public void setFullSpan(boolean fullSpan) {
        this.fullSpan = fullSpan;
    }

    public boolean isFullSpan() {
        return fullSpan;
    }


    public RecyclerDataItem(D data) {
        this.data = data;
    }

    public D getData() {
        return data;
    }

    public void setAdapter(CustomRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void notifyChanged() {
        // Without an adapter set through setAdapter the call does nothing, and needsRebind is not
        // set either.
        if (adapter != null) {
            setNeedsRebind(true);
            adapter.notifyItemDataChanged(this);
        }
    }

    public void setNeedsRebind(boolean needsRebind) {
        this.needsRebind = needsRebind;
    }

    @Override
    public View createView(View contentView, ViewGroup parentView) {
        // -1 means no layout resource; any other value is inflated with the parent's context and
        // not attached to the parent.
        if (getLayoutRes() != -1) {
            return LayoutInflater.from(parentView.getContext())
                .inflate(getLayoutRes(), parentView, false);
        } else if (onCreateView(parentView) != null) {
            return onCreateView(parentView);
        } else {
            throw new RuntimeException("RecyclerDataItem getView() is Null");
        }
    }

    public View onCreateView(ViewGroup parentView) {
        return null;
    }

    public int getLayoutRes() {
        return -1;
    }
}
