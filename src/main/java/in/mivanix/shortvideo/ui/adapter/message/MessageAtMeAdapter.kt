package `in`.mivanix.shortvideo.ui.adapter.message

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean

class MessageAtMeAdapter(
    val onAtmeItemClickListener: OnAtmeItemClickListener
) : MessageTextAdapter<MessageAtmeBean>() {

    val atmes: MutableList<MessageAtmeBean>
        get() = items

    override val activeRes = R.string.mivanix_message_mentioned_you

    override fun row(bean: MessageAtmeBean) = bean

    override fun markRead(bean: MessageAtmeBean) {
        if (bean.status != null && bean.status == 1)
            bean.status = 0
    }

    override fun onRowClick(bean: MessageAtmeBean) {
        // Only type 1 goes to onReplyClick. Null and every other type go to
        // onItemClick.
        if (bean.type == null || bean.type != 1) {
            onAtmeItemClickListener.onItemClick(bean)
        } else {
            onAtmeItemClickListener.onReplyClick(bean)
        }
    }

    override fun onCoverClick(bean: MessageAtmeBean) = onAtmeItemClickListener.onItemClick(bean)

    override fun onUserClick(bean: MessageAtmeBean) = onAtmeItemClickListener.onUserClick(bean)

    interface OnAtmeItemClickListener {
        /**
         * 点击回复内容
         */
        fun onReplyClick(atmeBean: MessageAtmeBean)

        /**
         * 点击主体内容
         */
        fun onItemClick(atmeBean: MessageAtmeBean)

        /**
         * 点击用户部分
         */
        fun onUserClick(atmeBean: MessageAtmeBean)
    }
}
