/*
 * A list-footer item that shows either a progress indicator or a description text, depending on
 * the loading flag. bindViewHolder sets the text and layout params on the holder it is given. The
 * visibility switch in showProgress and showDescription acts on boundHolder instead, so it does
 * nothing while boundHolder is null. Subclasses can call those two methods again later to change
 * the state of a row that is already bound.
 */
package in.mivanix.shortvideo.commonui.listitem.item;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder;
import in.mivanix.shortvideo.commonui.listitem.recycle.RecyclerDataItem;

public class LoadingItem extends RecyclerDataItem<LoadingItem.ViewHolder, String> {

    //if true, show the progress bar, else show the description text
    protected boolean loading;
    /**
     * Used only in description mode; showProgress removes it so taps do nothing while loading.
     */
    protected View.OnClickListener clickListener;
    /**
     * When set, replaces the row's own layout params on every bind.
     */
    protected ViewGroup.LayoutParams layoutParams;

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder) {
        // A layout without any of the three expected views makes binding a no-op.
        if (viewHolder.loadingDes == null || viewHolder.progressBar == null || viewHolder.progressbarContainer == null) {
            return;
        }
        // Empty or null data leaves whatever text the view already shows, which may be text from
        // an earlier use of a recycled row.
        if (!TextUtils.isEmpty(data)) {
            viewHolder.loadingDes.setText(data);
        }
        if (loading) {
            showProgress();
        } else {
            showDescription();
        }
        if (layoutParams != null) {
            viewHolder.itemView.setLayoutParams(layoutParams);
        }
    }

    protected void showDescription() {
        if (boundHolder == null) {
            return;
        }
        // A null clickListener leaves the current listener in place, so the row stays untappable
        // after showProgress has cleared it.
        if (clickListener != null) {
            boundHolder.itemView.setOnClickListener(clickListener);
        }
        boundHolder.progressbarContainer.setVisibility(View.GONE);
        boundHolder.loadingDes.setVisibility(View.VISIBLE);
    }

    protected void showProgress() {
        if (boundHolder == null) {
            return;
        }
        boundHolder.itemView.setOnClickListener(null);
        boundHolder.progressbarContainer.setVisibility(View.VISIBLE);
        boundHolder.loadingDes.setVisibility(View.GONE);
    }

    @Override
    public View createView(View view, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_loading, parent, false);
    }

    protected LoadingItem() {
        super(null);
    }

    public static class ViewHolder extends CustomRecyclerViewHolder {

        public View progressbarContainer;
        public TextView loadingDes;
        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            progressbarContainer = itemView.findViewById(R.id.progressbar_container);
            loadingDes = itemView.findViewById(R.id.loading_des);
            progressBar = itemView.findViewById(R.id.loading_item);
        }
    }
}
