/*
 * Shows a hashtag row with its title, formatted video count and a horizontal strip of video covers
 * drawn by the inner VideoAdapter. When the bean has no videos yet, bindViewHolder fills the strip
 * with videoCount empty Video placeholders and reports action 3 so the listener can load them. The
 * loaded list comes back through updateVideos, which stores it on the bean and rebinds the same
 * holder. Title and "view all" taps report action 1, and video taps report action 2, each also
 * logging an analytics event.
 */
package `in`.mivanix.shortvideo.ui.item

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem.OnItemActionListener
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.HorizontalRecyclerView
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.HotHashTagBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

class HotHashTagItem(data: HotHashTagBean, private val context: Context?, private val listener: OnItemActionListener<HotHashTagBean>) : CallbackRecyclerDataItem<HotHashTagItem.HashTagViewHolder, HotHashTagBean>(data, listener) {

    /**
     * One adapter per item is kept across rebinds, so updateData replaces its contents instead of
     * a new adapter being created.
     */
    private var videoAdapter = VideoAdapter(context)

    fun updateVideos(list : ArrayList<Video>?) {
        // A null or empty result is ignored, leaving any placeholders on screen; the rebind goes
        // through boundHolder and stops at bindViewHolder's null check if nothing is bound.
        if (data == null || list == null || list.isEmpty()) {
            return
        }

        data.videos = list
        bindViewHolder(boundHolder)
    }

    override fun bindViewHolder(holder: HashTagViewHolder?) {
        if (holder == null) {
            return
        }

        // Without a context the texts and the strip are left unset, but the title click below is
        // still wired.
        if (context != null) {
            holder.hashTagTv.text = context.getString(R.string.mivanix_topic, data?.name)
            holder.videoNumTv.text = TextUtils2.formatCount(data?.videoCount ?: 0L)
            holder.videoList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The adapter gets the raw adapter position for its analytics, while the list builder
            // gets that position minus one, which is the position reported with action 3.
            videoAdapter.updateData(data, buildVideoList(data?.videoCount ?: 0L, holder.adapterPosition - 1), holder.adapterPosition)
            holder.videoList.adapter = videoAdapter
        }

        holder.hashTagTitle.onClick {
            clickListener?.onItemAction(1, data, holder.adapterPosition - 1)
            Analytics.getInstance().logEventWithParams("u39_Hashtag_TitleBar_Click", KeyValue("module_position", holder.adapterPosition))
        }
    }

    private fun buildVideoList(num: Long, fromType : Int) : ArrayList<Video>? {

        // A zero or negative video count gives a null list, which the adapter shows as zero cells.
        if (data == null || num <= 0) {
            return null
        }

        if (data.videos != null && data.videos?.isNotEmpty() == true) {
            return  data.videos
        }

        val arrList = ArrayList<Video>()

        // With a videoCount of 25, 25 empty placeholders are built and the adapter shows seven
        // cells of them; action 3 is reported again on every bind until real videos are stored on
        // the bean.
        for (i in 0 until num) {
            arrList.add(Video())
        }

        clickListener?.onItemAction(3, data, fromType)

        return arrList
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_hot_hash_tag
    }

    class HashTagViewHolder(itemView: View) : CustomRecyclerViewHolder<FollowVideoFlowItem>(itemView) {

        internal var hashTagTitle: RelativeLayout
        internal var hashTagTv: TextView
        internal var videoNumTv: TextView
        internal var videoList: HorizontalRecyclerView

        init {

            hashTagTitle = itemView.findViewById(R.id.rl_hash_tag_title)
            hashTagTv = itemView.findViewById(`in`.mivanix.video.lite.R.id.tv_hash_tag)
            videoNumTv = itemView.findViewById(R.id.tv_video_count)
            videoList = itemView.findViewById(R.id.rv_video_list)
        }
    }

    internal inner class VideoAdapter(private val context: Context?) : RecyclerView.Adapter<ViewHolder>() {

        private var hashTag: HotHashTagBean? = null
        private var videos: ArrayList<Video>? = null

        private var itemWidth: Int = 0
        private var itemHeight: Int = 0
        private var modulePosition = 1

        fun updateData(hashTag: HotHashTagBean?, videos: ArrayList<Video>?, modulePosition : Int) {
            this.videos = videos
            this.hashTag = hashTag
            // Cells are 110 dp wide and 1.3 times as tall, so at a density of 3 that is 330 by 429
            // pixels.
            itemWidth = ScreenUtils.dpToPxInt(110)
            itemHeight = (itemWidth * 1.3).toInt()
            this.modulePosition = modulePosition


            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(group: ViewGroup, i: Int): ViewHolder {
            return ViewHolder.createViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_video_horizontal,
                group, false))
        }

        // At most six videos plus one trailing "view all" cell
        override fun getItemCount(): Int {
            val itemCnt = (if (videos != null) videos!!.size else 0)
            return  if (itemCnt > 6) 7 else itemCnt
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
            bindItem(viewHolder, i)
        }

        fun bindItem(holder: ViewHolder, position: Int) {
            val item = getVideo(position) ?: return
            ViewUtils.setSize(holder.findViewById<RelativeLayout>(R.id.rl_item_root), itemWidth, itemHeight)

            val imageView = holder.findViewById<ImageView>(R.id.iv_video_cover)
            ViewUtils.setSize(imageView, itemWidth, itemHeight)

            // A blank customCoverURL falls back to snapshats, and if that is blank too the
            // placeholder is set directly without going through ImageLoader.
            val cachedImageUri = if (TextUtils2.isBlank(item.customCoverURL)) item.snapshats else item.customCoverURL

            if (TextUtils2.isBlank(cachedImageUri)) {
                imageView.setImageResource(R.mipmap.img_placeholder)
            } else {

                ImageLoader.loadWithPlaceholderAndError(
                    context, cachedImageUri ?: "", imageView,
                    R.mipmap.img_placeholder, R.mipmap.img_placeholder
                )
            }

            // Only the seventh cell, present once there are seven or more videos, becomes "view
            // all": its cover is hidden, though it is still bound to the seventh video underneath.
            // For example, 10 videos give cells 0 to 5 as covers and cell 6 as "view all".
            val  showMore = itemCount > 6 && position == itemCount - 1

            imageView.visibility = if (showMore) View.GONE else View.VISIBLE

            holder.setVisible(R.id.tv_view_all, showMore)

            holder.setOnClickListener(R.id.rl_item_root, View.OnClickListener {
                // Cells whose video has a null or empty myID report no action, but the click event
                // is still logged with a one-based video position.
                if (!item.myID.isNullOrEmpty()) {
                    clickListener?.onItemAction(2, data, position)
                }

                Analytics.getInstance().logEventWithParams("u39_Hashtag_Video_Click", KeyValue("module_position", modulePosition), KeyValue("video_position", position+1))
            })

            holder.setOnClickListener(R.id.tv_view_all, View.OnClickListener {
                // The "view all" text reports the hashtag with action 1, the same code as a title
                // tap.
                clickListener?.onItemAction(1, hashTag, position)
                Analytics.getInstance().logEventWithParams("u39_Hashtag_VideoViewmore_Click", KeyValue("module_position", modulePosition))
            })
        }

        private fun getVideo(i: Int): Video? {
            // Bounds are checked against itemCount, which never exceeds the list size, so get
            // stays within the list.
            return if (i < 0 || i > itemCount - 1 || videos == null) {
                null
            } else {videos?.get(i)}

        }
    }
}
