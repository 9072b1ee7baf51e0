/*
 * Contract for a list item that builds its own row view under a parent and fills a holder it is
 * given.
 */
package in.mivanix.shortvideo.commonui.listitem.recycle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public interface ItemRenderer<T extends RecyclerView.ViewHolder> {
    View createView(View contentView, ViewGroup parentView);

    void bindViewHolder(T holder);
}
