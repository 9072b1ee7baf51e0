/*
 * Adds to the list item base class a listener that subclasses can call to report an action code,
 * the item's data and one extra object.
 */
package in.mivanix.shortvideo.commonui.listitem.recycle;

public abstract class CallbackRecyclerDataItem<T extends CustomRecyclerViewHolder, D>
    extends RecyclerDataItem<T, D> {
    protected OnItemActionListener clickListener;

    public CallbackRecyclerDataItem(D data, OnItemActionListener clickListener) {
        super(data);
        this.clickListener = clickListener;
    }

    public interface OnItemActionListener<D> {
        boolean onItemAction(int action, D data, Object obj1);
    }
}
