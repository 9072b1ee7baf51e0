/*
 * A RecyclerView adapter that shows a mutable list of comments, each row with an avatar, a
 * nickname, mention-aware rich text, a relative time and an optional quoted reply. The adapter is
 * the single View.OnClickListener for every row and tells clicks apart by view id. Each clickable
 * view carries two tags: the keyed tag R.id.custom_small_id holds the Comment, and the plain tag
 * holds the CommentViewHolder. A tap on the current user's own comment opens a shared delete
 * popup, while a tap on anyone else's comment reports a reply request through
 * CommentActionListener. Tapping an avatar or a mention opens the user center for that user.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichTextView
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanUserClickListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel
import `in`.mivanix.shortvideo.commonui.commonview.richtext.codec.MentionCodec
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Comment
import `in`.mivanix.shortvideo.network.response.bean.ReplyComment
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.PopupHelper
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.util.Date

class CommentAdapter(private val context: Context?, private val comments: MutableList<Comment>, private val listener: CommentActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * A single popup shared by all rows; every createCommentViewHolder call replaces it, and
     * showDeletePopup does nothing while it is still null.
     */
    private var popupWindow: PopupWindow? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns a CommentViewHolder,
        // whatever the viewType.
        bindComment(holder as CommentViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createCommentViewHolder(parent, viewType)
    }

    fun createCommentViewHolder(parent: ViewGroup, viewType: Int): CommentAdapter.CommentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mivanix_recycle_item_comment, parent, false)
        // This is inflated with no parent because it is hosted by the PopupWindow rather than the
        // list.
        val popupItemView = LayoutInflater.from(parent.context).inflate(R.layout.mivanix_popup_text_item, null, false)
        val tvTextItem = popupItemView.findViewById<TextView>(R.id.tv_text_item)
        tvTextItem?.setText(R.string.mivanix_delete_label)
        popupWindow = PopupHelper.createPopupWindow(popupItemView)
        return CommentViewHolder(view)
    }

    fun bindComment(holder: CommentViewHolder, position: Int) {
        // An out-of-range position returns early, leaving the holder with whatever it showed
        // before.
        if (position >= comments.size) {
            return
        }
        val comment = comments[position]
        // Decode the mentions in the content.
        val decodeContent = MentionCodec.decodeMentions(comment?.content, comment?.atUsers)
        // The decoded text goes in for display, but the raw atUsers mapping is passed as well, so
        // setupRichText can build the clickable mention users.
        setupRichText(holder.contentView, decodeContent, comment?.atUsers)
        holder.timeView.text = TextUtils2.formatTimeAgo(comment.publishAt)
        Logger.debug("ddd---" + comment.publishAt + "----" + Date(comment.publishAt))
        if (comment?.nick != null) {
            holder.nickNameView.text = comment.nick
        } else {
            holder.nickNameView.text = ""
        }
        // For anonymous comments the listeners are cleared because a recycled holder may still
        // carry them from an earlier named row.
        if (comment?.anonymFlag == true)  {
            holder.nickNameView.setOnClickListener(null)
            holder.avatarView.setOnClickListener(null)
        } else {
            // The nickname gets the holder as its plain tag because onClick needs it to anchor the
            // delete popup; the avatar's branch never needs a holder, so it gets only the keyed
            // tag.
            holder.nickNameView.setTag(R.id.custom_small_id, comment)
            holder.nickNameView.setTag(holder)
            holder.nickNameView.setOnClickListener(this)
            holder.avatarView.setTag(R.id.custom_small_id, comment)
            holder.avatarView.setOnClickListener(this)
        }
        // The last row hides its divider; the else branch matters because recycled holders may
        // arrive with it hidden.
        if (position == comments.size - 1) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
        AvatarHelper.showAvatar(context, comment.avatar, holder.avatarView)
        val replyComment: ReplyComment? = comment.replyComment
        if (replyComment != null) {
            holder.replyLayout.visibility = View.VISIBLE
            val replyContent = StringBuilder()
            // A status of "1" means the replied-to comment was deleted, so a placeholder string
            // replaces its text; if context is null nothing is appended and the reply shows empty.
            if ("1" == replyComment.status) {
                context?.let {
                    replyContent.append(it.getString(R.string.mivanix_comment_delete))
                }
            } else {
                // Decode the mentions in the reply content.
                val decodeReplyContent = MentionCodec.decodeMentions(replyComment.content, replyComment.atUsers)
                // A null or empty nick shows the bare decoded reply; otherwise the nick and the
                // content are formatted together through a string resource.
                if (replyComment.nick == null || replyComment.nick?.isEmpty() == true) {
                    replyContent.append(decodeReplyContent)
                } else {
                    // Modify the content when has nick.
                    replyContent.append(context?.getString(R.string.mivanix_reply_comment_context, replyComment.nick, decodeReplyContent))
                }
            }
            holder.replyView.text = replyContent
        } else {
            holder.replyLayout.visibility = View.GONE
        }
        holder.commentArea.setTag(R.id.custom_small_id, comment)
        holder.commentArea.setTag(holder)
        holder.commentArea.setOnClickListener(this)
        // The content view keeps its Comment tag only when there are no mentions (atUsers null or
        // empty); with mentions the tag is null, so onClick returns early and taps are left to the
        // span callback.
        if (comment.atUsers == null) {
            holder.contentView.setTag(R.id.custom_small_id, comment)
        } else {
            if (comment.atUsers!!.isEmpty()) {
                holder.contentView.setTag(R.id.custom_small_id, comment)
            } else {
                holder.contentView.setTag(R.id.custom_small_id, null)
            }
        }
        holder.contentView.setTag(holder)
        holder.contentView.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return comments.size
    }

    override fun onClick(v: View?) {
        // Content, nickname and comment area share one rule: delete for your own comment, reply
        // for anyone else's.
        when (v?.id) {
            R.id.tv_comment_content,
            R.id.tv_comment_user_name,
            R.id.ll_comment_area -> {
                if (v.getTag(R.id.custom_small_id) == null) return
                val comment: Comment? = v.getTag(R.id.custom_small_id) as? Comment
                var userId: String? = AccountSession.getInstance().userId
                // When no user is logged in, the application's default user id stands in, so such
                // comments can still match as the viewer's own.
                if (TextUtils2.isBlank(userId)) {
                    userId = MivanixApplication.INSTANCE.defaultUserId
                }
                // The popup needs the holder's commentArea as its anchor; if the plain tag is not
                // a CommentViewHolder, nothing happens.
                if (!userId.isNullOrEmpty() && userId == comment?.user) {
                    (v.getTag() as? CommentViewHolder)?.let { showDeletePopup(it.commentArea, comment) }
                } else {
                    listener.onReply(comment)
                }
            }
            // The user center only opens when the context is an Activity; a missing user id is
            // passed as an empty string.
            R.id.img_comment_user_avatar -> {
                if (v.getTag(R.id.custom_small_id) == null) return
                Analytics.getInstance().logEvent("u34_HeadNicknameClickto27_Amount")
                val comment: Comment? = v.getTag(R.id.custom_small_id) as? Comment
                if (context is Activity) {
                    (context as Activity?)?.let {
                        UserCenterActivity.launch(it, comment?.user ?: "", "u34")
                    }
                }
            }

        }
    }

    fun removeComment(comment: Comment?) {
        // Returns without notifying when the list is empty or the comment has no mediaId.
        if (itemCount <= 0 || comment?.mediaId == null) {
            return
        }
        for (item in comments) {
            // A row matches on both mediaId and publishAt; List.remove then removes by equals
            // using the passed object, and the loop stops after the first match.
            if (comment.mediaId == item.mediaId && comment.publishAt == item.publishAt) {
                comments.remove(comment)
                break
            }
        }
        // A full refresh rebinds every row, so the divider on the new last row is hidden.
        notifyDataSetChanged()
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.img_comment_user_avatar)
        val nickNameView: TextView = itemView.findViewById(R.id.tv_comment_user_name)
        val contentView: RichTextView = itemView.findViewById(R.id.tv_comment_content)
        val timeView: TextView = itemView.findViewById(R.id.tv_comment_time)
        val divider: View = itemView.findViewById(R.id.comment_divider)
        val commentArea: LinearLayout = itemView.findViewById(R.id.ll_comment_area)
        val replyLayout: RelativeLayout = itemView.findViewById(R.id.rl_reply_comment)
        val replyView: TextView = itemView.findViewById(R.id.tv_reply_comment)
    }

    private fun showDeletePopup(contentView: View, comment: Comment?) {
        if (popupWindow == null) {
            return
        }
        // The click action is attached again on every show, so the popup deletes the comment it
        // was most recently opened for.
        if (popupWindow?.isShowing == false) {
            popupWindow?.contentView?.findViewById<View>(R.id.tv_text_item)?.onClick {
                popupWindow?.dismiss()
                listener?.onDelete(comment)
            }
            // The y offset of minus the anchor's measured height lifts the drop-down from the
            // anchor's bottom edge up to its top edge.
            popupWindow?.showAsDropDown(contentView, 0, -contentView.measuredHeight)
        }
    }

    private fun setupRichText(richTextView: RichTextView, comment: String?, contentMap: String?) {

        // bindComment registers this same listener again after the call, so the content view's
        // tags decide what a tap does.
        richTextView.setOnClickListener(this)
        context?.let { richTextView.setAtColor(ContextCompat.getColor(it, R.color.mivanix_yellow_ffdd00)) }
        // A tapped mention opens the user center for that mention's id, but only when the context
        // is an Activity.
        richTextView?.setSpanAtUserCallBackListener(object : SpanUserClickListener {
            override fun onUserClick(view: View, `object`: UserModel?) {
                `object`?.let {
                    Analytics.getInstance().logEvent("u34_Clickto27_Amount")
                    if (context is Activity) {
                        UserCenterActivity.launch(context, it.id, "u34")
                    }
                }
            }
        })

        val uls = ArrayList<UserModel>()
        // A null or empty mapping leaves uls empty, so the text is shown with no clickable
        // mentions.
        if (contentMap != null && !contentMap.isEmpty()) {
            val username = MentionCodec.parseMentionMap(contentMap)
            if (username != null) {
                for ((key, value) in username.entries) {
                    uls.add(UserModel(value, key)) // follow keys values
                }
            }
        }
        richTextView.setRichText(comment, uls, ArrayList())
    }

    /**
     * onReply receives taps on other users' comments, and onDelete fires after the delete popup
     * item is tapped.
     */
    interface CommentActionListener {
        fun onReply(comment: Comment?)

        fun onDelete(comment: Comment?)
    }
}
