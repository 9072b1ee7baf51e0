package `in`.mivanix.shortvideo.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.network.response.bean.RelationBean

/**
 * Rows of users that can be mentioned (avatar and name). A tap hands the row's user to the
 * listener.
 */
class MentionAdapter(private val listener: MentionItemListener) : CommonListLoadMoreAdapter() {
    private val relations = mutableListOf<RelationBean>()

    interface MentionItemListener {
        fun onItemClick(bean: RelationBean?)
    }

    fun getRelations(): MutableList<RelationBean> = relations

    /**
     * With clear true the list is replaced, otherwise the rows are appended.
     */
    fun updateRelations(list: List<RelationBean>, clear: Boolean) {
        if (clear) {
            relations.clear()
        }
        relations.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The paging cursor for the next page; "" when nothing is listed.
     */
    fun getLastSortField(): String = relations.lastOrNull()?.sortField ?: ""

    override fun getDataCount(): Int = relations.size

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            MentionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mention_user, parent, false))

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = relations.getOrNull(position)
        (holder as? MentionViewHolder)?.let {
            AvatarHelper.showAvatar(it.itemView.context, bean?.avatar, it.avatar)
            it.name.text = bean?.nickName
            it.itemView.setOnClickListener { listener.onItemClick(bean) }
        }
    }

    class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar = itemView.findViewById<View>(R.id.img_round_avatar) as ImageView
        val name = itemView.findViewById<View>(R.id.text_name) as TextView
    }
}
