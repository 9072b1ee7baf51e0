/*
 * Runs the follow tab: a header strip of followed users above a two-column feed of their videos,
 * with blocks of recommended users spliced into the feed, and a recommendation panel shown when
 * the user follows nobody or the feed is empty. Each refresh starts by asking the presenter for
 * the followed users, and the result decides the next step: a non-empty list resets paging and
 * loads the first video page, while an empty one loads recommendations instead. Results come back
 * through the FollowView callbacks, which update the adapters and switch the state layout. Follow
 * changes made elsewhere arrive as EventBus events.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.ext.ViewClickBinder
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerAdapter
import `in`.mivanix.shortvideo.commonui.listitem.recycle.RecyclerDataItem
import `in`.mivanix.shortvideo.commonui.recyclerview.HeaderAndFooterWrapper
import `in`.mivanix.shortvideo.commonui.recyclerview.LoadMoreWrapper
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.GridListItemDecoration
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.HorizontalRecyclerView
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.FollowFlowOutput
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.FollowPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.ui.activity.RelationActivity
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.adapter.FollowCelebrityAdapter
import `in`.mivanix.shortvideo.ui.adapter.FollowPersonListAdapter
import `in`.mivanix.shortvideo.ui.constant.AppGlobalConstant
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.ui.item.FollowVideoCelebrityItem
import `in`.mivanix.shortvideo.ui.item.FollowVideoFlowItem
import `in`.mivanix.shortvideo.ui.contract.FollowView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.ScreenUtils
import `in`.mivanix.shortvideo.util.ToastHelper
import kotlinx.android.synthetic.main.activity_follow.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter is attached in initView and detached in onDestroy, and the EventBus registration
 * follows the same span from onCreate to onDestroy.
 */
class FollowFragment : LeakWatchBaseCommonFragment(), StateEventListener, FollowView {


    private var celebrityAdapter: FollowCelebrityAdapter? = null
    /**
     * Recommendation page counter sent with every feed and refresh request. It goes back to 0 when
     * the followed-user list reloads and goes up once for each celebrity block inserted or
     * refreshed.
     */
    private var recommendPageIndex: Int = 0

    /**
     * Server-side feed position of the most recently inserted celebrity block, sent with the next
     * feed request.
     */
    private var lastCelebrityPos: Int = 0

    private var headerAndFooterWrapper: HeaderAndFooterWrapper<RelationBean>? = null
    private var headView: View? = null
    private var adapter: CustomRecyclerAdapter? = null

    private var userAdapter: FollowPersonListAdapter? = null
    private var followUserHlv: HorizontalRecyclerView? = null
    /**
     * Cleared only after a logged-in onResume has made the first load, so until login every resume
     * tries again.
     */
    private var isFirstTime = true
    /**
     * Starts true and is set true again after the first onResume load, so the next
     * onSupportVisible skips its own reload and then clears the flag.
     */
    private var isOnResumeRequest = true
    /**
     * Decides whether the bottom placeholder strip is visible.
     */
    private var isFromMainPage: Boolean? = false
    private var presenter: FollowPresenter = FollowPresenter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration check keeps a second onCreate from registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A routed launch delivers the flag as a string such as "true", which is parsed. A direct
        // launch delivers a boolean. With no arguments the flag is false.
        isFromMainPage = if (activity is RouterActivity && (activity as RouterActivity).isRouted) {
            arguments?.getString(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false
        } else {
            arguments?.getBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE) ?: false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_follow, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    private fun initView() {
        state_layout_video.setStateEventListener(this)
        // The presenter must be attached before any load call, because its results come back
        // through this fragment's FollowView methods.
        presenter.attachView(this)

        val viewPlaceHolder = view_place_holder
        viewPlaceHolder?.visibility = if (isFromMainPage == true) View.VISIBLE else View.GONE

        common_recycler_swipe_refresh?.setOnRefreshListener {
            // 重新获取关注人列表
            rv_follow.setIsLoadFailed(false)
            // A pull-to-refresh reloads without forcing, so the list stays on screen while the
            // swipe spinner runs.
            loadFollowUserList(false)
        }
        adapter = CustomRecyclerAdapter(context)

        userAdapter = FollowPersonListAdapter(context, FOLLOW_PERSON_MAX_NUMBER)
        celebrityAdapter = FollowCelebrityAdapter(context)

        userAdapter?.setListener(object : OnItemClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                activity?.let { act ->
                    if (position >= followPersonMaxNumber) {
                        // 未取得登录用户的id时使用应用提供的id
                        var userId = AccountSession.getInstance().userId
                        if (TextUtils.isEmpty(userId)) {
                            userId = MivanixApplication.instance.defaultUserId
                        }
                        RelationActivity.startRelation(act, RelationListType.FOLLOWING, userId, "u38")
                        Analytics.getInstance().logEvent("u38_following_view_more_click")
                    } else {
                        val relationBean: RelationBean? = userAdapter?.getItem(position)
                        // An item with no user id still opens the user center, with an empty id.
                        UserCenterActivity.launch(act, relationBean?.userId ?: "", "u38")
                        Analytics.getInstance().logEventWithParams("u38_following_click_to_u27", KeyValue("following_users", relationBean?.userId ?: ""))
                    }
                }
            }
        })

