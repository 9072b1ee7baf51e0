/*
 * Shows one user's paged list of followed users or fans, picking the list from the
 * RelationListType in the arguments and loading it through RelationListPresenter. The presenter
 * reports back through the FollowStateView callbacks: showRelations fills the adapter and chooses
 * the list, empty or error state. A follow or unfollow on a row keeps that row in selectedBean
 * until the result arrives, then posts a ValueEvent that this fragment also receives to update the
 * row. onCreate reads the arguments, onCreateView attaches the presenter, onViewCreated registers
 * on EventBus and loads the first page, and onDestroyView undoes the attach and the registration.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.presenter.RelationListPresenter
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.RelationAdapter
import `in`.mivanix.shortvideo.ui.contract.FollowStateView
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.ToastHelper
import kotlinx.android.synthetic.main.fragment_common_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick

class RelationFragment : LeakWatchBaseCommonFragment(), StateEventListener, FollowStateView {
    private var relationType: RelationListType? = null
    private var fromPage: String = ""
    private val presenter = RelationListPresenter()
    private var selectedBean: RelationBean? = null
    /**
     * Rows with a null userId are ignored. A logged-out user is sent to login, and a successful
     * login only reloads the first page; the tapped follow is not carried out.
     */
    private val adapter = RelationAdapter(object : RelationAdapter.RelationItemListener {
        override fun onFollowClick(bean: RelationBean) {
            if (null == bean.userId) {
                return
            }
            if (ProfileSession.getInstance().isLoggedIn) {
                follow(bean)
            } else {
                // The action string passed to login tells which list and which button started the
                // login.
                val action = if (relationType == RelationListType.FOLLOWING) "following_list_follow" else "fans_list_follow"
                ProfileSession.getInstance().login(action, object : LoginCallback {
                    override fun onLoginSuccess() {
                        requestList(false)
                    }

                    override fun onLoginFail() {}
                })
            }
        }

        override fun onFollowingClick(bean: RelationBean) {
            if (null == bean.userId) {
                return
            }
            if (ProfileSession.getInstance().isLoggedIn) {
                unfollow(bean);
            } else {
                val action = if (relationType == RelationListType.FOLLOWING) "following_list_unfollow" else "fans_list_unfollow"
                ProfileSession.getInstance().login(action, object : LoginCallback {
                    override fun onLoginSuccess() {
                        requestList(false)
                    }

                    override fun onLoginFail() {}
                })
            }
        }

        override fun onItemClick(bean: RelationBean) {
            when (relationType) {
                // A null userId opens the user center with an empty id; "u35" and "u36" are the
                // same page ids that getTrackPageId returns.
                RelationListType.FOLLOWING -> UserCenterActivity.launch(_mActivity, bean.userId
                        ?: "", "u35")
                RelationListType.FANS -> UserCenterActivity.launch(_mActivity, bean.userId
                        ?: "", "u36")
                else -> {}
            }
        }
    })

    /**
     * A reply with exactly this many rows counts as a full page, which means more may follow.
     */
    private val pageSize = 20
    /**
     * Read from the arguments and sent to the presenter with the logged-in user's own id.
     */
    private var followId: String = ""

    companion object {
        fun newInstance(type: RelationListType, followId: String, fromPage: String?): RelationFragment {
            // These keys must match the ones read back in onCreate.
            val args = bundleOf("relation_type" to type, "followId" to followId, "fromPage" to fromPage)
            return RelationFragment().apply { arguments = args }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or mistyped argument leaves relationType null, so no list is requested and no
        // title or empty state is set.
        relationType = arguments?.get("relation_type") as? RelationListType
        followId = arguments?.get("followId") as? String ?: ""
        fromPage = arguments?.getString("fromPage") ?: ""
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.fragment_common_list, container, false)
        // Attaching here makes the presenter's view available before onViewCreated calls
        // requestList.
        presenter.attachView(this)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering happens before the first request, so row updates posted by follow results
        // are received. The registration is removed in onDestroyView.
        EventBus.getDefault().register(this)
        initView()
        requestList(false)
    }

    private fun initView() {
        tv_trans_toolbar_back_icon.onClick {
            activity?.finish()
        }

        when (relationType) {
            RelationListType.FOLLOWING -> tv_toolbar_center_title.setText(R.string.mivanix_relation_title_following)
            RelationListType.FANS -> tv_toolbar_center_title.setText(R.string.mivanix_relation_title_fans)
            else -> {}
        }

        // Pull-to-refresh is turned off, so new rows come only through load-more.
        common_recycler_swipe_refresh.isEnabled = false

        common_list_container.setStateEventListener(this)

        initRecyclerView()
    }

    private fun requestList(isLoadMore: Boolean) {
        val userId = AccountSession.getInstance().userId
        // The first page sends an empty cursor. Later pages send the last listed row's sortField.
        val pageType = if (isLoadMore) adapter.items.lastOrNull()?.sortField ?: "" else ""
        when (relationType) {
            RelationListType.FOLLOWING -> presenter.loadFollowList(userId, followId, pageSize, pageType, isLoadMore)
            RelationListType.FANS -> presenter.loadFanList(userId, followId, pageSize, pageType, isLoadMore)
            else -> {}
        }
    }

    private fun getTrackPageId(): String {
        return when (relationType) {
            RelationListType.FOLLOWING -> "u35"
            RelationListType.FANS -> "u36"
            else -> ""
        }
    }

    private fun follow(bean: RelationBean) {
        val myUserId = AccountSession.getInstance().userId
        val accessToken: String = ProfileSession.getInstance().token
        // This calls the base showLoading rather than the override below, so the list is not
        // swapped for the full-screen loading state.
        super.showLoading()
        // Kept so that showFollowState or showUnfollowState knows which row the result belongs to.
        selectedBean = bean
        presenter.follow(myUserId, bean.userId.toString(), accessToken, getTrackPageId())
    }

    private fun unfollow(bean: RelationBean) {
        val myUserId = AccountSession.getInstance().userId
        val accessToken: String = AccountSession.getInstance().account?.stoken ?: ""
        super.showLoading()
        selectedBean = bean
        presenter.unfollow(myUserId, bean.userId.toString(), accessToken, getTrackPageId())
    }

    override fun showFollowState(isSuccess: Boolean, followResult: FollowResultBean?) {
        super.dismissLoading()
        if (isSuccess && followResult != null) {
            // The relation value is stored as text. postRelationChangeEvent parses it back, so a
            // relation of 1 becomes "1" and then 1, and non-numeric text becomes a null count.
            selectedBean?.followStatus = followResult.relation.toString()
            postRelationChangeEvent()
        } else {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_follow_msg)
        }
    }

    override fun showUnfollowState(isSuccess: Boolean, followResult: FollowResultBean?) {
        super.dismissLoading()
        if (isSuccess && followResult != null) {
            selectedBean?.followStatus = followResult.relation.toString()
            postRelationChangeEvent()
        } else {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_unfollow_msg)
        }
    }

    private fun postRelationChangeEvent() {
        val event = ValueEvent()
        // text carries the user id and count carries the new status. Every registered subscriber
        // gets the event, this fragment included.
        event.text = selectedBean?.userId ?: ""
        event.count = selectedBean?.followStatus?.toIntOrNull()
        EventBus.getDefault().post(event)
    }

    override fun showRelations(isLoadMore: Boolean, relations: List<RelationBean>) {
        // The last argument is true for a first page, so that page replaces the rows; load-more
        // pages are passed false.
        adapter.updateList(relationType, relations, isLoadMore.not())
        // Example: 20 rows keeps load-more on, while 7 rows turns it off.
        common_recycler.setHasMore(pageSize == relations.size)
        // The empty state is shown only when the page is short and the adapter holds no rows. A
        // first page of 0 rows shows it, and a short page after earlier rows does not.
        if (pageSize != relations.size && adapter.getItemCount() == 0) {
            showEmptyState()
        } else {
            common_list_container.switchState(StateLayout.CORE_STATE)
        }
    }

    /**
     * Same paging and empty-state rules as showRelations, applied to the other list callback.
     */
    override fun showUnfollowedRelations(isLoadMore: Boolean, bloggers: List<RelationBean>) {
        adapter.updateList(relationType, bloggers, isLoadMore.not())
        common_recycler.setHasMore(pageSize == bloggers.size)
        if (pageSize != bloggers.size && adapter.getItemCount() == 0) {
            showEmptyState()
        } else {
            common_list_container.switchState(StateLayout.CORE_STATE)
        }
    }

    /**
     * Retry from the network error state reloads from the first page.
     */
    override fun onEventListener(tag: String?, view: View?) {
        when (tag) {
            "NetErrorState" -> {
                requestList(false)
            }
        }
    }

    /**
     * The full loading state replaces the list content here; follow and unfollow skip it by
     * calling the base version.
     */
    override fun showLoading() {
        common_list_container.switchToTag(LoadingState())
        common_list_container.switchState("LoadingState")
    }

    /**
     * Only the load-more footer is ended here.
     */
    override fun dismissLoading() {
        finishLoadMore()
    }

    private fun showEmptyState() {
        when (relationType) {
            RelationListType.FOLLOWING -> common_list_container.switchToTag(EmptyState(R.string.mivanix_relation_following_empty_tips))
            RelationListType.FANS -> common_list_container.switchToTag(EmptyState(R.string.mivanix_relation_fans_empty_tips))
            else -> {}
        }
        common_list_container.switchState("EmptyState")
    }

    override fun error(e: Throwable) {
        super.error(e)
        // The state is switched only when no rows are shown, so a failed load-more keeps the rows
        // already loaded.
        if (adapter.itemCount == 0) {
            when (e) {
                is ApiException -> {
                    when (e.code) {
                        // NetErrorState is the tag whose retry reaches onEventListener.
                        ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                            common_list_container.switchState("NetErrorState")
                        }
                        // A null-data error is shown as an empty list, not as an error.
                        ApiExceptionType.DATA_IS_NULL.code -> {
                            showEmptyState()
                        }
                        else -> {
                            common_list_container.switchToTag(ExceptionState())
                            common_list_container.switchState("ExceptionState")
                        }
                    }
                }
                else -> {
                    common_list_container.switchToTag(ExceptionState())
                    common_list_container.switchState("ExceptionState")
                }
            }
        }
    }

    private fun finishLoadMore() {
        // The null check covers calls that arrive after the view is gone, when the synthetic view
        // property gives null.
        if (common_recycler != null && common_recycler.isLoadMore()) {
            common_recycler.finishLoadMore()
        }
    }

    private fun initRecyclerView() {
        common_recycler.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                requestList(true)
            }
        })
        common_recycler.setLinearLayoutManager()
        common_recycler.setAdapter(adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        // The adapter is a field and outlives the view, so clearing it makes a recreated view
        // start with no rows and an empty cursor.
        adapter.items.clear()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        // The adapter gets the user id and the status. A null count comes from a relation that is
        // not numeric.
        adapter.updateFollowStatus(event.text, event.count)
    }

    override fun onStart() {
        super.onStart()
        // The top padding equals the status bar height, or 0 when there is no activity.
        common_list_root?.setPadding(0, activity?.statusBarHeight ?: 0, 0, 0)
    }

    override fun onResume() {
        super.onResume()
        when (relationType) {
            // Tracked on every resume with the same page id used for follow calls and the page the
            // user came from.
            RelationListType.FOLLOWING -> Analytics.getInstance().trackScreenFrom(activity, "u35", fromPage)
            RelationListType.FANS -> Analytics.getInstance().trackScreenFrom(activity, "u36", fromPage)
            else -> {}
        }
    }
}

// Call forms used above, mapped onto the current APIs.
private val Context?.statusBarHeight: Int get() = getStatusBarHeight()
