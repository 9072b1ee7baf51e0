/*
 * Adapter for the message centre's comment list, built on CommonListLoadMoreAdapter. comments
 * holds the rows, getDataCount reports its size, and bindItemViewHolder hands each row's bean to
 * CommentViewHolder.bind. bind fills every view from the bean and wires four tap targets. Each tap
 * first marks the comment read, then calls one of the three OnCommentItemClickListener methods;
 * avatar and name share onUserClick.
 */
package `in`.mivanix.shortvideo.ui.adapter.message

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.HtmlTagUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import kotlinx.android.synthetic.main.item_message_common.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

/**
 * Comments on the user's videos: who commented, the comment (mentions shown by name), when, and
 * the video's cover.
 */
class MessageCommentAdapter(
    val onCommentItemClickListener: OnCommentItemClickListener
) : CommonListLoadMoreAdapter() {
    /**
     * Public and mutable; this adapter never calls notify after the list changes, so whoever edits
     * it must do so.
     */
    val comments = ArrayList<MessageCommentBean>()

    override fun getDataCount() = comments.size

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CommentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_common, parent, false))

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions at or past comments.size bind nothing, as does any holder of another type.
        if (holder is CommentViewHolder && position < comments.size) {
            holder.bind(comments[position])
        }
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(comment: MessageCommentBean) {
            // Only status 1 (unread) shows the dot; a recycled row may still show it.
            itemView.view_unread_point.visibility = if (comment.status == 1) View.VISIBLE else View.GONE
            AvatarHelper.showAvatar(itemView.context, comment.avatar, itemView.img_round_avatar)
            itemView.text_active.textResource = R.string.mivanix_message_commented_your_video
            itemView.text_name.text = comment.nickName
            // After text_active is set: the name gets what the row leaves beside it.
            itemView.text_name.maxWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxInt(145) -
                    ViewMeasureHelper.measureWidth(itemView.text_active)
            itemView.text_comment.textColorResource = R.color.mivanix_white
            // Empty or null content hides the comment view. Content without atUser is shown as
            // plain text. Otherwise the content and the parsed id-to-name map go to
            // HtmlTagUtils.buildTaggedHtml.
            if (TextUtils.isEmpty(comment.content)) {
                itemView.text_comment.visibility = View.GONE
            } else if (TextUtils.isEmpty(comment.atUser)) {
                itemView.text_comment.text = comment.content
                itemView.text_comment.visibility = View.VISIBLE
            } else {
                // atUser maps each mention's user id to its name
                val type = object : TypeToken<Map<String, String>>() {}.type
                // Malformed JSON in atUser makes Gson throw, and nothing in bind catches it.
                val atUser = Gson().fromJson<Map<String, String>>(comment.atUser, type)
                itemView.text_comment.text = HtmlTagUtils.buildTaggedHtml(comment.content ?: "", atUser)
                itemView.text_comment.visibility = View.VISIBLE
            }
            itemView.text_msg_time.text = TextUtils2.formatTimeAgo(comment.publishAt)
            // A null snapshats is passed on as an empty string.
            ImageLoader.loadRounded(
                itemView.context, comment.snapshats ?: "", itemView.img_video_cover,
                R.mipmap.mivanix_video_hold, R.mipmap.mivanix_video_hold, DimenUtils.dpToPx(3F)
            )

            // Listeners are set again on every bind, replacing those of the row's previous bean,
            // so each tap reports the comment currently bound; the dot is cleared before the
            // callback runs.
            itemView.onClick { markRead(comment); onCommentItemClickListener.onItemClick(comment) }
            itemView.img_video_cover.onClick { markRead(comment); onCommentItemClickListener.onVideoCoverClick(comment) }
            itemView.text_name.onClick { markRead(comment); onCommentItemClickListener.onUserClick(comment) }
            itemView.img_round_avatar.onClick { markRead(comment); onCommentItemClickListener.onUserClick(comment) }
        }

        // The bean keeps the read status for the next bind; the dot goes at once.
        private fun markRead(comment: MessageCommentBean) {
            // Only status 1 is changed; any other status value is left as it is.
            if (comment.status == 1) comment.status = 0
            itemView.view_unread_point.visibility = View.GONE
        }
    }

    /**
     * Implemented by the list's host; every method receives the row's bean after it has been
     * marked read.
     */
    interface OnCommentItemClickListener {
        /**
         * The commenter's avatar or name
         */
        fun onUserClick(comment: MessageCommentBean)

        /**
         * The video cover
         */
        fun onVideoCoverClick(comment: MessageCommentBean)

        /**
         * The rest of the row
         */
        fun onItemClick(comment: MessageCommentBean)
    }
}
