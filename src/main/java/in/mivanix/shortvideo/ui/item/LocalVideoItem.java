/*
 * Recycler list item that shows a locally stored video as a thumbnail loaded from its file path,
 * with the video's duration as text. Taps are forwarded to the click listener as action 1, with
 * the item's model and its current adapter position. The view holder sizes each cell for a
 * three-column grid.
 */
package in.mivanix.shortvideo.ui.item;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem;
import in.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder;
import in.mivanix.shortvideo.network.response.bean.LocalVideoModel;
import in.mivanix.shortvideo.util.BirthdayUtil;
import in.mivanix.shortvideo.util.ImageLoader;
import in.mivanix.shortvideo.util.ScreenUtils;

import java.io.File;

public class LocalVideoItem extends CallbackRecyclerDataItem<LocalVideoItem.ViewHolder, LocalVideoModel> {
    @Override
    public void bindViewHolder(LocalVideoItem.ViewHolder vh) {

        ImageLoader.INSTANCE.loadUri(vh.videoCover.getContext(), Uri.fromFile(new File(data.getFilePath())), vh.videoCover, R.mipmap.img_placeholder, R.mipmap.img_placeholder);
        // The duration is divided by 1000 before formatting, so a stored value of 65000 becomes
        // 65.
        vh.videoDuration.setText(BirthdayUtil.formatDuration(data.getDuration() / 1000));
        vh.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemAction(1, this.data, vh.getAdapterPosition());
            }
        });


    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_my_stuffs_video;
    }

    public static class ViewHolder extends CustomRecyclerViewHolder {

        public ImageView videoCover;
        public TextView videoDuration;

        public ViewHolder(View v) {
            super(v);
            // Three columns share the screen width minus 6 px of gaps, and the height is 4/3 of
            // the width; on a 1080 px screen this gives w = 358 and h = 477.
            int w = (ScreenUtils.getScreenWidth() - 6) / 3;
            int h = 4 * w / 3;
            v.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            videoCover = v.findViewById(R.id.stuff_item_video_cover);
            videoDuration = v.findViewById(R.id.stuff_item_video_bottom_text);
            v.findViewById(R.id.stuff_item_video_bottom_right_icon).setVisibility(View.GONE);
        }

    }

    protected LocalVideoItem() {
        super(null, null);
    }
}
