/*
 * A list item that draws a plain full-width spacer in a fixed background color. Its height comes
 * from the Integer data in pixels, or 30 px when no data is set.
 */
package in.mivanix.shortvideo.commonui.listitem.item;

import android.view.View;
import android.view.ViewGroup;

import in.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder;
import in.mivanix.shortvideo.commonui.listitem.recycle.RecyclerDataItem;

public class CommonBlankItem extends RecyclerDataItem<CommonBlankItem.ViewHolder, Integer> {

    //data here is the height in px, 30 when not set.

    @Override
    public View createView(View view, ViewGroup parent) {
        View blankView = new View(parent.getContext());
        int height = 30;
        // Data is read once when the view is built, so a later change to data does not resize a
        // view that already exists.
        if(data!=null){
            height = data;
        }
        blankView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        blankView.setBackgroundColor(0xfff5f5f5);
        return blankView;
    }

    @Override
    public void bindViewHolder(ViewHolder viewHolder) {
        // no-op
    }

    protected CommonBlankItem() {
        super(null);
    }

    public static class ViewHolder extends CustomRecyclerViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
