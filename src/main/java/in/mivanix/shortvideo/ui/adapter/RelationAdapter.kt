/*
 * Shows a user's relation list, either fans or following, in a load-more RecyclerView, one row per
 * RelationBean with an avatar, a nickname and a relation button. updateList fills the list and
 * remembers the list type, which the click handlers later use to pick analytics event names.
 * updateFollowStatus changes rows in place after a follow change. Each bind reads its row from
 * items by position. Clicks hand the bean to RelationItemListener: a tap on the row counts as an
 * item click, and a tap on the button is routed by the row's current follow status.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.adapter.CommonListLoadMoreAdapter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.ui.view.RelationButton
import org.jetbrains.anko.sdk25.coroutines.onClick

class RelationAdapter(val listener: RelationItemListener) : CommonListLoadMoreAdapter() {
    /**
     * This is the only source of rows: getDataCount reports its size, and every bind and click
     * indexes into it.
     */
    val items = mutableListOf<RelationBean>()
    /**
     * Holds the value from the last updateList call and is read only by the click handlers when
     * they choose analytics event names.
     */
    private var listType: RelationListType? = null

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_relation_common, parent, false)
        return FollowingViewHolder(itemView)
    }

    override fun getDataCount(): Int {
        return items.size
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FollowingViewHolder) {
            holder.bindItem(position)
            holder.bindClick(position)
        }
    }

    /**
     * With clear false the new rows are appended after the existing ones. A null list adds
     * nothing, but listType is still replaced and the whole list is redrawn.
     */
    fun updateList(listType: RelationListType?, list: List<RelationBean>?, clear: Boolean) {
        this.listType = listType
        if (clear) {
            items.clear()
        }
        list?.let { items.addAll(list) }
        notifyDataSetChanged()
    }

    /**
     * Every row whose userId matches gets the status in string form, and a null status becomes the
     * text "null". The list is redrawn once for each match and not at all when nothing matches.
     */
    fun updateFollowStatus(userId: String?, followStatus: Int?) {
        items.forEach {
            if (it.userId == userId) {
                it.followStatus = followStatus.toString()
                notifyDataSetChanged()
            }
        }
    }

    fun getFirstSortField(): String {
        // Returns an empty string when there is no first row or that row has no sortField.
        return items.firstOrNull()?.sortField ?: ""
    }

    inner class FollowingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindItem(position: Int) {
            // A position past the end is skipped, and the row keeps whatever it showed from its
            // last bind.
            if (position >= items.size) return

            val item = items[position]
            (itemView as? View)?.let {
                val avatar = it.findViewById<ImageView>(R.id.img_round_avatar)
                AvatarHelper.showAvatar(it.context, item.avatar, avatar)
                it.findViewById<TextView>(R.id.text_name).text = item.nickName
                it.findViewById<RelationButton>(R.id.relation_button).setRelation(item.followStatus)
            }
        }

        /**
         * Both handlers capture position at bind time and check it against items again on click,
         * so if the list has shrunk in the meantime the tap does nothing instead of failing on an
         * index.
         */
        fun bindClick(position: Int) {
            itemView.onClick {
                if (position < items.size) {
                    val item = items[position]
                    Logger.debug("onClick tid:${item.userId}, nick:${item.nickName}, followStatus:${item.followStatus}, sortField:${item.sortField}, ${item.avatar}")
                    // The event name depends only on whether listType is FANS; every other value,
                    // null included, gets the following-list name.
                    Analytics.getInstance().trackEvent(if (listType == RelationListType.FANS) "u36_FansListClickto27_Amount" else "u35_FollowingClickto27_Amount")
                    listener.onItemClick(item)
                }
            }

            itemView.findViewById<FrameLayout>(R.id.text_button_layout).onClick {
                if (position < items.size) {
                    val item = items[position]
                    Logger.debug("onClick tid:${item.userId}, nick:${item.nickName}, followStatus:${item.followStatus}, sortField:${item.sortField}, ${item.avatar}")
                    // STRANGER and MY_FANS lead to onFollowClick, and FOLLOW and FRIENDS lead to
                    // onFollowingClick. Any other status string is logged but sends no event and
                    // calls no listener method.
                    when (item.followStatus) {
                        RelationType.STRANGER.type.toString() -> {
                            Analytics.getInstance().trackEvent(if (listType == RelationListType.FANS) "u36_Follow_Click" else "u35_Follow_Click")
                            listener.onFollowClick(item)
                        }

                        RelationType.MY_FANS.type.toString() -> {
                            Analytics.getInstance().trackEvent(if (listType == RelationListType.FANS) "u36_Follow_Click" else "u35_Follow_Click")
                            listener.onFollowClick(item)
                        }

                        RelationType.FOLLOW.type.toString() -> {
                            Analytics.getInstance().trackEvent(if (listType == RelationListType.FANS) "u36_Following_Click" else "u35_Following_Click")
                            listener.onFollowingClick(item)
                        }

                        RelationType.FRIENDS.type.toString() -> {
                            Analytics.getInstance().trackEvent(if (listType == RelationListType.FANS) "u36_Friend_Click" else "u35_Friend_Click")
                            listener.onFollowingClick(item)
                        }
                    }
                }
            }
        }
    }

    interface RelationItemListener {
        fun onItemClick(item: RelationBean)
        fun onFollowClick(item: RelationBean)
        fun onFollowingClick(item: RelationBean)
    }
}
