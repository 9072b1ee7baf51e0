package `in`.mivanix.shortvideo.ui.adapter.message

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean

/**
 * Comments on the user's videos, in the same rows as the @me messages.
 */
class MessageCommentAdapter(
    val onCommentItemClickListener: OnCommentItemClickListener
) : MessageTextAdapter<MessageCommentBean>() {

    val comments: MutableList<MessageCommentBean>
        get() = items

    override val activeRes = R.string.mivanix_message_commented_your_video

    override fun row(bean: MessageCommentBean) = MessageAtmeBean().apply {
        status = bean.status
        avatar = bean.avatar
        nickName = bean.nickName
        content = bean.content
        atUser = bean.atUser
        publishAt = bean.publishAt
        snapshats = bean.snapshats
    }

    override fun markRead(bean: MessageCommentBean) {
        if (bean.status != null && bean.status == 1)
            bean.status = 0
    }

    override fun onRowClick(bean: MessageCommentBean) = onCommentItemClickListener.onItemClick(bean)

    override fun onCoverClick(bean: MessageCommentBean) = onCommentItemClickListener.onVideoCoverClick(bean)

    override fun onUserClick(bean: MessageCommentBean) = onCommentItemClickListener.onUserClick(bean)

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
