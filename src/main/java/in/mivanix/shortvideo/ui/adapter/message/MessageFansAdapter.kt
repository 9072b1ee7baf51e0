package `in`.mivanix.shortvideo.ui.adapter.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.network.response.bean.MessageFansBean
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.text.formatTimeAgo
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import kotlinx.android.synthetic.main.item_message_fans.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textResource

/**
 * New followers, each with a button to follow back or unfollow.
 */
class MessageFansAdapter(val fansItemClickListener: FansItemClickListener) : CommonListLoadMoreAdapter() {

    val fans: MutableList<MessageFansBean> = ArrayList()

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_fans, parent, false)
        return FansViewHolder(view)
    }

    override fun getDataCount(): Int {
        return fans.size
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FansViewHolder) {
            holder.bind(position)
            holder.bindClick(position)
        }
    }

    /**
     * Every fan with this followId gets the new relation; a null relation is stored as "null",
     * which the button treats as no action.
     */
    fun updateRelation(followId: String?, relation: Int?) {
        fans.forEach {
            if (it.followId == followId) {
                it.relation = relation.toString()
                notifyDataSetChanged()
            }
        }
    }

    inner class FansViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Positions past the data (such as the load-more row) bind nothing.
            if (position >= fans.size) {
                return
            }
            val bean = fans[position]
            // 1 marks an unread message; recycled holders must hide a dot left from an earlier bind.
            if (bean.status == 1) {
                itemView.view_unread_point.visibility = View.VISIBLE
            } else {
                hideUnreadPoint()
            }
            AvatarHelper.showAvatar(itemView.context, bean.avatar, itemView.img_round_avatar)
            itemView.text_active.textResource = R.string.mivanix_message_followed_you
            itemView.text_name.text = bean.nickName
            // Caps the nickname so it, the action text and the button fit on one row; it must run
            // after the action text is set.
            itemView.text_name.setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxInt(190) - ViewMeasureHelper.measureWidth(itemView.text_active))
            itemView.text_msg_time.text = bean.followTime.formatTimeAgo()
            itemView.relation_button.setRelation(bean.relation)
        }

        fun bindClick(position: Int) {
            itemView.onClick {
                // The position was captured at bind time, so it is checked against the list size
                // again when clicked.
                if (position < fans.size) {
                    markRead(position)
                    fansItemClickListener.onItemClick(fans[position])
                }
            }
            itemView.img_round_avatar.onClick {
                if (position < fans.size) {
                    markRead(position)
                    fansItemClickListener.onItemClick(fans[position])
                }
            }
            itemView.relation_button.onClick {
                if (position < fans.size) {
                    markRead(position)
                    // Strangers and fans are offered a follow; followed users and friends an
                    // unfollow. Any other value does nothing.
                    when (fans[position].relation) {
                        RelationType.STRANGER.type.toString(), RelationType.MY_FANS.type.toString() ->
                            fansItemClickListener.onFollowClick(fans[position])
                        RelationType.FOLLOW.type.toString(), RelationType.FRIENDS.type.toString() ->
                            fansItemClickListener.onUnfollowClick(fans[position])
                    }
                }
            }
        }

        /**
         * Marking the bean read keeps the dot hidden when this row is bound again; the dot is
         * hidden directly because no rebind is triggered here.
         */
        private fun markRead(position: Int) {
            if (fans[position].status == 1) {
                fans[position].status = 0
            }
            hideUnreadPoint()
        }

        private fun hideUnreadPoint() {
            itemView.view_unread_point.visibility = View.GONE
        }
    }

    interface FansItemClickListener {
        fun onItemClick(fans: MessageFansBean)

        fun onFollowClick(fans: MessageFansBean)

        fun onUnfollowClick(fans: MessageFansBean)
    }
}
