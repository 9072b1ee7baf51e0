/*
 * Shows a list of ranked videos, each cell a cover image with crown and tag labels. setData stores
 * the list and the rank settings and triggers a full rebind. onCreateViewHolder fixes the cell
 * size from the screen width, and onBindViewHolder loads the cover, then branches on rankType to
 * either updateCrown or updateTags. Each bound root view carries its position as its tag, and
 * onClick, registered on that root, reads the tag back and passes it to the listener given to
 * setOnItemClickListener.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

/**
 * Acts as the click listener for every cell's root view, so one instance serves all rows and
 * onClick tells them apart only by the view tag.
 */
class VideoRankAdapter(private val context: Context?) : RecyclerView.Adapter<ViewHolder>(), View.OnClickListener {

    // 数据集
    private var videos: List<Video>? = null

    // 监听
    private var listener: OnItemClickListener? = null

    /**
     * Cell size in pixels, recomputed each time a view holder is created and applied to the cover
     * image at bind time.
     */
    private var itemWidth: Int = 0
    private var itemHeight:Int = 0

    // 排行榜类型：1 时显示皇冠和创始人标签，0 时显示话题标签
    private var rankType = 0

    // 显示皇冠的模式
    private var crownMode: Int = 0

    private var displayMode = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Splits the screen width minus 6 pixels into thirds and keeps a 3:4 ratio. For a
        // 1080-pixel screen, width is 1074 / 3 = 358 and height is 358 * 4 / 3 = 477 with integer
        // division.
        itemWidth = (ScreenUtils.getScreenWidth() - 6) / 3
        itemHeight = itemWidth * 4 / 3

        val viewHolder = ViewHolder.createViewHolder(this.context,
                LayoutInflater.from(this.context).inflate(R.layout.view_list_item_rank_video, parent, false))

