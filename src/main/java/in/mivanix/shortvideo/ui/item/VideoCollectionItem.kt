/*
 * Binds one Video to a cell of a three-column grid: it picks and loads the cover image, shows the
 * formatted view count, and shows the left icon only for private videos. Taps on the cover go to
 * the listener with action code 0. The nested ViewHolder fixes each cell's size once, when it is
 * created, from the screen width.
 */
package `in`.mivanix.shortvideo.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class VideoCollectionItem(data: Video, private val listener: CallbackRecyclerDataItem.OnItemActionListener<Video>) : CallbackRecyclerDataItem<VideoCollectionItem.ViewHolder, Video>(data, listener) {


    override fun onBindViewHolder(viewHolder: VideoCollectionItem.ViewHolder) {
        val context = viewHolder.videoCover.context
        // The trailing ?: belongs to the else branch, so the empty-string fallback replaces only a
        // null custom URL; a blank custom URL selects snapshats instead.
        var coverUrl = if (TextUtils2.isBlank(data.customCoverURL)) data.snapshats else data.customCoverURL
                ?: ""
        ImageLoader.loadWithPlaceholderAndError(context, coverUrl, viewHolder.videoCover,
                R.mipmap.img_placeholder, R.mipmap.img_placeholder)
        viewHolder.bottomText.text = TextUtils2.formatCount(data.views)

        if (data.isPrivate) {
            viewHolder.bottomLeftIcon.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the rest of the cell does not
            // shift between private and public items.
            viewHolder.bottomLeftIcon.visibility = View.INVISIBLE
        }

        viewHolder.videoCover.onClick {
            // adapterPosition is read when the tap happens, not at bind time, so the listener gets
            // the item's current position.
            clickListener?.onItemAction(0, data, viewHolder.adapterPosition)

        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_video_collection
    }

    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<VideoCollectionItem>(itemView) {
        internal var videoCover: ImageView = itemView.findViewById(R.id.item_video_cover)
        internal var bottomText: TextView = itemView.findViewById(R.id.item_video_bottom_text)
        internal var bottomRightIcon: ImageView = itemView.findViewById(R.id.item_video_bottom_right_icon)
        internal var bottomLeftIcon: ImageView = itemView.findViewById(R.id.item_video_bottom_left_icon)

        init {
            val margin = 2
            val column = 3
            // Integer math with a 2px gap per column, for example a 1080px screen gives (1080 - 6)
            // / 3 = 358 wide and 358 * 4 / 3 = 477 high.
            val itemWidth = (ScreenUtils.getScreenWidth() - margin * column) / column
            val itemHeight = itemWidth * 4 / 3

            ViewUtils.setSize(itemView, itemWidth, itemHeight)
            ViewUtils.setSize(videoCover, itemWidth, itemHeight)
        }
    }
}
