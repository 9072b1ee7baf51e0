package `in`.mivanix.shortvideo.ui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import kotlinx.android.synthetic.main.item_message_tab.view.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource

/**
 * The message centre's tab row: one tab per pager page, titled by the pager adapter, each with an
 * unread badge (msgNo) fed from the stored message counts (0 official, 1 fans, 2 @me, 3 comments,
 * 4 likes).
 */
class MessageTabLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    class Tab(val title: TextView, val msgNo: TextView)

    val tabs = ArrayList<Tab>()

    private var viewPager: ViewPager? = null

    /**
     * Builds the tabs for the pager's pages and opens the page at index; an index outside the
     * pages keeps the pager's current page.
     */
    fun setupViewPager(viewPager: ViewPager, index: Int) {
        this.viewPager = viewPager
        orientation = HORIZONTAL
        removeAllViews()
        tabs.clear()
        val count = viewPager.adapter?.count ?: 0
        for (i in 0 until count) {
            val tabView = LayoutInflater.from(context).inflate(R.layout.item_message_tab, this, false)
            addView(tabView, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            val tab = Tab(tabView.tv_message_tab_title, tabView.tv_message_tab_no)
            tab.title.text = viewPager.adapter?.getPageTitle(i)
            tabView.onClick { viewPager.setCurrentItem(i, true) }
            tabs.add(tab)
        }
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                setPageSelected(position)
            }
        })
        refreshMsgNos()
        if (index in 0 until count) {
            viewPager.setCurrentItem(index, false)
        }
        setPageSelected(viewPager.currentItem)
    }

    /**
     * Shows each tab's unread count from the stored counts; a zero count hides the badge.
     */
    fun refreshMsgNos() {
        val bean = PushMessageManager.getLastMessageCount()
        val counts = listOf(bean.officialNum, bean.fansNum, bean.atMeNum, bean.commentsNum, bean.likeNum)
        tabs.forEachIndexed { i, tab ->
            val no = counts.getOrNull(i) ?: 0L
            tab.msgNo.text = no.toString()
            tab.msgNo.visibility = if (no > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * The shown tab is highlighted and counts as read: its badge goes and its stored count is set to
     * 0, so a later refresh does not bring it back.
     */
    private fun setPageSelected(position: Int) {
        tabs.forEachIndexed { i, tab ->
            tab.title.textColorResource = if (i == position) R.color.mivanix_white else R.color.transparent_70_white_color
        }
        val tab = tabs.getOrNull(position) ?: return
        tab.msgNo.visibility = View.GONE
        val bean = PushMessageManager.getLastMessageCount()
        when (position) {
            0 -> bean.officialNum = 0
            1 -> bean.fansNum = 0
            2 -> bean.atMeNum = 0
            3 -> bean.commentsNum = 0
            4 -> bean.likeNum = 0
        }
        bean.save()
    }
}
