/*
 * Shows a two-tab toolbar with fixed hot and latest titles and couples it to a ViewPager.
 * setupWithPager records the list type, reveals the indicator, adds a page listener that slides
 * the indicator and recolours the titles, and makes a tap on either title switch pages. Selecting
 * the second page also logs an analytics event whose name depends on the recorded type.
 */
package `in`.mivanix.shortvideo.ui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource

class VideoSetTabView(context: Context?, attrs: AttributeSet?) :
    RelativeLayout(context, attrs) {
    /**
     * Decides which event a selection of page 1 logs: exactly "type_hash_tag" picks
     * u25_LatestList, and any other value picks u26_LatestButton_Click.
     */
    private var type = "type_hash_tag"

    init {
        LayoutInflater.from(context).inflate(R.layout.mivanix_view_video_set_tool_bar, this)
        refreshTitles()
    }

    private fun refreshTitles() {
        (getChildView(R.id.tv_tool_left) as TextView).text =
                resources.getString(R.string.mivanix_hot_video)

        (getChildView(R.id.tv_tool_right) as TextView).text =
                resources.getString(R.string.mivanix_latest_video)
    }

    /**
     * addOnPageChangeListener adds to the pager's listeners, so each call registers one more
     * listener.
     */
    fun setupWithPager(type: String, viewPager: ViewPager) {
        this.type = type
        getChildView(R.id.view_video_indicator).visibility = View.VISIBLE
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                setPageSelected(position)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // The tab count is fixed at 2 here; with a 720 px screen, a 40 px indicator,
                // position 1 and offset 0, the result is 720 * 1.5 / 2 - 20 = 520.
                getChildView(R.id.view_video_indicator).translationX = ScreenUtils.getScreenWidth() * (position + positionOffset + 0.5f) / 2 - ViewMeasureHelper.instance.measureWidth(getChildView(R.id.view_video_indicator)) / 2
            }

        })

        bindClick(viewPager)
        viewPager.setCurrentItem(0, false)
        // Selecting page 0 directly colours the titles without logging, since only page 1 triggers
        // an event.
        setPageSelected(0)
    }

    private fun setPageSelected(position: Int) {
        when (position) {
            0 -> {
                (getChildView(R.id.tv_tool_left) as TextView).textColorResource = R.color.mivanix_white
                (getChildView(R.id.tv_tool_right) as TextView).textColorResource = R.color.transparent_70_white_color
            }
            // Runs on every selection of the second page, whether by swipe, by a tap on the right
            // title or by setCurrentItem, so each of these logs an event.
            1 -> {
                if ("type_hash_tag" == type) {
                    Analytics.getInstance().logEvent("u25_LatestList")
                } else {
                    Analytics.getInstance().logEvent("u26_LatestButton_Click")
                }
                (getChildView(R.id.tv_tool_right) as TextView).textColorResource = R.color.mivanix_white
                (getChildView(R.id.tv_tool_left) as TextView).textColorResource = R.color.transparent_70_white_color
            }
        }
    }

    private fun bindClick(pager: ViewPager) {
        (getChildView(R.id.tv_tool_left) as TextView).onClick {
            pager.setCurrentItem(
                0,
                true
            )
        }
        (getChildView(R.id.tv_tool_right) as TextView).onClick {
            pager.setCurrentItem(
                1,
                true
            )
        }
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Caches each looked-up child by id; the layout is inflated once in init, so cached views stay
     * valid for the life of this view.
     */
    fun getChildView(id: Int): View {
        viewCache = viewCache ?: HashMap<Int, View>()
        viewCache?.let { cache ->
            return cache[id] ?: run {
                val view = findViewById<View>(id)
                cache[id] = view
                view
            }
        }
        return findViewById(id)
    }
}
