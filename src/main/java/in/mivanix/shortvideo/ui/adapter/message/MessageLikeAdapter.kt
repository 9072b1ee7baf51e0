package `in`.mivanix.shortvideo.ui.adapter.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.network.response.bean.MessageLikeBean
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textResource

class MessageLikeAdapter(val onLikeItemClickListener: OnLikeItemClickListener) : CommonListLoadMoreAdapter() {

    val beans: MutableList<MessageLikeBean> = ArrayList()

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_common, parent, false)
        return LikeViewHolder(view)
    }

    override fun getDataCount(): Int {
        return beans.size
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LikeViewHolder) {
            holder.bind(position)
            holder.bindClick(position)
        }
    }

    inner class LikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Positions past the data (such as the load-more row) bind nothing.
            if (position >= beans.size) {
                return
            }
            val bean = beans[position]
            // 1 marks an unread message
            when (bean.status) {
                1 -> {
                    itemView.findViewById<View>(R.id.view_unread_point).visibility = View.VISIBLE
                }
                else -> {
                    // Holders are recycled, so a read item must hide a dot left from an earlier
                    // unread bind.
                    hideUnreadPoint()
                }
            }

            // 头像
            AvatarHelper.showAvatar(itemView.context, bean.avatar, itemView.findViewById(R.id.img_round_avatar))
            // 行为
            itemView.findViewById<TextView>(R.id.text_active).textResource = R.string.mivanix_message_liked_your_video
            // 昵称
            itemView.findViewById<TextView>(R.id.text_name).text = bean.nickName

            // Caps the nickname so it and the action text fit on one row: screen width minus 145dp
            // minus the measured action text. Example: 1080px screen, 145dp at density 3 is 435px,
            // action text 300px, so the cap is 345px. It must run after the action text is set.
            itemView.findViewById<TextView>(R.id.text_name).setMaxWidth(ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxInt(145) - ViewMeasureHelper.measureWidth(itemView.findViewById<TextView>(R.id.text_active)))

            // 时间
            itemView.findViewById<TextView>(R.id.text_msg_time).text = TextUtils2.formatTimeAgo(bean.likeTime)

            // 点赞视频封面图
            ImageLoader.loadRounded(itemView.context, bean.snapshats ?: "", itemView.findViewById(R.id.img_video_cover),
                    R.mipmap.mivanix_video_hold,
                    R.mipmap.mivanix_video_hold,
                    DimenUtils.dpToPx(3f)
            )
        }

        fun bindClick(position: Int) {
            itemView.onClick {
                // The position was captured at bind time, so it is checked against the list size
                // again when clicked.
                if (position < beans.size) {
                    // Marking the bean read keeps the dot hidden when this row is bound again. The
                    // dot is hidden directly because no rebind is triggered here.
                    if (beans[position].status == 1) {
                        beans[position].status = 0
                    }
                    hideUnreadPoint()
                    onLikeItemClickListener.onItemClick(beans[position])
                }
            }
            itemView.findViewById<TextView>(R.id.text_name).onClick {
                if (position < beans.size) {
                    if (beans[position].status == 1) {
                        beans[position].status = 0
                    }
                    hideUnreadPoint()
                    onLikeItemClickListener.onUserClick(beans[position])
                }
            }
            itemView.findViewById<ImageView>(R.id.img_round_avatar).onClick {
                if (position < beans.size) {
                    if (beans[position].status == 1) {
                        beans[position].status = 0
                    }
                    hideUnreadPoint()
                    onLikeItemClickListener.onUserClick(beans[position])
                }
            }
        }

        private fun hideUnreadPoint(){
            itemView.findViewById<View>(R.id.view_unread_point).visibility = View.GONE
        }
    }

    interface OnLikeItemClickListener {
        fun onUserClick(bean: MessageLikeBean)

        fun onItemClick(bean: MessageLikeBean)
    }

}
