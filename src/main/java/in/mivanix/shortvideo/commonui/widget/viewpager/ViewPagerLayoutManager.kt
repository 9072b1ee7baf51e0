/*
 * Turns a LinearLayoutManager into a one-item-per-page pager by attaching a PagerSnapHelper, and
 * reports page events to one PageChangeListener. A child-attach listener on the hosting
 * RecyclerView reports the first attached child and each detached page, using the sign of the last
 * scroll delta to tell direction. Settling to idle reports the snapped page, and setCanScroll
 * switches vertical scrolling off.
 */
package `in`.mivanix.shortvideo.commonui.widget.viewpager

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import `in`.mivanix.shortvideo.logging.Logger

class ViewPagerLayoutManager : LinearLayoutManager {

    companion object {
        private val TAG = ViewPagerLayoutManager::class.java.simpleName
    }

    /**
     * Gates only vertical scrolling; horizontal scrolling is unaffected.
     */
    private var canScroll: Boolean = true
    private var snapHelper: PagerSnapHelper? = null
    private var listener: PageChangeListener? = null

    constructor(context: Context, orientation: Int) : super(context, orientation, false) {
        initSnapHelper()
    }

    constructor(context: Context, orientation: Int, reverseLayout: Boolean) : super(context, orientation, reverseLayout) {
        initSnapHelper()
    }

    private fun initSnapHelper() {
        snapHelper = PagerSnapHelper()
    }

    private var recyclerView: RecyclerView? = null
    override fun onAttachedToWindow(view: RecyclerView?) {
        super.onAttachedToWindow(view)
        snapHelper?.attachToRecyclerView(view)

        // Unregisters from the previously held RecyclerView first, so reattaching to a different
        // view leaves no listener behind on the old one.
        recyclerView?.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
        recyclerView = view

        recyclerView?.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // Fires only when the newly attached view is the sole child, for example the first
            // page after an empty list is filled.
            if (childCount == 1) {
                listener?.onFirstChildAttached()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // A zero or positive last delta reports true. For example, dragging to a later item
            // gives a positive dy, so the page leaving the screen is reported with true.
            if (scrollDelta >= 0) {
                listener?.onPageDetached(true, getPosition(view))
            } else {
                listener?.onPageDetached(false, getPosition(view))
            }
        }
    }

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                snapHelper?.findSnapView(this)?.let {
                    val position = getPosition(it)
                    // Reports only when a single page is laid out. For example, with 5 items,
                    // settling on position 4 passes isLast = true.
                    if (childCount == 1) {
                        listener?.onPageSelected(position, position == itemCount - 1)
                    }
                }
            }
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    /**
     * Last dx or dy handed to a scroll call, read when a child detaches to decide direction.
     */
    private var scrollDelta: Int = 0
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        scrollDelta = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        scrollDelta = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    fun setListener(listener: PageChangeListener) {
        this.listener = listener
    }

    override fun canScrollVertically(): Boolean {
        return canScroll && super.canScrollVertically()
    }

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }
}
