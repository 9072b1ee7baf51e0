/*
 * Shows a paged list of users loaded through the presenter's loadFollowers and lets one be picked.
 * The picked user goes back to the host activity as a result and to an optional listener, and then
 * the activity finishes. The presenter is attached in onCreateView and detached in onDestroyView.
 * In between, it reports back through showLoading, showRelationList, error and dismissLoading.
 * Those callbacks move the StateLayout between the list, loading, empty, network-error and
 * exception states. Paging is cursor-based: each load-more request sends the adapter's last sort
 * field.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.presenter.FollowerListPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.ui.adapter.MentionAdapter
import `in`.mivanix.shortvideo.ui.contract.RelationListView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import java.io.Serializable
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick

class MentionFragment : LeakWatchBaseCommonFragment(), StateEventListener,
    RelationListView {

    interface OnSelectListener {
        fun onSelected(item: RelationBean?)
    }

    companion object {
        /**
         * Only from_page goes into the arguments bundle; the listener is set on a plain field of
         * the new instance.
         */
        fun create(from: String?, listener: OnSelectListener?): MentionFragment {
            return MentionFragment()
                .apply {
                    this.arguments = bundleOf("from_page" to from)
                    this.listener = listener
                }
        }
    }

    private var listener: OnSelectListener? = null

    /**
     * Stays empty when no from_page argument was given; it is read in onCreate and sent with the
     * screen-tracking call in onResume.
     */
    private var fromPage: String = ""

    /**
     * Also decides whether more pages exist: a page with exactly this many items marks the list as
     * having more.
     */
    private val pageSize = 20

    private val presenter = FollowerListPresenter()
    private val adapter = MentionAdapter(object : MentionAdapter.MentionItemListener {
        override fun onItemClick(bean: RelationBean?) {
            // Hands the chosen user back to the calling activity, then closes it
            bean?.let {
                val result = Intent().apply {
                    // The bean must really implement Serializable, or this cast throws.
                    putExtra(IntentConstants.INTENT_USER_INFO, it as Serializable)
                }
                // -1 is the value of Activity.RESULT_OK. A null bean skips both the result and the
                // listener, but the activity still finishes.
                this@MentionFragment._mActivity?.setResult(-1, result)

                listener?.onSelected(it)
            }
            this@MentionFragment._mActivity?.finish()
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fromPage = arguments?.getString("from_page") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_list, container, false)
            .apply {
                // Attaching here, before onViewCreated calls loadData, means the presenter has a
                // view when it reports the first load.
                presenter.attachView(this@MentionFragment)
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadData(false)
    }

    override fun onResume() {
        Analytics.getInstance().trackScreenFrom(_mActivity, "u37", fromPage)
        super.onResume()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.tv_trans_toolbar_back_icon).onClick {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tv_toolbar_center_title)
            .setText(R.string.mivanix_relation_title_mention)

        // Pull-to-refresh is turned off, so new data comes only from the first load, retries and
        // load-more.
        requireView().findViewById<SwipeRefreshLayout>(R.id.common_recycler_swipe_refresh)
            .isEnabled = false

        requireView().findViewById<StateLayout>(R.id.common_list_container)
            .setStateEventListener(this)

        setupRecycler()
    }

    private fun loadData(loadMore: Boolean) {
        val userId = AccountSession.getInstance().userId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""

        // A first-page load sends an empty sort field; load-more sends the last item's sort field
        // as the cursor.
        val sortField = if (loadMore) adapter.getLastSortField() else ""

        presenter.loadFollowers(userId, stoken, pageSize, sortField, loadMore)
    }


    override fun showRelationList(loadMore: Boolean, result: List<RelationBean>) {
        // The second argument is true only for a first-page load.
        adapter.updateRelations(result, !loadMore)

        requireView().findViewById<LoadMoreRecyclerView>(R.id.common_recycler).setHasMore(
            pageSize == result.size)

        // The empty state needs both a short page and an empty adapter. For example, a first page
        // of 0 items shows it, while a first page of 7 items, or any full page of 20, shows the
        // list.
        if (pageSize != result.size && adapter.itemCount == 0) {
            showEmptyState()
        } else {
            requireView().findViewById<StateLayout>(R.id.common_list_container).switchState(StateLayout.CORE_STATE)
        }
    }

    override fun onEventListener(state: String?, view: View?) {
        // Only the network-error state retries, and it reloads from the first page.
        if ("NetErrorState" == state) {
            loadData(false)
        }
    }

    override fun showLoading() {
        // The state object is registered through switchToTag first, so that switchState can then
        // find it by its name.
        requireView().findViewById<StateLayout>(R.id.common_list_container)
            .switchToTag(LoadingState())

        requireView().findViewById<StateLayout>(R.id.common_list_container)
            .switchState("LoadingState")
    }

    override fun dismissLoading() {
        // Ends only the load-more footer; the StateLayout is switched by showRelationList or error
        // instead.
        finishLoadMore()
    }

    private fun showEmptyState() {
        requireView().findViewById<StateLayout>(R.id.common_list_container)
            .switchToTag(EmptyState(R.string.mivanix_mention_empty_tips))

        requireView().findViewById<StateLayout>(R.id.common_list_container).switchState("EmptyState")
    }

    override fun error(e: Throwable) {
        super.error(e)

        // Errors while items are already listed change no state, so a failed load-more keeps the
        // current list on screen.
        if (adapter.itemCount == 0) {
            if (e is ApiException) {
                when {
                    // A network-unavailable code shows the network-error state, whose event
                    // reloads the first page.
                    e.code == ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                        requireView().findViewById<StateLayout>(R.id.common_list_container)
                            .switchState("NetErrorState")
                    }
                    // A null-data response is treated like an empty result.
                    e.code == ApiExceptionType.DATA_IS_NULL.code -> {
                        showEmptyState()
                    }
                    else -> {
                        requireView().findViewById<StateLayout>(R.id.common_list_container)
                            .switchToTag(ExceptionState())

                        requireView().findViewById<StateLayout>(R.id.common_list_container)
                            .switchState("ExceptionState")
                    }
                }
            } else {
                requireView().findViewById<StateLayout>(R.id.common_list_container)
                    .switchToTag(ExceptionState())

                requireView().findViewById<StateLayout>(R.id.common_list_container)
                    .switchState("ExceptionState")
            }
        }
    }


    private fun finishLoadMore() {
        // The nullable view check stops requireView from throwing when a callback arrives after
        // the view is gone.
        if (view?.findViewById<LoadMoreRecyclerView>(R.id.common_recycler) != null && requireView().findViewById<LoadMoreRecyclerView>(
                        R.id.common_recycler).isLoadMore) {
            requireView().findViewById<LoadMoreRecyclerView>(R.id.common_recycler).finishLoadMore()
        }
    }

    private fun setupRecycler() {
        // Scrolling to the end triggers loadData(true), which asks for the page after the
        // adapter's last sort field.
        requireView().findViewById<LoadMoreRecyclerView>(R.id.common_recycler).setOnPullLoadMoreListener(object :
            LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadData(true)
            }

        })
        requireView().findViewById<LoadMoreRecyclerView>(R.id.common_recycler).setLinearLayoutManager()
        requireView().findViewById<LoadMoreRecyclerView>(R.id.common_recycler).adapter = adapter
    }

    override fun onDestroyView() {
        // Called on every view teardown, including after an item was picked and the activity
        // finished.
        requireActivity().setResult(Activity.RESULT_CANCELED)
        super.onDestroyView()
        presenter.detachView()
        // Empties the adapter's backing list when the view is destroyed.
        adapter.getRelations().clear()
    }

    override fun onStart() {
        super.onStart()
        // Pads the root view down by the status bar height, or by 0 when the fragment has no
        // activity.
        view?.findViewById<LinearLayout>(R.id.common_list_root)?.let {
            it.setPadding(0, activity?.getStatusBarHeight() ?: 0, 0, 0)
        }
    }
}
