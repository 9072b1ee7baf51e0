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
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean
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

class MessageAtMeAdapter(
    val onAtmeItemClickListener: OnAtmeItemClickListener
) : CommonListLoadMoreAdapter() {
    val items = ArrayList<MessageAtmeBean>()

    override fun getDataCount() = items.size

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AtMeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_message_common, parent, false
            )
        )

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AtMeViewHolder -> {
                holder.bind(position)
                holder.bindClick(position)
            }
        }
    }

    inner class AtMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Out-of-range positions leave the view unchanged.
            if (position >= items.size) return
            val atmeBean = items[position]
            // Only status 1 shows the dot. The else branch matters because recycled views may
            // still show it.
            if (atmeBean.status != null && atmeBean.status == 1) {
                itemView.view_unread_point.visibility = View.VISIBLE
            } else {
                hideUnreadPoint()
            }
            AvatarHelper.showAvatar(
                itemView.context,
                atmeBean.avatar,
                itemView.img_round_avatar
            )
            itemView.text_active.textResource = R.string.mivanix_message_mentioned_you
            itemView.text_name.text = atmeBean.nickName
            // Must run after the text_active string is set, since its measured width is
            // subtracted. For example, on a 1080 px screen at density 3, 145 dp is 435 px; with
            // text_active at 200 px, the name gets at most 445 px.
            itemView.text_name.maxWidth = ScreenUtils.getScreenWidth() -
                    ScreenUtils.dpToPxInt(145) -
                    ViewMeasureHelper.measureWidth(itemView.text_active)

            // Color is set on every bind so recycled views do not keep an old color.
            itemView.text_comment.textColorResource = R.color.mivanix_white
            if (TextUtils.isEmpty(atmeBean.content)) {
                itemView.text_comment.visibility = View.GONE
            } else {
                itemView.text_comment.text = let {
                    if (TextUtils.isEmpty(atmeBean.atUser)) {
                        atmeBean.content
                    } else {
                        // atUser is a JSON object of string keys to string values, used to tag
                        // mentions in content.
                        val type = object : TypeToken<Map<String, String>>() {}.type
                        val atUser = Gson().fromJson<Map<String, String>>(atmeBean.atUser, type)
                        HtmlTagUtils.buildTaggedHtml(atmeBean.content ?: "", atUser)
                    }
                }
                itemView.text_comment.visibility = View.VISIBLE
            }

            itemView.text_msg_time.text = TextUtils2.formatTimeAgo(atmeBean.publishAt)

            ImageLoader.loadRounded(
                itemView.context, atmeBean.snapshats ?: "",
                itemView.img_video_cover, R.mipmap.mivanix_video_hold,
                R.mipmap.mivanix_video_hold, DimenUtils.dpToPx(3F)
            )

        }

        fun bindClick(position: Int) {
            itemView.onClick {
                // Position is captured at bind time, so each handler rechecks it against the list
                // as it is at click time.
                if (position < items.size) {
                    // Clearing status on the bean keeps the dot hidden when this row is rebound.
                    // The view is hidden right away, without waiting for a rebind.
                    if (items[position].status != null && items[position].status == 1)
                        items[position].status = 0
                    hideUnreadPoint()
                    // Only type 1 goes to onReplyClick. Null and every other type go to
                    // onItemClick.
                    if (items[position].type == null || items[position].type != 1) {
                        onAtmeItemClickListener.onItemClick(items[position])
                    } else {
                        onAtmeItemClickListener.onReplyClick(items[position])
                    }
                }
            }
            itemView.img_video_cover.onClick {
                if (position < items.size) {
                    if (items[position].status != null && items[position].status == 1)
                        items[position].status = 0
                    hideUnreadPoint()
                    onAtmeItemClickListener.onItemClick(items[position])
                }
            }
            itemView.text_name.onClick {
                if (position < items.size) {
                    if (items[position].status != null && items[position].status == 1)
                        items[position].status = 0
                    hideUnreadPoint()
                    onAtmeItemClickListener.onUserClick(items[position])
                }
            }
            itemView.img_round_avatar.onClick {
                if (position < items.size) {
                    if (items[position].status != null && items[position].status == 1)
                        items[position].status = 0
                    hideUnreadPoint()
                    onAtmeItemClickListener.onUserClick(items[position])
                }
            }
        }

        private fun hideUnreadPoint() {
            itemView.view_unread_point.visibility = View.GONE
        }
    }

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