        celebrityAdapter?.setSelectionListener(object : FollowCelebrityAdapter.SelectionListener {
            override fun onSelectionChanged(data: ArrayList<RelationBean>?) {
                data?.let {
                    // A null selection keeps the previous selection list. Only the button state
                    // below reacts to it.
                    selectCelebrityList = it
                }

                btn_follow?.let {
                    // The follow button is enabled only while at least one recommended user is
                    // checked.
                    it.isEnabled = data != null && data.size > 0
                }
            }
        })

        btn_follow?.let {
            ViewClickBinder.bindClick(it, View.OnClickListener {
                // The panel is hidden before the batch request. The success and failure callbacks
                // show it again when nothing was followed.
                showRecommendView(false)
                presenter.batchFollowCelebrities(getSelectCelebrity())
            })
        }

        rl_no_recommend_error?.let { rl ->
            ViewClickBinder.bindClick(rl, View.OnClickListener {
                // Retrying from the empty-recommendation error hides it and restarts the whole
                // load chain with a forced refresh.
                showRecommendEmptyView(false)
                loadFollowUserList(true)
            })
        }

    }

    private fun initData() {
        // Sets the feed grid to COLUMN_NUMBER columns. The decoration uses the same count so the
        // spacing lines up with them.
        rv_follow?.setGridLayout(COLUMN_NUMBER)
        rv_follow?.addItemDecoration(GridListItemDecoration(0.5f, COLUMN_NUMBER, false))
        rv_follow?.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadData(true)
            }
        })
        // The user strip is a header of this wrapper, so wrapper positions are shifted by one
        // compared with positions in adapter.
        headerAndFooterWrapper = HeaderAndFooterWrapper(adapter)

        headView = LayoutInflater.from(context).inflate(R.layout.view_header_follow_list, null)
        headerAndFooterWrapper?.addHeaderView(headView)

        rv_follow?.adapter = headerAndFooterWrapper
        rv_follow?.setLoadMoreView(loadingView)

        // The horizontal followed-user list lives inside the header view, not in the fragment
        // layout.
        followUserHlv = headView?.findViewById<HorizontalRecyclerView>(R.id.rv_user)
        // 设置适配器
        followUserHlv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        followUserHlv?.adapter = userAdapter


        // RECOMMEND_MAX_NUMBER 9 divided by 3 gives a 3-column grid, which fits the 9 recommended
        // users into 3 rows.
        rv_recommend_list?.layoutManager = GridLayoutManager(context, RECOMMEND_MAX_NUMBER / 3)
        rv_recommend_list?.addItemDecoration(GridListItemDecoration(3f, 3, false))
        rv_recommend_list?.adapter = celebrityAdapter
    }

    /**
     * Builds the load-more footer. It is null when the fragment has no activity, and then the
     * footer view is left unset.
     */
    val loadingView: LoadMoreWrapper.OnLoadMoreViewListener?
        get() {
            return activity?.let {
                object : LoadMoreWrapper.OnLoadMoreViewListener {
                    override fun getLoadMoreView(): View {
                        return LayoutInflater.from(activity).inflate(R.layout.mivanix_include_recycle_footer, null)
                    }

                    override fun bindLoadMoreView(isNoMore: Boolean, isLoadFailed: Boolean, holder: ViewHolder?) {
                        // 根据不同的状态，设定上下padding，失败的替换View
                        val paddingSize: Int = if (isLoadFailed || isNoMore) {
                            ScreenUtils.dpToPxInt(10)
                        } else {
                            0
                        }

                        holder?.findViewById<LinearLayout>(R.id.loadMoreLayout)?.setPadding(0, paddingSize, 0, ScreenUtils.dpToPxInt(10))

                        // The failed text is hidden first so that only the failed branch turns it
                        // back on. Every other branch leaves it hidden.
                        holder?.setVisible(R.id.tv_load_failed, false)
                        if (isLoadFailed) {
                            holder?.setVisible(R.id.loading_progressbar, false)
                            holder?.setVisible(R.id.tv_loading_describe, false)
                            holder?.setVisible(R.id.tv_no_more, false)
                            holder?.setVisible(R.id.tv_load_failed, true)
                        } else if (isNoMore) {
                            holder?.setVisible(R.id.loading_progressbar, false)
                            holder?.setVisible(R.id.tv_loading_describe, false)
                            holder?.setVisible(R.id.tv_no_more, true)
                        } else {
                            holder?.setVisible(R.id.loading_progressbar, true)
                            holder?.setVisible(R.id.tv_loading_describe, true)
                            holder?.setVisible(R.id.tv_no_more, false)
                        }
                    }
                }
            }
        }

    override fun onStart() {
        super.onStart()
        // 让头部自适应状态栏高度
        rl_follow_page?.setPadding(0, activity?.let {
            getStatusBarHeight(it)
        } ?: 0, 0, 0)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!isOnResumeRequest) {
            // A positive global follow tip count means follows changed elsewhere. The count is
            // cleared and a reload runs.
            if (AppGlobalConstant.followTipCount > 0) {
                AppGlobalConstant.followTipCount = 0 //重置计数
                // The reload is forced only when the header list is empty. Otherwise the old list
                // stays visible under the swipe spinner.
                val isForceLoadRefresh: Boolean = (userAdapter?.datas?.size ?: 0) == 0
                // 列表已有数据时显示下拉刷新状态
                if (!isForceLoadRefresh) {
                    common_recycler_swipe_refresh?.isRefreshing = true
                }
                loadFollowUserList(isForceLoadRefresh)
            }
        }
        isOnResumeRequest = false
        activity?.let {
            Analytics.getInstance().trackScreenWithParams(it, "u38", "u9")
        }

    }

    override fun onResume() {
        super.onResume()
        if (isFirstTime) {
            // While logged out this returns early and leaves isFirstTime true.
            if (!ProfileSession.getInstance().isLoggedIn) {
                return
            }
            isFirstTime = false
            if (AppGlobalConstant.followTipCount > 0) {
                //重置计数
                AppGlobalConstant.followTipCount = 0
            }
            loadFollowUserList(true)
            isOnResumeRequest = true
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Handles follow changes posted on the main thread. The event text holds the user id and its
     * count holds the relation value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        val followId: String = event.text ?: ""
        val isFollowing: Int? = event.count
        // This is true only when no followed users are loaded. That happens only in the else
        // branch below, so the first branch always reloads without forcing.
        val isForceUpdate: Boolean = (userAdapter?.datas?.size ?: 0) == 0

        if ((userAdapter?.datas?.size ?: 0) > 0) {
            // 在当前列表里则直接刷新列表项，否则重新获取后台列表
            if (!refreshCelebrityFollowStatus(followId, isFollowing.toString())) {
                loadFollowUserList(isForceUpdate)
            }
        } else {
            loadFollowUserList(isForceUpdate)
        }

    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun loadFollowUserList(forceUpdate: Boolean) {
        // The recommendation panel is hidden for the whole fetch. The result callbacks decide
        // whether it comes back.
        showRecommendView(false)
        presenter.loadFollowUsers(forceUpdate)
    }

    private fun loadData(isLoadMore: Boolean = false) {
        // The last video's myID serves as the paging cursor. It is empty on the first page or when
        // the video has no id.
        val lastId: String = if (videoList.isNotEmpty()) {
            videoList.lastOrNull()?.myID ?: ""
        } else {
            ""
        }

        val datas: List<RecyclerDataItem<*, *>>? = adapter?.dataList
        val datasSize: Int = datas?.size ?: 0
        // The page index counts every adapter item, celebrity blocks included. For example, 12
        // videos plus 1 celebrity block gives 13 / 12 = 1.
        val currentPage: Int = datasSize / VIDEO_PAGE_SIZE
        val pageIndex: Int = if (isLoadMore) {
            currentPage
        } else {
            0
        }
        presenter.loadFollowFlow(lastId, VIDEO_PAGE_SIZE, pageIndex, recommendPageIndex, lastCelebrityPos, isLoadMore)
    }


    override fun getFollowUserListSuccess(result: List<RelationBean>?) {
        if (result != null && !result.isEmpty()) {
            rv_follow?.visibility = View.VISIBLE
            val userCount: Int = result.size
            val userDatas = ArrayList<RelationBean>()
            // At most 26 users are kept (FOLLOW_PERSON_MAX_NUMBER + 1). For example, 40 results
            // are cut to indices 0 to 25.
            userDatas.addAll(if (userCount > FOLLOW_PERSON_MAX_NUMBER + 1) result.subList(0, FOLLOW_PERSON_MAX_NUMBER + 1) else result)

            userAdapter?.setDatas(userDatas)
            followUserHlv?.scrollToPosition(0)

            // A new followed-user list resets the video cursor and the recommendation counters
            // before the first feed page loads.
            videoList.clear()
            recommendPageIndex = 0
            lastCelebrityPos = 0

            rv_follow?.scrollToTop()
            rv_follow?.setHasMore(false)
            rv_follow?.setIsLastPage(false)
            loadData(false)
        } else {
            rv_follow?.visibility = View.GONE
            userAdapter?.clear()
            // Following nobody switches to the no-follower recommendation panel with 9 users.
            getRecommendList(true)
        }
    }

    override fun getCelebrityListSuccess(result: List<RelationBean>?) {
        if (result?.isNotEmpty() == true) {
            showRecommendEmptyView(false)
            showRecommendView(true)

            hotUserList.clear()
            hotUserList.addAll(result)
            // The safe cast gives null if the list is not an ArrayList.
            celebrityAdapter?.setRelations(hotUserList as? ArrayList<RelationBean>)

        } else {
            // With no recommendations, the core state is restored so the empty-recommendation
            // error view inside it can show.
            state_layout_video?.switchState(StateLayout.CORE_STATE)
            showRecommendEmptyView(true)
        }
    }

    override fun batchFollowCelebritySuccess(result: FollowResultBean?) {
        // A non-empty relation map counts as at least one follow taking effect. The whole page
        // then reloads with force.
        if (result?.relationMap?.isNotEmpty() == true) {
            // 直接重新获取关注列表进行刷新
            loadFollowUserList(true)
        } else {
            showRecommendView(true)
            val failedMsg = getString(R.string.mivanix_failed_to_follow_msg)
            ToastHelper.showShortToast(context, failedMsg)
        }
    }

    override fun batchFollowCelebrityFailed(message: String?) {
        showRecommendView(true)
        // An empty or null server message is replaced by the generic failed-to-follow text.
        val msg = if (message.isNullOrEmpty()) {
            getString(R.string.mivanix_failed_to_follow_msg)
        } else {
            message
        }
        ToastHelper.showShortToast(context, msg)
    }

    override fun refreshCelebritiesSuccess(listRealPos: Int, result: List<RelationBean>?) {
        if (result != null && !result.isEmpty()) {
            // Each successful refresh of a celebrity block moves to the next recommendation page.
            // An empty result leaves the counter as it is and only shows a toast.
            recommendPageIndex++
            val item: RecyclerDataItem<*, *>? = adapter?.getItem(listRealPos)
            if (item is FollowVideoCelebrityItem) {
                item.updateData(result as? ArrayList<RelationBean>)
            }
        } else {
            val noMoreTip = getString(R.string.mivanix_no_more_people_to_recommend)
            ToastHelper.showShortToast(context, noMoreTip)
        }
    }

    override fun refreshCelebritiesStart(listRealPos: Int) {
        val refreshedItem: RecyclerDataItem<*, *>? = adapter?.getItem(listRealPos)
        if (refreshedItem is FollowVideoCelebrityItem) {
            refreshedItem.setLoading(true)
        }
    }

    override fun refreshCelebritiesStop(listRealPos: Int) {
        val refreshedItem: RecyclerDataItem<*, *>? = adapter?.getItem(listRealPos)
        if (refreshedItem is FollowVideoCelebrityItem) {
            refreshedItem.setLoading(false)
        }
    }

    override fun followSucceed(followId: String?, succeed: Boolean, result: FollowResultBean?) {
        if (succeed && followId != null && result != null) {
            // The relation value from the server is passed as a string to each celebrity block
            // that holds this user.
            refreshCelebrityFollowStatus(followId, result.relation.toString())
        } else {
            ToastHelper.showShortToast(context, getString(R.string.mivanix_failed_to_follow_msg))
        }
    }

    override fun loadFollowSuccess(pageIndex: Int, isLoadMore: Boolean, result: FollowFlowOutput?) {
        // A null result shows the empty state page whatever the list currently shows.
        if (result == null) {
            showEmptyState()
            return
        }
        // A null flow list marks the feed as exhausted and leaves the items already shown.
        if (result.flowList == null) {
            // 没有获取到数据即视为最后一页
            rv_follow?.setHasMore(false)
            rv_follow?.setIsLastPage(true)
        } else if (result.flowList?.isEmpty() == true
                && adapter?.itemCount == 0) {
            getRecommendList(false)
        } else {
            // A fresh (non load-more) page replaces the feed: the cursor and items are cleared and
            // the core state is shown.
            if (!isLoadMore) {
                videoList.clear()
                adapter?.clear()
                state_layout_video?.switchState(StateLayout.CORE_STATE)
            }

            val flowCount: Int = result.flowList?.count() ?: 0
            // Later pages are applied only while videos are already held. This drops a load-more
            // page that arrives after the list was cleared.
            if (pageIndex == 0 || pageIndex > 0 && videoList.count() > 0) {
                insertRecommend(result.celebrityPos ?: 0, result.flowList, result.celebrityList)
                // 返回了推荐人物时，推荐条目也计为一条数据
                val celebrityCount: Int = (result.celebrityList?.size ?: 0).let {
                    if (it > 0) 1 else 0
                }

                // 返回条数等于每页条数时视为还有更多，否则视为最后一页
                rv_follow?.setHasMore(VIDEO_PAGE_SIZE == flowCount + celebrityCount)
                rv_follow?.setIsLastPage(VIDEO_PAGE_SIZE != flowCount + celebrityCount)

                videoList.addAll(result.flowList!!)
                headerAndFooterWrapper?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Adds the page's videos to adapter and splices in at most one celebrity block.
     */
    private fun insertRecommend(insertPosition: Int = 0, result: List<Video>?, relationList: ArrayList<RelationBean>?) {
        if (result == null)
            return
        if (relationList == null) {
            result.forEach {
                adapter?.addItem(FollowVideoFlowItem(it, listener))
            }
            return
        }

        val duplex: Int = result.size
        var celebrityPos: Int = insertPosition
        val datas: List<RecyclerDataItem<*, *>>? = adapter?.dataList
        // The server position is absolute within the feed, so the current item count is subtracted
        // to get an index in this page. For example, position 15 with 12 items already shown gives
        // index 3, so the block goes before the page's fourth video.
        celebrityPos -= (datas?.size ?: 0)

        for (i in 0 until duplex) {
            // A local index below 0 or at or past the page size never matches, so no block is
            // inserted for this page.
            if (i == celebrityPos && relationList.isNotEmpty()) {
                lastCelebrityPos = insertPosition
                recommendPageIndex++

                val celebrityItem = FollowVideoCelebrityItem(relationList, insertPosition, mICelebrityListener, null)
                // The block spans every grid column.
                celebrityItem.setFullSpan(true)
                adapter?.addItem(celebrityItem)
                trackerForCelebrity(relationList)
            }
            adapter?.addItem(FollowVideoFlowItem(result[i], listener))
        }
    }

    private var listener: CallbackRecyclerDataItem.OnItemActionListener<Video> = object : CallbackRecyclerDataItem.OnItemActionListener<Video> {
        override fun onItemAction(currentPosition: Int, data: Video?, value: Any?): Boolean {
            // Only Int action values are handled. Whatever the action, the result is true.
            if (value is Int) {
                // Action position 1 opens the player with a copy of all loaded videos, starting at
                // the tapped one.
                if (_mActivity != null && currentPosition == 1) {
                    val index: Int = videoList.indexOf(data)

                    VideoPlayListActivity.startFromActivity(_mActivity, VideoSourceType.SOURCE_FOLLOW_TAB, videoList.toList(), index, "")
                    Analytics.getInstance().logEventWithParams("u38_videos", KeyValue("following_videos", data?.mediaId ?: ""))

                }
                // Action position 2 opens the video owner's profile.
                if (_mActivity != null && currentPosition == 2) {
                    UserCenterActivity.launch(_mActivity, data?.owner.toString(), "u38")
                    Analytics.getInstance().logEventWithParams("u38_videos_click_to_u27", KeyValue("following_users", data?.owner ?: ""))
                }
            }
            return true
        }
    }

    /**
     * Logs the recommended users shown in a block under keys hot_users0, hot_users1 and so on, in
     * list order.
     */
    private fun trackerForCelebrity(relationList: ArrayList<RelationBean>?) {
        relationList?.let { list ->
            if (list.isNotEmpty()) {
                val keyValues = mutableListOf<KeyValue>()
                for (i in 0 until list.size) {
                    val relationBean: RelationBean = list[i]
                    keyValues.add(KeyValue("hot_users" + i, relationBean.userId ?: ""))
                }
                Analytics.getInstance().logEventWithParams("u38_hot_users", *(keyValues.toTypedArray()))
            }
        }
    }

    private val mICelebrityListener: FollowVideoCelebrityItem.FollowActionListener = object : FollowVideoCelebrityItem.FollowActionListener {
        override fun onRefresh(realPos: Int) {
            // The refresh sends the current recommendation page and the block's position. The
            // results come back through refreshCelebrities Start, Success and Stop.
            presenter.refreshCelebrities(recommendPageIndex, realPos)
            Analytics.getInstance().logEvent("u38_refresh")
        }

        override fun onFollowClicked(relationBean: RelationBean?) {
            presenter.followUser(relationBean?.userId ?: "")
            Analytics.getInstance().logEventWithParams("u38_hot_users_follow", KeyValue("hot_users", relationBean?.userId ?: ""))

        }

        override fun onUserClicked(relation: RelationBean?) {
            activity?.let { act ->
                UserCenterActivity.launch(act, relation?.userId ?: "", "u38")
                Analytics.getInstance().logEventWithParams("u38_hot_users_click_to_u27", KeyValue("hot_users", relation?.userId ?: ""))
            }
        }
    }

    /**
     * 在列表的推荐人物条目中更新指定用户的关注状态，有条目更新时返回true
     */
    private fun refreshCelebrityFollowStatus(followId: String, relation: String): Boolean {
        val datas = adapter?.dataList
        // map is used only for iteration. The return inside it ends the whole method at the first
        // block that reports an update, so later blocks are not checked.
        datas?.map {
            if (it is FollowVideoCelebrityItem) {
                if (it.updateFollowStatus(followId, relation)) {
                    return true
                }
            }
        }
        return false
    }


    private fun showRecommendView(show: Boolean) {
        rl_hot_recommend?.visibility = if (show) View.VISIBLE else View.GONE
        // Pull-to-refresh is turned off while the recommendation panel is showing.
        common_recycler_swipe_refresh?.isEnabled = !show
    }

    /**
     * isNoFollow picks the message, layout margins, analytics event and how many users to request:
     * 9 with no follows, 3 when there are no new videos.
     */
    private fun getRecommendList(isNoFollow: Boolean) {
        Analytics.getInstance().logEvent(if (isNoFollow) "u38_no_following" else "u38_no_videos")
        val lParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val margin = ScreenUtils.dpToPxInt(15)

        if (isNoFollow) {
            tv_recommend_tip_title?.text = getString(R.string.mivanix_follow_page_no_follower_tip_title)
            tv_recommend_tip?.text = getString(R.string.mivanix_follow_page_no_follower_tip)
            lParams.setMargins(margin, margin, margin, ScreenUtils.dpToPxInt(25))
            presenter.loadCelebrities(RECOMMEND_MAX_NUMBER)
        } else {
            tv_recommend_tip_title?.text = getString(R.string.mivanix_follow_page_no_new_video_tip)
            tv_recommend_tip?.text = getString(R.string.mivanix_follow_page_no_video_tip)
            // The no-video panel leaves a 170dp top margin and a 120dp bottom margin. The
            // no-follower panel uses 15dp and 25dp.
            lParams.setMargins(margin, ScreenUtils.dpToPxInt(170), margin, ScreenUtils.dpToPxInt(120))
            presenter.loadCelebrities(NO_VIDEO_RECOMMEND_NUMBER)
        }

        // Kept above the strip the page leaves for the home's tab bar (view_place_holder).
        lParams.addRule(RelativeLayout.ABOVE, R.id.view_place_holder)
        rl_hot_recommend?.layoutParams = lParams

    }

    /**
     * 在推荐为空的错误视图与推荐视图之间切换
     */
    private fun showRecommendEmptyView(show: Boolean) {
        rl_no_recommend_error?.visibility = if (show) View.VISIBLE else View.GONE
        // The two views are shown one at a time: whenever one is visible, the other is hidden.
        rl_hot_recommend?.visibility = if (show) View.GONE else View.VISIBLE
    }

    private fun getSelectCelebrity(): ArrayList<Long> {
        val selectUsers = ArrayList<Long>()
        val selectedRelations: ArrayList<RelationBean>? = celebrityAdapter?.checkedRelations
        if (selectedRelations?.isNotEmpty() == true) {
            selectCelebrityList = selectedRelations
            for (relation in selectCelebrityList) {
                try {
                    // A null user id is sent as 0. An id that is not numeric is logged and left
                    // out of the request.
                    selectUsers.add(relation.userId?.toLong() ?: 0L)
                } catch (ex: NumberFormatException) {
                    Logger.logException(ex)
                }

            }
        }
        return selectUsers
    }

    private fun hideSwipeRefresh() {
        if (common_recycler_swipe_refresh?.isRefreshing == true) {
            common_recycler_swipe_refresh?.isRefreshing = false
        }
    }

    override fun showLoading() {
        // The state is registered first and then selected by its name string, so the name has to
        // match the state.
        state_layout_video?.switchToState(LoadingState())
        state_layout_video?.switchState("LoadingState")
    }

    override fun dismissLoading() {
        hideLoadMore()
        hideSwipeRefresh()

        // When both user lists are empty the current state page stays, so an error or empty page
        // is not replaced by an empty core view.
        if ((userAdapter?.datas?.isEmpty() ?: true) && hotUserList.isEmpty()) {
            // 关注人列表与推荐人物列表都为空时保持当前状态页
        } else {
            state_layout_video?.switchState(StateLayout.CORE_STATE)
        }
    }

    private fun hideLoadMore() {
        if (rv_follow?.isLoadMore() == true) {
            rv_follow?.finishLoadMore()
        }
    }

    private fun showEmptyState() {
        state_layout_video?.switchToState(EmptyState(R.string.mivanix_no_following_yet))
        state_layout_video?.switchState("EmptyState")
    }

    override fun error(ex: Throwable) {

        hideSwipeRefresh()

        // With no feed items, errors are shown as a full state page. Once items exist they only
        // change the load-more footer.
        if (adapter != null && adapter?.itemCount == 0) {
            if (!(ex is ApiException)) {
                state_layout_video?.switchToState(ExceptionState())
                state_layout_video?.switchState("ExceptionState")
                return
            }

            // Only NetErrorState and ExceptionState retry through onEventListener.
            if (ex.code == ApiExceptionType.NETWORK_UNAVAILABLE.code) {
                state_layout_video?.switchState("NetErrorState")
            } else if (ex.code == ApiExceptionType.DATA_IS_NULL.code) {
                showEmptyState()
            } else {
                state_layout_video?.switchToState(ExceptionState())
                state_layout_video?.switchState("ExceptionState")
            }
            return
        }

        // A null-data error during paging stops load-more. A network error shows the tap-to-retry
        // footer. Other errors only stop the swipe spinner.
        if (ex is ApiException && ex.code == ApiExceptionType.DATA_IS_NULL.code) {
            rv_follow?.setHasMore(false)
        } else if (ex is ApiException && ex.code == ApiExceptionType.NETWORK_UNAVAILABLE.code) {
            rv_follow?.setIsLoadFailed(true)
            rv_follow?.notifyDataChanged()
        }
    }

    override fun onEventListener(state: String?, view: View?) {
        // Retrying from either error page restarts the whole load with a forced refresh of the
        // followed users.
        if ("NetErrorState" == state || "ExceptionState" == state) {
            loadFollowUserList(true)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaced by each non-null selection change and again by the checked list when the follow
     * button is pressed.
     */
    private var selectCelebrityList: ArrayList<RelationBean> = ArrayList()

    companion object {
        // Public and mutable. Both the feed grid and its decoration read it in initData.
        var COLUMN_NUMBER = 2
        // 头部关注人列表最多显示的人数
        private val FOLLOW_PERSON_MAX_NUMBER = 25
        // The recommendation grid uses this value divided by 3 as its column count.
        private val RECOMMEND_MAX_NUMBER = 9
        // 每页视频条目数，加载更多时的页码由列表条目数除以该值得出
        var VIDEO_PAGE_SIZE = 12

        // 没有新视频时推荐的人数
        private val NO_VIDEO_RECOMMEND_NUMBER = 3

        // Read-only access to the column count for code outside this class.
        val columnNumber: Int
            get() = COLUMN_NUMBER

        // The click listener compares header positions against this value to find the view-more
        // entry.
        val followPersonMaxNumber: Int
            get() = FOLLOW_PERSON_MAX_NUMBER
    }

    /**
     * Holds the loaded videos in feed order, without celebrity blocks. It supplies the paging
     * cursor and the player's playlist.
     */
    private val videoList = mutableListOf<Video>()
    /**
     * Filled only by getCelebrityListSuccess. dismissLoading checks whether it is empty.
     */
    private val hotUserList = mutableListOf<RelationBean>()
}

// Call forms used above, mapped onto the current APIs.
private val FollowPersonListAdapter.datas: ArrayList<RelationBean>? get() = getDatas()
/**
 * Sends setSelectionListener calls to the adapter's setListener.
 */
private fun FollowCelebrityAdapter.setSelectionListener(listener: FollowCelebrityAdapter.SelectionListener) = setListener(listener)
