/*
 * Shows one Video as a fixed-size cell in a three-column grid, with a bottom strip whose icons and
 * text depend on the list's VideoSourceType. bindViewHolder handles banned videos first: it shows
 * the tip text on a black background and returns before the cover load and the bottom strip setup.
 * For other videos it loads the cover, then fills a set of defaults that each source type branch
 * may override before applying them to the views. Clicks go to the item listener with action 1 for
 * drafts and 2 otherwise, and log an analytics event. updateCover only works after a holder is
 * bound.
 */
package `in`.mivanix.shortvideo.ui.item

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

/**
 * A null sourceType is handled by the else branch, which shows the bottom text. That text stays
 * empty there, so only the like icon is visible.
 */
class MyStuffsVideoItem(
    val sourceType: VideoSourceType?,
    data: Video,
    private val listener: CallbackRecyclerDataItem.OnItemActionListener<Video>
) : CallbackRecyclerDataItem<MyStuffsVideoItem.ViewHolder, Video>(data, listener), View.OnClickListener {

    companion object {}

    override fun getLayoutRes() = R.layout.item_my_stuffs_video

    override fun bindViewHolder(viewHolder: ViewHolder) {

        //封面
        viewHolder.bannedText.visibility = if (data.isBanned) View.VISIBLE else View.GONE
        // Holders are reused, so each branch sets the visibility and background of every view it
        // touches. A cell that showed a banned video can then show a normal one correctly, and the
        // reverse.
        if (data.isBanned) {
            viewHolder.bottomRightIcon.visibility = View.GONE
            viewHolder.noBannedRl.visibility = View.GONE
            viewHolder.backgroundRl.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.videoCover.context,
                    R.color.color_common_black
                )
            )
            viewHolder.itemView.setOnClickListener(this)
            return
        } else {
            viewHolder.bottomRightIcon.visibility = View.VISIBLE
            viewHolder.noBannedRl.visibility = View.VISIBLE
            viewHolder.backgroundRl.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.videoCover.context,
                    R.color.mivanix_transparent
                )
            )
        }
        // A non-blank customCoverURL wins over snapshats. For example, with customCoverURL " " and
        // snapshats "a.jpg", the image loaded is "a.jpg". The same placeholder image is used while
        // loading and on error.
        ImageLoader.loadWithPlaceholderAndError(
            viewHolder.videoCover.context,
            if (TextUtils2.isBlank(data.customCoverURL)) data.snapshats else (data.customCoverURL
                ?: ""),
            viewHolder.videoCover,
            R.mipmap.img_placeholder,
            R.mipmap.img_placeholder
        )

        // These defaults apply unless a branch below replaces them. The left icon and text start
        // invisible, the right like icon starts visible, and the count text starts GONE.
        var bottomText = ""
        var leftText = ""

        //setting bottom icons
        var iconRes_left = R.mipmap.post_type_lock
        var iconRes_right = R.mipmap.likes_type_like
        var leftTextVisibility = View.INVISIBLE
        var rightIconVisibility = View.VISIBLE
        var leftIconVisibility = View.INVISIBLE
        var bottomTextVisibility = View.GONE

        when (sourceType) {
            VideoSourceType.SOURCE_LIKES -> {
                bottomText = TextUtils2.formatCount(data.votes)
                bottomTextVisibility = View.VISIBLE
            }

            VideoSourceType.SOURCE_DOWNLOAD -> {
                bottomText = TextUtils2.formatCount(data.votes)
                bottomTextVisibility = View.VISIBLE
            }

            // Drafts show the draft icon and label on the left and hide the right icon.
            // bottomTextVisibility is not set here, so the count text stays GONE.
            VideoSourceType.SOURCE_DRAFTS -> {
                //Only for draft
                iconRes_left = R.mipmap.my_draft
                leftText = viewHolder.videoCover.context.resources.getString(R.string.drafts)
                bottomText = ""
                leftTextVisibility = View.VISIBLE
                leftIconVisibility = View.VISIBLE
                rightIconVisibility = View.GONE
            }

            VideoSourceType.SOURCE_POSTS -> {
                // the lock icon is shown only for videos with privacy set to 0
                leftIconVisibility = if (data.privacySet == 0) View.VISIBLE else View.GONE
                leftText = ""
                bottomText = TextUtils2.formatCount(data.views)
                iconRes_right = R.mipmap.mivanix_tag_view
                // The right icon becomes the view icon, 14×14 dp, next to the view count.
                ViewUtils.setSize(
                    viewHolder.bottomRightIcon,
                    ViewUtils.dpToPx(14),
                    ViewUtils.dpToPx(14)
                )
                bottomTextVisibility = View.VISIBLE
            }

            else -> {
                bottomTextVisibility = View.VISIBLE
            }
        }

        // Both drawables are set even when their views end up hidden by the visibility values
        // below.
        var drawable = viewHolder.videoCover.context.resources.getDrawable(iconRes_left)
        viewHolder.bottomLeftIcon.setImageDrawable(drawable)

        drawable = viewHolder.videoCover.context.resources.getDrawable(iconRes_right)
        viewHolder.bottomRightIcon.setImageDrawable(drawable)

        viewHolder.bottomLeftIcon.visibility = leftIconVisibility
        viewHolder.bottomLeftText.text = leftText
        viewHolder.bottomRightIcon.visibility = rightIconVisibility
        viewHolder.bottomLeftText.visibility = leftTextVisibility
        viewHolder.bottomText.visibility = bottomTextVisibility
        viewHolder.bottomText.text = bottomText

        viewHolder.itemView.setOnClickListener(this)
    }

    /**
     * A blank or null coverUrl is ignored. A non-blank one is written into data.snapshats so that
     * later binds see it. bindViewHolder still prefers a non-blank customCoverURL over it.
     * boundHolder must already be set when this is called.
     */
    fun updateCover(coverUrl: String?) {
        if (TextUtils2.isNotBlank(coverUrl)) {
            data.apply {
                snapshats = coverUrl
            }
            ImageLoader.loadWithPlaceholderAndError(
                boundHolder?.videoCover?.context,
                data.snapshats ?: "",
                boundHolder!!.videoCover,
                R.mipmap.img_placeholder,
                R.mipmap.img_placeholder
            )
        }
    }

    /**
     * Nothing happens without a clickListener. Otherwise the action code, the data and the
     * holder's current adapter position go to the listener before the event is logged.
     */
    override fun onClick(view: View?) {
        if (null != clickListener) {
            var action = 1
            if (sourceType == VideoSourceType.SOURCE_DRAFTS)
                action = 1
            else
                action = 2

            clickListener.onItemAction(action, data, boundHolder.adapterPosition)
            if (sourceType == VideoSourceType.SOURCE_DRAFTS)
                Analytics.getInstance().logEvent("PostsList_DraftENT_Click")
            else
                Analytics.getInstance().logEvent("PostsList_PostVideo_Click")
        }
    }


    /**
     * The cell width is a third of the screen width after taking 6 px off the row, and the height
     * is 4/3 of that width. For example, a 1080 px screen gives (1080 - 6) / 3 = 358 and 358 * 4 /
     * 3 = 477 in integer math. The cover gets the same size.
     */
    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<MyStuffsVideoItem>(itemView) {
        internal var videoCover: ImageView

        internal var bottomLeftText: TextView
        internal var bottomText: TextView
        internal var bottomLeftIcon: ImageView
        internal var bottomRightIcon: ImageView

        internal var bannedText: TextView
        internal var backgroundRl: RelativeLayout
        internal val noBannedRl: RelativeLayout

        init {
            val width = (ScreenUtils.getScreenWidth() - 6) / 3
            val height = width * 4 / 3
            ViewUtils.setSize(itemView, width, height)

            videoCover = itemView.findViewById(R.id.stuff_item_video_cover)
            ViewUtils.setSize(videoCover, width, height)

            bottomLeftText = itemView.findViewById(R.id.stuff_item_video_bottom_left_text)
            bottomText = itemView.findViewById(R.id.stuff_item_video_bottom_text)
            bottomLeftIcon = itemView.findViewById(R.id.stuff_item_video_bottom_left_icon)
            bottomRightIcon = itemView.findViewById(R.id.stuff_item_video_bottom_right_icon)

            bannedText = itemView.findViewById(R.id.tv_video_tip)
            backgroundRl = itemView.findViewById(R.id.rl_background)
            noBannedRl = itemView.findViewById(R.id.rl_no_banned)
        }

    }

}
