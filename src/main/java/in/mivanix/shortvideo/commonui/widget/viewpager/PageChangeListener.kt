/*
 * Callbacks that ViewPagerLayoutManager sends as pages attach, settle and detach.
 */
package `in`.mivanix.shortvideo.commonui.widget.viewpager

interface PageChangeListener {
    fun onFirstChildAttached()
    fun onPageSelected(position: Int, isLast: Boolean)
    fun onPageDetached(isNext: Boolean, position: Int)
}
