/*
 * A RecyclerView holder that records which list item last bound it and a hash of that item's data.
 * It also caches child views by id, so later lookups of the same id skip the search through the
 * item view.
 */
package in.mivanix.shortvideo.commonui.listitem.recycle;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class CustomRecyclerViewHolder<ITEM extends RecyclerDataItem> extends RecyclerView.ViewHolder {
    public CustomRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    protected ITEM bindItem;
    protected int dataHash = -1;

    public void bindItem(ITEM item) {
        this.bindItem = item;
    }

    public ITEM getBindItem() {
        return bindItem;
    }

    private SparseArray<View> viewHolderSparseArr;

    public <V extends View> V findViewById(int id) {
        if (viewHolderSparseArr == null) {
            viewHolderSparseArr = new SparseArray<>(4);
        }
        View v = viewHolderSparseArr.get(id);
        // A null result is cached too, but a null hit counts as a miss, so a missing id is
        // searched again on every call.
        if (v == null) {
            v = itemView.findViewById(id);
            viewHolderSparseArr.put(id, v);
        }
        return (V) v;
    }
}
