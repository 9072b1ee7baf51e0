/*
 * Provides the common shell for paged message lists. It inflates a layout holding a state layout,
 * a swipe layout and a load-more recycler view, and drives subclasses through abstract hooks. The
 * presenter is attached in onCreateView and detached in onDestroyView, so it follows each view
 * instance. The first page loads only once per fragment instance; later views restore lastState
 * instead. error switches to a state screen only when getItemCount is zero.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.ui.fragment.LeakWatchBaseCommonFragment

abstract class MessageBaseFragment : LeakWatchBaseCommonFragment(), StateEventListener {

    /**
     * Sent with each request; subclasses compare a result's size to it to decide whether more
     * pages exist.
     */
    protected val pageSize = 20

    /**
     * Cleared after the first load, so a recreated view of the same fragment does not fetch again.
     */
    private var firstLoad = true

    private var loadingMore = false

    fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    /**
     * Holds the last state name switched to, which is "EmptyState", "LoadingState",
     * "NetErrorState", "ExceptionState", or StateLayout.CORE_STATE set by subclasses. It is null
     * before any switch.
     */
    protected var lastState: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_message_base, container, false)

        // Attached before onViewCreated runs loadData, so the presenter has a view to report to
        // from the first request.
        attachPresenter()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is set before the first request, so onDataLoaded finds the recycler view
        // ready.
        initRecyclerView()
        if (firstLoad) {
            loadData(false)
            firstLoad = false
            loadingMore = false
        } else {
            // A recreated view is inflated anew, so the last recorded state is reapplied to it.
            // Nothing is switched while lastState is null.
            lastState?.let {
                view.findViewById<StateLayout>(R.id.state_layout_message).switchState(it)
            }
        }

        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_message)
        // Pull-to-refresh is off, so the first page is requested again only through reload, retry
        // clicks or a first view creation.
        swipe.isEnabled = false

        view.findViewById<StateLayout>(R.id.state_layout_message).setStateEventListener(this)

        // Each scroll-triggered load-more asks for the next page through loadData(true).
        val pullLoadMoreListener = object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadData(true)
            }
        }

        view.findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setOnPullLoadMoreListener(pullLoadMoreListener)

    }

    /**
     * Retries loading when the network error or exception state is clicked.
     */
    override fun onEventListener(state: String?, view: View?) {
        if ("NetErrorState" == state || "ExceptionState" == state) {
            loadData(false)
        }
    }

    protected fun showEmptyState() {
        // switchToTag runs before switchState with the matching name, the same order used in
        // showLoading and the exception branches.
        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchToTag(EmptyState())
        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState("EmptyState")
        // Recorded so that a recreated view can show the empty state again and a later first-page
        // request sends its flag as true.
        lastState = "EmptyState"
    }

    override fun showLoading() {
        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchToTag(LoadingState())
        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState("LoadingState")
        lastState = "LoadingState"
    }

    override fun dismissLoading() {
        // Uses the nullable view rather than requireView, so a call after the view is destroyed
        // does nothing. Only an active load-more footer is finished.
        val recyclerView = view?.findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message)
        if (recyclerView != null && recyclerView.isLoadMore) {
            recyclerView.finishLoadMore()
        }
    }

    /**
     * These call the superclass loading methods directly, bypassing the overrides here that switch
     * the state layout or finish load-more.
     */
    fun showLoadingBase() {
        super.showLoading()
    }

    fun dismissLoadingBase() {
        super.dismissLoading()
    }

    override fun error(e: Throwable) {
        super.error(e)

        // When items are already listed, an error leaves them on screen and only super.error
        // handles it.
        if (getItemCount() == 0) {
            if (e is ApiException) {
                val code = e.code
                when {
                    // Network errors switch to "NetErrorState" without a switchToTag call;
                    // clicking that state triggers a first-page retry.
                    code == ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState("NetErrorState")
                        lastState = "NetErrorState"
                    }
                    // DATA_IS_NULL is shown as an empty list rather than as an exception screen.
                    code == ApiExceptionType.DATA_IS_NULL.code -> showEmptyState()
                    else -> {
                        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchToTag(ExceptionState())
                        requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState("ExceptionState")
                        lastState = "ExceptionState"
                    }
                }

            } else {
                requireView().findViewById<StateLayout>(R.id.state_layout_message).switchToTag(ExceptionState())
                requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState("ExceptionState")
                lastState = "ExceptionState"
            }
        }


    }

    /**
     * Reloads the first page. When items are listed, subclasses send the flag as true.
     */
    fun reload() {
        loadData(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        detachPresenter()
    }

    protected abstract fun loadData(isLoadMore: Boolean)

    protected abstract fun initRecyclerView()

    protected abstract fun attachPresenter()

    protected abstract fun detachPresenter()

    protected abstract fun getItemCount(): Int


    override fun onBackPressedSupport(): Boolean {
        return false
    }

}
