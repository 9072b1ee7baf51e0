/*
 * Binds a Video to a card in a two-column feed: cover image, caption, publisher avatar and name,
 * like count and like icon. Taps are throttled and reported to the listener with action code 1 for
 * the cover and 2 for the avatar or name. The base class gets null data and a null listener from
 * the protected constructor, so the values must be supplied some other way before binding. The
 * nested ViewHolder sizes each card from the screen width.
 */
package `in`.mivanix.shortvideo.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.ext.setThrottledClickListener
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.video.lite.R as LiteR

class VideoFeedItem protected constructor() : CallbackRecyclerDataItem<VideoFeedItem.ViewHolder, Video>(null, null) {
    override fun onBindViewHolder(viewHolder: ViewHolder?) {
        // A null holder leaves nothing to bind, so binding stops here.
        viewHolder ?: return

        val context = viewHolder.videoCover.context
        // As in the grid cell, the ?: fallback applies only when the custom URL is null; a blank
        // custom URL picks snapshats.
        val coverUrl = if (TextUtils2.isBlank(data.customCoverURL)) data.snapshats else data.customCoverURL ?: ""
        ImageLoader.loadWithPlaceholderAndError(context, coverUrl, viewHolder.videoCover,
                R.mipmap.img_placeholder, R.mipmap.img_placeholder)
        AvatarHelper.instance.loadAvatar(viewHolder.publisherAvatar.context, data.avatar, viewHolder.publisherAvatar)

        viewHolder.videoCaption.text = data.description

        viewHolder.publisherName.text = data.ownerName

        viewHolder.likeNum.text = TextUtils2.formatCount(data.votes)
        // Both branches set an icon, so a recycled holder never keeps the previous item's like
        // state.
        if (data.isLiked) {
            viewHolder.imgLike.setImageResource(R.mipmap.mivanix_small_like_red_icon)
        } else {
            viewHolder.imgLike.setImageResource(R.mipmap.mivanix_small_like_white_icon)
        }


        setThrottledClickListener(viewHolder.videoCover, View.OnClickListener {
            listener?.onItemAction(1, data, viewHolder.adapterPosition)
        })
        // The avatar and the name share action code 2, so the listener treats them as one target.
        setThrottledClickListener(viewHolder.publisherAvatar, View.OnClickListener {
            listener?.onItemAction(2, data, viewHolder.adapterPosition)
        })
        setThrottledClickListener(viewHolder.publisherName, View.OnClickListener {
            listener?.onItemAction(2, data, viewHolder.adapterPosition)
        })

    }

    override fun getLayoutRes(): Int {
        return R.layout.item_home_video
    }

    /**
     * This getter reads clickListener on each access, so clicks see whatever listener the base
     * class holds then, not the null given to the constructor.
     */
    private val listener get() = clickListener

    companion object

    class ViewHolder (itemView: View) : CustomRecyclerViewHolder<VideoFeedItem>(itemView) {
        var videoCover: ImageView = itemView.findViewById(LiteR.id.iv_item_home_video_cover)
        var videoCaption: TextView = itemView.findViewById(LiteR.id.tv_item_home_video_caption)
        var publisherAvatar: ImageView = itemView.findViewById(LiteR.id.iv_item_home_publisher_avatar)
        var publisherName: TextView = itemView.findViewById(LiteR.id.tv_publisher_name)
        var imgLike: ImageView = itemView.findViewById(LiteR.id.tv_item_home_like)
        var likeNum: TextView = itemView.findViewById(LiteR.id.tv_item_home_like_num)


        /**
         * One divider pixel is subtracted from the screen width once, before it is split into
         * columns.
         */
        private val driverWidth = 1
        private val column = 2

        init {
            // For example, on a 1080px screen the width is (1080 - 1) / 2 = 539 and the height is
            // 539 * 1.3 = 700.7, truncated to 700.
            val itemWidth = (ScreenUtils.getScreenWidth() - driverWidth) / column
            val itemHeight = (itemWidth * 1.3).toInt()

            ViewUtils.setSize(itemView, itemWidth, itemHeight)
            ViewUtils.setSize(videoCover, itemWidth, itemHeight)
        }
    }
}