        return viewHolder
    }

    override fun getItemCount(): Int {
        // Zero until setData is called, so the list stays empty until then.
        return videos?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getVideo returns null for out-of-range positions, and the cell is then left as an
        // earlier bind set it.
        val video = this.getVideo(position)

        if (video != null) {
            val ivVideoCover = holder.findViewById<ImageView>(R.id.stuff_item_video_cover)

            ivVideoCover?.let {
                ViewUtils.setSize(it, itemWidth, itemHeight)
            }

            // A non-blank custom cover wins; otherwise the snapshats URL is used.
            val snapshotURL = if (TextUtils2.isBlank(video.customCoverURL)) {
                video.snapshats
            } else {
                video.customCoverURL
            }

            // With both URLs blank, the placeholder is set directly instead of calling the loader.
            // The loader also falls back to the same placeholder while loading and on error.
            if (TextUtils2.isBlank(snapshotURL)) {
                ivVideoCover.setImageResource(R.mipmap.img_placeholder)
            } else {
                ImageLoader.loadWithPlaceholderAndError(context, snapshotURL
                        ?: "", ivVideoCover,
                        R.mipmap.img_placeholder, R.mipmap.img_placeholder)
            }

            // Both branches set visibility explicitly because recycled holders may keep the state
            // of an earlier bind.
            if (rankType == 1) {
                updateCrown(holder, position)
                holder.setVisible(R.id.tv_video_tag_demo, false)

                // In this mode tv_video_tag holds the pioneer label and is shown only when
                // musicFlag is 0, while the demo tag is always hidden.
                holder.setVisible(R.id.tv_video_tag, video.musicFlag == 0)

                val vvTag: TextView? = holder.findViewById(R.id.tv_video_tag)
                vvTag?.text = context?.getString(R.string.mivanix_video_tag_pioneer)

                vvTag?.let {
                    context?.let { c ->
                        it.textColor = ContextCompat.getColor(c, R.color.mivanix_black_393430)
                    }
                }

                // Background, colour and padding are set on every bind here since updateTags uses
                // the same view with different text.
                vvTag?.backgroundResource = R.mipmap.tag_video_creator

                vvTag?.setPadding(ScreenUtils.dpToPxInt(5), 0, ScreenUtils.dpToPxInt(10), 0)
            } else if (rankType == 0) {
                holder.setVisible(R.id.iv_video_crown, false)
                updateTags(holder, video)
            }

            val videoView = holder.findViewById<View>(R.id.rl_video_root)
            // onClick reports the position stored here. It stays current because setData rebinds
            // every item.
            videoView?.tag = position

            val vvVideoRoot = holder.findViewById<View>(R.id.rl_video_root)
            vvVideoRoot?.setOnClickListener(this)
        }
    }

    /**
     * 更新排名
     */
    private fun updateCrown(holder: ViewHolder, position: Int) {
        val count = itemCount
        // Crowns are hidden entirely when fewer than two items exist or when crownMode is 1. For
        // example, with 5 items and crownMode 0, positions 0, 1 and 2 get the first, second and
        // third crown and the rest get none.
        if (count < 2 || 1 == crownMode) { // 小于二个不显示皇冠
            holder.setVisible(R.id.iv_video_crown, false)
            return
        }

        // Without a context no drawable can be loaded, so the crown view keeps whatever state it
        // had.
        if (context == null) {
            return
        }

        if (position == 0) {
            holder.setVisible(R.id.iv_video_crown, true)
            holder.setImage(R.id.iv_video_crown, ContextCompat.getDrawable(context, R.mipmap.video_crown_one))
        } else if (position == 1) {
            holder.setVisible(R.id.iv_video_crown, true)
            holder.setImage(R.id.iv_video_crown, ContextCompat.getDrawable(context, R.mipmap.video_crown_two))
        } else if (position == 2) {
            holder.setVisible(R.id.iv_video_crown, true)
            holder.setImage(R.id.iv_video_crown, ContextCompat.getDrawable(context, R.mipmap.video_crown_three))
        } else {
            holder.setVisible(R.id.iv_video_crown, false)
        }
    }

    /**
     * 更新tag标识
     */
    private fun updateTags(holder: ViewHolder, video: Video) {
        holder.setVisible(R.id.tv_video_tag, false)
        val vvTagLeft: TextView? = holder.findViewById(R.id.tv_video_tag)
        val vvTagDemo: TextView? = holder.findViewById(R.id.tv_video_tag_demo)

        vvTagLeft?.text = context?.getString(R.string.mivanix_video_tag_creator)
        vvTagDemo?.text = context?.getString(R.string.mivanix_video_tag_demo)

        // Only the values 2, 4 and 6 show tags: 2 shows the creator tag, 4 the demo tag and 6
        // both. Any other value hides both.
        if (2 == video.hashTagFlag) { // 创始人
            holder.setVisible(R.id.tv_video_tag, true)
            holder.setVisible(R.id.tv_video_tag_demo, false)
        } else if (4 == video.hashTagFlag) { // demo
            holder.setVisible(R.id.tv_video_tag, false)
            holder.setVisible(R.id.tv_video_tag_demo, true)
        } else if (6 == video.hashTagFlag) { // 创始人＋Demo
            holder.setVisible(R.id.tv_video_tag, true)
            holder.setVisible(R.id.tv_video_tag_demo, true)
        } else {
            holder.setVisible(R.id.tv_video_tag, false)
            holder.setVisible(R.id.tv_video_tag_demo, false)
        }
    }

    /**
     * Replaces the data and all three modes at once and rebinds every item, so the modes must be
     * passed together with each new list.
     */
    fun setData(datas: List<Video>, rankType: Int, crownMode: Int, displayMode: Int) {
        this.videos = datas
        this.rankType = rankType
        this.crownMode = crownMode
        this.displayMode = displayMode

        notifyDataSetChanged()
    }

    /**
     * @param position 越界或 videos 为空时返回 null
     */
    fun getVideo(position: Int): Video? {

        // Also covers the case with no list: itemCount is then 0, so every position counts as out
        // of range.
        if (position < 0 || this.itemCount - 1 < position || videos == null) {
            return null
        }

        return videos?.get(position)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onClick(v: View?) {
        // Ignores clicks from other views and tags that are not Int, and does nothing when no
        // listener has been set.
        if (v != null && v.id == R.id.rl_video_root) {
            val tag = v.tag
            if (tag is Int) {
                if (listener != null) {
                    listener!!.onItemClickListener(v, tag)
                }
            }
        }
    }

    companion object {

    }
}
