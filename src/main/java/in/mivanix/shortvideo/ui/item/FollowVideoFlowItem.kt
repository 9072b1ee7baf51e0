/*
 * Binds one Video into a two-column grid cell. The holder sizes the cell and its cover from the
 * screen width, and bindViewHolder fills the cover, avatar, caption, shortened owner name and a
 * relative publish time. Taps on the avatar or name report action 2, and taps on the cover report
 * action 1, to the listener kept by the base class, each with the adapter position minus one.
 */
package `in`.mivanix.shortvideo.ui.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.ext.ViewClickBinder
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem.OnItemActionListener
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

class FollowVideoFlowItem(data: Video, private val listener: OnItemActionListener<Video>) : CallbackRecyclerDataItem<FollowVideoFlowItem.ViewHolder, Video>(data, listener) {


    companion object {
        /**
         * Owner names longer than this many characters are cut, so a 15-character name shows its
         * first 12 characters followed by the ellipsis string.
         */
        private var maxNameLength = 12
    }

    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<FollowVideoFlowItem>(itemView) {
        private val driverWidth = 1
        private val column = 2

        internal var videoCover: ImageView
        internal var userAvatar: ImageView
        internal var captionTv: TextView
        internal var nickNameTv: TextView
        internal var publishTime: TextView

        init {

            // Two columns share the screen width minus a one-pixel divider; on a 1080-pixel screen
            // w is 1079 / 2 = 539 by integer division, and h is 539 * 1.3 = 700.7, truncated to
            // 700.
            val w = (ScreenUtils.getScreenWidth() - driverWidth) / column
            val h = (w * 1.3).toInt()
            ViewUtils.setSize(itemView, w, h)


            videoCover = itemView.findViewById(R.id.iv_video_cover)
            ViewUtils.setSize(videoCover, w, h)
            userAvatar = itemView.findViewById(R.id.iv_round_avatar)
            captionTv = itemView.findViewById(R.id.tv_video_caption)
            nickNameTv = itemView.findViewById(R.id.tv_user_nick_name)
            publishTime = itemView.findViewById(R.id.tv_publish_time)

        }
    }


    override fun getLayoutRes(): Int {
        return R.layout.item_follow_waterfall
    }


    override fun bindViewHolder(holder: ViewHolder?) {
        if (holder == null) {
            return
        }

        val context = holder.videoCover.context
        // A non-blank customCoverURL wins; otherwise snapshats is loaded, with the placeholder
        // shown while loading and on error.
        val cachedImageUri = if (TextUtils2.isBlank(data.customCoverURL)) data.snapshats else (data.customCoverURL ?: "")

        ImageLoader.loadWithPlaceholderAndError(
            context, cachedImageUri, holder.videoCover,
            R.mipmap.img_placeholder, R.mipmap.img_placeholder
        )

        AvatarHelper.loadAvatar(holder.userAvatar.context, data.avatar, holder.userAvatar)

        holder.captionTv.text = data.description

        // A null or empty owner name clears the text so a recycled holder does not keep the
        // previous item's name.
        if (holder.nickNameTv.context != null && data.ownerName != null && !data.ownerName.isNullOrEmpty()) {
            val  sb = StringBuilder()
            if ((data.ownerName?.length ?: 0) > maxNameLength) {
                val s = data.ownerName?.substring(0,maxNameLength)
                sb.append(s)
                sb.append(holder.nickNameTv.context.getString(R.string.mivanix_ellipsis_dots))
            }
            else {
                sb.append(data.ownerName)
            }

            holder.nickNameTv.text = sb
        } else {
            holder.nickNameTv.text = ""
        }

        try {
            // myID is parsed as a number and divided by 1000 before formatting; a null myID
            // formats 0, and a non-numeric one throws NumberFormatException, which is logged and
            // leaves the previous text in place.
            holder.publishTime.text = TextUtils2.formatTimeAgo((data.myID?.toLong() ?: 0L) / 1000)
        } catch (e: NumberFormatException) {
            Logger.logException(e)

        }

        ViewClickBinder.bindClick(holder.userAvatar, View.OnClickListener {
            // Reported positions are one less than the adapter position, so adapter position 3 is
            // reported as 2.
            clickListener?.onItemAction(2, data, holder.adapterPosition - 1)
        })

        ViewClickBinder.bindClick(holder.nickNameTv, View.OnClickListener {
            clickListener?.onItemAction(2, data, holder.adapterPosition - 1)
        })

        ViewClickBinder.bindClick(holder.videoCover, View.OnClickListener {
            clickListener?.onItemAction(1, data, holder.adapterPosition - 1)
        })
    }
}
