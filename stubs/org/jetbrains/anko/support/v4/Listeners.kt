// Stand-in for Anko (org.jetbrains.anko.support.v4) onPageChangeListener: a ViewPager page-change
// listener set up block-wise (the app sets onPageSelected).
package org.jetbrains.anko.support.v4

import android.support.v4.view.ViewPager

fun ViewPager.onPageChangeListener(init: __ViewPager_OnPageChangeListener.() -> Unit) {
    val listener = __ViewPager_OnPageChangeListener()
    listener.init()
    addOnPageChangeListener(listener)
}

class __ViewPager_OnPageChangeListener : ViewPager.OnPageChangeListener {

    private var _onPageSelected: ((Int) -> Unit)? = null

    /**
     * Unlike Anko, this stub offers no onPageScrolled setter, so scroll events always go nowhere.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        _onPageSelected?.invoke(position)
    }

    fun onPageSelected(listener: (Int) -> Unit) {
        _onPageSelected = listener
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
