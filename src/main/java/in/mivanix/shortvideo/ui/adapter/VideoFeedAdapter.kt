/*
 * Shows videos in a two-column grid. Each cell has a cover image, the publisher's avatar, a
 * caption, the publisher's name, a formatted like count and a red or white like icon. Each holder
 * works out its cell size from the screen width when it is created, then passes that size to the
 * image loader on every bind. The public videos list is the only data source. Taps on the cover or
 * the avatar are throttled and passed to VideoItemListener along with the video at that position.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.ext.setThrottledClickListener
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

class VideoFeedAdapter(listener: VideoItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The constructor sets the listener, and the private setter stops outside code from replacing
     * it.
     */
    var listener: VideoItemListener = listener
        private set
    val videos = mutableListOf<Video>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_video, parent, false)
        return VideoFeedViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VideoFeedViewHolder) {
            holder.bindItem(position)
            holder.bindClick(position)
        }
    }

    inner class VideoFeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Two items per row; the cover is 1.3 times as high as it is wide.
        private val itemWidth = (ScreenUtils.getScreenWidth() - 1) / 2
        /**
         * Integer division drops the odd pixel: a 1080-pixel screen gives (1080 - 1) / 2 = 539
         * wide, and 1.3 * 539 = 700.7 is cut to 700 high.
         */
        private val itemHeight = (1.3 * itemWidth).toInt()

        /**
         * The cell and its cover get the same size, set once per holder rather than on each bind.
         */
        init {
            ViewUtils.setSize(itemView, itemWidth, itemHeight)
            ViewUtils.setSize(itemView.findViewById<ImageView>(R.id.iv_item_home_video_cover), itemWidth, itemHeight)
        }

        fun bindItem(position: Int) {
            // Unlike the click handlers, this indexes videos with no range check, so position must
            // be valid when the holder is bound.
            val item = videos[position]
            // A non-blank custom cover is used first; otherwise snapshats is used.
            val coverThumbnailURL = if (TextUtils2.isBlank(item.customCoverURL)) item.snapshats else (item.customCoverURL ?: "")
            ImageLoader.loadSized(itemView.context, coverThumbnailURL, itemView.findViewById<ImageView>(R.id.iv_item_home_video_cover), itemWidth, itemHeight, R.mipmap.img_placeholder,
                    R.mipmap.img_placeholder)
            AvatarHelper.loadAvatar(itemView.findViewById<ImageView>(R.id.iv_item_home_publisher_avatar).context, item.avatar, itemView.findViewById<ImageView>(R.id.iv_item_home_publisher_avatar))
            itemView.findViewById<TextView>(R.id.tv_item_home_video_caption).text = item.description
            itemView.findViewById<TextView>(R.id.tv_publisher_name).text = item.ownerName
            itemView.findViewById<TextView>(R.id.tv_item_home_like_num).text = TextUtils2.formatCount(item.votes)

            // Both branches set the icon, so a recycled holder never keeps the previous row's
            // icon.
            if (item.isLiked) {
                itemView.findViewById<ImageView>(R.id.tv_item_home_like).setImageResource(R.mipmap.mivanix_small_like_red_icon)
            } else {
                itemView.findViewById<ImageView>(R.id.tv_item_home_like).setImageResource(R.mipmap.mivanix_small_like_white_icon)
            }
        }

        /**
         * Position is captured at bind time and checked again on click, so if the list has shrunk
         * the callback is skipped.
         */
        fun bindClick(position: Int) {
            setThrottledClickListener(itemView.findViewById<ImageView>(R.id.iv_item_home_video_cover), View.OnClickListener {
                if (position < videos.size) {
                    listener.onItemClick(videos[position])
                }
            })

            setThrottledClickListener(itemView.findViewById<ImageView>(R.id.iv_item_home_publisher_avatar), View.OnClickListener {
                if (position < videos.size) {
                    listener.onAvatarClick(videos[position])
                }
            })
        }
    }

    interface VideoItemListener {
        fun onItemClick(video: Video)

        fun onAvatarClick(video: Video)
    }
}
