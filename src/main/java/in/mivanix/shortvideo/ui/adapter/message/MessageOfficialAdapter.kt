/*
 * Shows official notices in a load-more list: the base adapter takes the item count from
 * getDataCount, creates rows through createItemViewHolder and hands each position to
 * bindItemViewHolder, which fills the row and wires its click. Holders read the shared messages
 * list by position, both when binding and when tapped. A status of 1 marks an unread notice, and a
 * click sets it to 0, hides the dot and passes the notice to onItemClickListener.
 */
package `in`.mivanix.shortvideo.ui.adapter.message

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.network.response.bean.MessageOfficialBean
import `in`.mivanix.shortvideo.util.ImageLoader
import org.jetbrains.anko.sdk25.coroutines.onClick

class MessageOfficialAdapter(
        val onItemClickListener: OnItemClickListener)
    : CommonListLoadMoreAdapter() {

    /**
     * Callers fill and replace the entries; the adapter itself only writes back status when a row
     * is clicked.
     */
    val messages: MutableList<MessageOfficialBean> = ArrayList()

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OfficialMsgViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_official, parent, false))
    }

    override fun getDataCount(): Int = messages.size

    /**
     * Holders of any other type are left untouched.
     */
    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OfficialMsgViewHolder){
            holder.bindData(position)
            holder.bindClick(position)
        }
    }

    inner class OfficialMsgViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindData(position: Int){
            // A position past the end, for example after messages shrank, leaves the row showing
            // what it held before.
            if (position >= messages.size) {
                return
            }
            val msg = messages[position]
            // Both branches set the dot's visibility because holders are recycled: without the
            // else, a dot shown for an unread notice would stay on a read one reusing the row.
            if (msg.status == 1) {
                itemView.findViewById<View>(R.id.view_official_msg_unread_point)
                        .visibility = View.VISIBLE
            } else {
                hideUnreadPoint()
            }
            itemView.findViewById<TextView>(R.id.text_official_msg_title).text = msg.title
            itemView.findViewById<TextView>(R.id.text_official_msg_time).text = TextUtils2.formatTimeAgo(msg.publicAt)
            // A blank body hides the content text, so it takes no space; otherwise it is shown and
            // filled.
            if(TextUtils2.isBlank(msg.body)) {
                itemView.findViewById<TextView>(R.id.text_content).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.text_content).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.text_content).text = msg.body
            }
            // With no icon, the details button takes the cover's place and layout_right is pinned
            // right and centred vertically. With an icon, the cover is loaded and layout_right is
            // only pinned right. Each branch builds fresh params, so whatever the layout file set
            // on layout_right is replaced on every bind.
            if(TextUtils2.isBlank(msg.icon)) {
                itemView.findViewById<ImageView>(R.id.img_cover).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.btn_details).visibility = View.VISIBLE
                val param = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                param.addRule(RelativeLayout.CENTER_VERTICAL)
                itemView.findViewById<FrameLayout>(R.id.layout_right).layoutParams = param

            }else{
                itemView.findViewById<ImageView>(R.id.img_cover).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.btn_details).visibility = View.GONE
                ImageLoader.load(itemView.context,msg.icon,itemView.findViewById<ImageView>(R.id.img_cover))
                val param = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                itemView.findViewById<FrameLayout>(R.id.layout_right).layoutParams = param
            }
        }

        fun bindClick(position: Int){
            // The position is captured at bind time, so a tap acts on whatever entry sits at that
            // index when tapped; the size check stops it from reading past a list that has since
            // shrunk.
            itemView.onClick {
                if (position < messages.size) {
                    if(messages[position].status == 1){
                        messages[position].status = 0
                    }
                    hideUnreadPoint()
                    Analytics.getInstance().selectEvent( "u30_FansListClickto27_Amount")
                    onItemClickListener.onItemClick(messages[position])
                }
            }
            itemView.findViewById<ImageView>(R.id.img_official_avatar).onClick {  }
        }

        private fun hideUnreadPoint() {
            itemView.findViewById<View>(R.id.view_official_msg_unread_point)
                    .visibility = View.GONE
        }
    }

    interface OnItemClickListener {
        fun onItemClick(bean: MessageOfficialBean)
    }
}
