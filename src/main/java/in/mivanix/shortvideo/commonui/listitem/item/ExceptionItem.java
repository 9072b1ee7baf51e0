/*
 * A list item that shows an inflated error or empty-state row: an optional hint and an optional
 * button, both driven by a Content value. One click listener is attached to the whole row and also
 * to the button when the button is shown.
 */
package in.mivanix.shortvideo.commonui.listitem.item;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.mivanix.shortvideo.commonui.R;
import in.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder;
import in.mivanix.shortvideo.commonui.listitem.recycle.RecyclerDataItem;

public class ExceptionItem extends RecyclerDataItem<ExceptionItem.ViewHolder, ExceptionItem.Content> {

    @Override
    public void bindViewHolder(@NonNull ViewHolder viewHolder) {
        // The hint view is hidden when the hint is null or empty, so a recycled row does not keep
        // old text.
        if (!TextUtils.isEmpty(data.hint)) {
            viewHolder.hintTv.setText(data.hint);
            viewHolder.hintTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hintTv.setVisibility(View.GONE);
        }

        // Applied even when the listener is null, which clears any listener left on a recycled
        // row.
        viewHolder.itemView.setOnClickListener(data.clickListener);
        // When there is no button text the button is hidden and its old listener is left in place,
        // but a hidden button cannot be tapped.
        if (!TextUtils.isEmpty(data.buttonText)) {
            viewHolder.btn.setText(data.buttonText);
            viewHolder.btn.setVisibility(View.VISIBLE);
            viewHolder.btn.setOnClickListener(data.clickListener);
        } else {
            viewHolder.btn.setVisibility(View.GONE);
        }
    }

    @Override
    public View createView(View view, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_exception, parent, false);
    }

    protected ExceptionItem() {
        super(null);
    }

    public static class ViewHolder extends CustomRecyclerViewHolder {

        public TextView hintTv;
        public Button btn;

        public ViewHolder(View itemView) {
            super(itemView);
            hintTv = itemView.findViewById(R.id.item_empty_hint);
            btn = itemView.findViewById(R.id.item_empty_btn);
        }
    }

    /**
     * Plain data holder for one row; bindViewHolder reads every field from it directly, so data
     * must be set before binding.
     */
    public static class Content {
        public String hint;
        public String buttonText;
        public View.OnClickListener clickListener;
    }

}
