/*
 * Renders a user-page tab strip whose titles carry formatted counts, and keeps it in step with a
 * ViewPager. Callers set the count fields and setMine, then call refreshTitles to redraw the
 * labels. bindPager wires the pager so that swipes slide the indicator and recolour the tabs, and
 * a tap on a tab moves the pager. Child views are looked up once by id and then served from
 * viewCache.
 */
package `in`.mivanix.shortvideo.ui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColorResource

class UserCenterTabLayout(context: Context?, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    /**
     * These counts are read only by refreshTitles, so a change shows up only after that method is
     * called.
     */
    var videosNo = 0L
    var likesNo = 0L
    var downloadsNo = 0L //下载视频

    private var mine = false //自己的主页才有下载入口，别人的没有
    /**
     * The getter recomputes from mine on each read, so the value follows setMine: 3 when mine is
     * true, otherwise 2. It divides the screen width when the indicator is placed.
     */
    var tabNumbs = if (mine) 3 else 2
        get() {
            return if (mine) {
                3
            } else {
                2
            }
        }

    init {
        View.inflate(context, R.layout.item_tablayout_user_center, this)
        refreshTitles()
    }

    /**
     * Only toggles the third tab's visibility and the flag; call refreshTitles afterwards so the
     * download label gets filled in.
     */
    fun setMine(value: Boolean) {
        if (value) {
            getChildView(R.id.tab2).setVisibility(View.VISIBLE)
        } else {
            getChildView(R.id.tab2).setVisibility(View.GONE)
        }
        mine = value
    }

    fun bindPager(viewPager: ViewPager) {
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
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
                // Centres the indicator under the fractional tab position: with a 1080 px screen,
                // 2 tabs, a 60 px indicator, position 0 and offset 0.5, this gives 1080 * 1.0 / 2
                // - 30 = 510.
                getChildView(R.id.view_indicator).translationX = ScreenUtils.getScreenWidth() * (position + positionOffset + 0.5f) / tabNumbs - ViewMeasureHelper.instance.measureWidth(getChildView(R.id.view_indicator)) / 2
            }

        })

        bindClick(viewPager)
        viewPager.setCurrentItem(0, false)
        // Colours are set directly because moving to the item the pager already shows may not
        // report a page selection.
        setPageSelected(0)
    }

    /**
     * Highlights the tab at position and dims the other two; a position outside 0..2 leaves the
     * colours unchanged.
     */
    private fun setPageSelected(position: Int) {
        when (position) {
            0 -> {
                (getChildView(R.id.tab0) as TextView).textColorResource = R.color.mivanix_text_color_white
                (getChildView(R.id.tab1) as TextView).textColorResource = R.color.transparent_70_white_color
                (getChildView(R.id.tab2) as TextView).textColorResource = R.color.transparent_70_white_color
            }
            1 -> {
                (getChildView(R.id.tab1) as TextView).textColorResource = R.color.mivanix_text_color_white
                (getChildView(R.id.tab0) as TextView).textColorResource = R.color.transparent_70_white_color
                (getChildView(R.id.tab2) as TextView).textColorResource = R.color.transparent_70_white_color
            }
            2 -> {
                (getChildView(R.id.tab2) as TextView).textColorResource = R.color.mivanix_text_color_white
                (getChildView(R.id.tab0) as TextView).textColorResource = R.color.transparent_70_white_color
                (getChildView(R.id.tab1) as TextView).textColorResource = R.color.transparent_70_white_color
            }
        }
    }


    fun refreshTitles() {
        var title0 = resources.getString(R.string.mivanix_title_videos)
        // A count of zero or less shows the bare title; otherwise a space and the formatted count
        // are appended.
        if (videosNo > 0) {
            title0 += " ${TextUtils2.formatCount(videosNo)}"
        }
        (getChildView(R.id.tab0) as TextView).text = title0

        var title1 = resources.getString(R.string.mivanix_title_likes)
        if (likesNo > 0) {
            title1 += " ${TextUtils2.formatCount(likesNo)}"
        }
        (getChildView(R.id.tab1) as TextView).text = title1

        // The third tab's text is written only when mine is true, so on other users' pages it
        // keeps whatever text it had.
        if (mine) {
            var title2 = resources.getString(R.string.mivanix_download_label)
            if (downloadsNo > 0) {
                title2 += " ${TextUtils2.formatCount(downloadsNo)}"
            }
            (getChildView(R.id.tab2) as TextView).text = title2
        }
    }

    private fun bindClick(pager: ViewPager) {
        (getChildView(R.id.tab0) as TextView).onClick { pager.setCurrentItem(0, true) }
        (getChildView(R.id.tab1) as TextView).onClick { pager.setCurrentItem(1, true) }
        (getChildView(R.id.tab2) as TextView).onClick { pager.setCurrentItem(2, true) }
    }

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Calls findViewById only on the first request for an id and returns the cached view
     * afterwards; the map is created on first use.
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
