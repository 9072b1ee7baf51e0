/*
 * Adapter for the home screen's bottom tab row. Selection is kept as the isSelected flag on each
 * HomeTabData. setSelectedPosition sets exactly one flag and rebinds every row, selectedTab finds
 * the flagged tab, and onBindViewHolder picks each icon from it. updateTipCount finds a tab by id,
 * changes its badge count and rebinds only that row; taps report the holder's position to the
 * listener.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.network.response.bean.HomeTabData

/**
 * The home screen's bottom tabs: one icon each (the pressed icon on the selected tab), a badge
 * with the tab's tip count, and a "shoot" button for the tab that has no icons.
 */
class MainTabAdapter(
    private val context: Context,
    initialPosition: Int,
    private val tabs: ArrayList<HomeTabData>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<MainTabAdapter.TabHolder>() {

    companion object {
        val initialPosition = 0
    }

    /**
     * The constructor's initialPosition is applied here, so the chosen tab is flagged before the
     * first bind; an out-of-range value leaves the flags as they came in.
     */
    init {
        setSelectedPosition(initialPosition)
    }

    val selectedTab: HomeTabData?
        get() = tabs.firstOrNull { it.isSelected == true }

    fun getTab(position: Int): HomeTabData? = tabs.getOrNull(position)

    fun updateTipCount(tabId: String?, count: Long) {
        // A tabId that matches no tab changes nothing and triggers no rebind.
        val index = tabs.indexOfFirst { it.id == tabId }
        if (index >= 0) {
            tabs[index].tipCount = count
            notifyItemChanged(index)
        }
    }

    fun setSelectedPosition(position: Int) {
        if (position !in tabs.indices) {
            return
        }
        tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
        notifyDataSetChanged()
    }

    class TabHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_main_tab_icon)
        val shot: TextView = itemView.findViewById(R.id.tv_main_tab_shot)
        val badge: TextView = itemView.findViewById(R.id.tv_main_tab_badge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder {
        return TabHolder(LayoutInflater.from(context).inflate(R.layout.item_main_tab, parent, false))
    }

    override fun getItemCount(): Int = tabs.size

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val tab = tabs[position]
        val image = if (tab.isSelected == true) tab.imagePress else tab.imageNormal
        // A tab with no icon for its current state (null or resource id 0) shows the shoot text
        // instead of an image.
        if (image == null || image == 0) {
            holder.icon.visibility = View.GONE
            holder.shot.visibility = View.VISIBLE
        } else {
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageResource(image)
            holder.shot.visibility = View.GONE
        }
        val count = tab.tipCount ?: 0
        holder.badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Counts above 99 read "99+", e.g. 150 shows "99+" and 7 shows "7"; a null or 0 count
        // hides the badge.
        holder.badge.text = if (count > 99) "99+" else count.toString()
        // adapterPosition is read at tap time rather than captured from the bind position.
        holder.itemView.setOnClickListener { listener.onItemClickListener(it, holder.adapterPosition) }
    }
}
