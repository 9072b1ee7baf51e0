/*
 * Shows a horizontal strip of suggested users above a paged vertical list of hot hash tags, both
 * fed by one RelationPresenter through the MixedListView callbacks. At startup only the user page
 * is requested. Each refresh result in showRelations resets hash-tag paging and requests the first
 * tag page, and later pages of either list come from their load-more listeners. Follow taps go
 * through the presenter, after a login if needed, and follow results or EventBus ValueEvents
 * update the matching user row in place. Errors and empty results switch the StateLayout, whose
 * retry callback restarts from the user request.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerAdapter
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.recyclerview.HeaderAndFooterWrapper
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.HotHashTagBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.RelationPresenter
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.text.setImmersive
import `in`.mivanix.shortvideo.ui.adapter.HotHashTagCelebrityAdapter
import `in`.mivanix.shortvideo.ui.contract.MixedListView
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.ui.item.HotHashTagItem
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.ToastHelper
import kotlinx.android.synthetic.main.activity_hot_hash_tag.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class HotHashTagActivity : BaseActivity(), StateEventListener, MixedListView {

    /**
     * Read from the "from_page" extra in onCreate, or empty when absent, and sent with every
     * screen-tracking call in onResume.
     */
    private var fromPage = ""
    /**
     * Attached in initData2 and detached in onDestroy, so it only calls back into this screen
     * between those two points.
     */
    private var presenter = RelationPresenter()

    /** 已加载的话题数量 */
    private var loadedCount: Int = 0
    /**
     * Holds one HotHashTagItem per shown tag and is wrapped by headerWrapper, so the user strip
     * header sits above these items; showHotHashTags and error use its itemCount to tell whether
     * any tag is on screen yet.
     */
    private var hashTagAdapter: CustomRecyclerAdapter = CustomRecyclerAdapter(this)

    private var celebrityAdapter: HotHashTagCelebrityAdapter = HotHashTagCelebrityAdapter(this)
    /**
     * Backing list handed to celebrityAdapter; its size decides the page index of the next
     * load-more request.
     */
    private var celebrities = mutableListOf<RelationBean>()

    /**
     * Actions are ignored unless obj is an Int, and the listener returns true in every case. Type
     * 1 opens the tag's video set, type 2 opens the player at position obj, and type 3 requests 12
     * more videos for the tag.
     */
    private var itemListener = object : CallbackRecyclerDataItem.OnItemActionListener<HotHashTagBean> {
        override fun onItemAction(type: Int, bean: HotHashTagBean?, obj: Any?): Boolean {
            if (obj is Int) {
                when (type) {
                    1 -> {
                        startActivity<VideoSetActivity>("video_set_type" to "type_hash_tag", "hash_tag_id" to bean?.id)
                    }

                    2 -> {
                        VideoPlayListActivity.startWithFilters(activity = this@HotHashTagActivity, sourceType = VideoSourceType.SOURCE_HOT_HASH_TAG,
                                videos = bean?.videos, listStartPosition = obj, hashId = bean?.id)
                    }

                    3 -> {
                        // obj returns as the tag argument of showSearchVideos, which uses it as
                        // the adapter position of the item to update.
                        presenter.loadUserVideos(bean?.id ?: "", 12, obj)
                    }
                }
            }
            return true
        }
    }

    /**
     * Action 1 follows the user, logging in first if needed, and action 2 opens the user's profile
     * with "u39" as the source screen.
     */
    private val celebrityClickListener = object : HotHashTagCelebrityAdapter.OnActionListener {
        override fun onAction(action: Int, bean: RelationBean?, position: Int) {
            when (action) {
                1 -> {
                    toggleFollow(bean)
                }

                2 -> {
                    UserCenterActivity.launch(this@HotHashTagActivity, bean?.userId ?: "", "u39")
                }
            }
        }
    }

    /**
     * This and the three header views below stay null until initViews inflates the header.
     */
    private var headerWrapper: HeaderAndFooterWrapper<RelationBean>? = null
    private var trendingTitle: TextView? = null
    private var celebrityLayout: RelativeLayout? = null
    private var celebrityList: LoadMoreRecyclerView? = null

    override fun getLayoutId(): Int = R.layout.activity_hot_hash_tag

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setImmersive()
        // Registered here and unregistered in onDestroy, so ValueEvents reach the screen for its
        // whole lifetime.
        EventBus.getDefault().register(this)
        fromPage = intent?.getStringExtra("from_page") ?: ""
        bindBackClick()
    }

    override fun onStart() {
        super.onStart()
        // Pads the root by the status bar height so the content starts below the status bar.
        rl_root_view?.setPadding(0, getStatusBarHeight(), 0, 0)
        include_title?.setBackgroundColor(ContextCompat.getColor(this, R.color.mivanix_black_1f1c27))
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenWithParams(this, "u39", fromPage)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        presenter.detachView()
        super.onDestroy()
    }

    override fun initViews() {
        state_layout_page.setStateEventListener(this)
        // A pull-to-refresh resets only the user strip's paging and requests user page 0 as a
        // refresh; showRelations then restarts the hash tags from their first page.
        common_recycler_swipe_refresh?.setOnRefreshListener {
            celebrityList?.setHasMore(false)
            celebrityList?.setIsLastPage(false)
            celebrityList?.scrollToTop()
            requestCelebrities(isRefresh = true, isLoadMore = false, scheduleLoad = false)
        }
        rv_hot_hash_tag?.setLinearLayoutManager()
        rv_hot_hash_tag?.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                requestHashTags(true)
            }
        })

        headerWrapper = HeaderAndFooterWrapper(hashTagAdapter)
        // Inflated against the tag RecyclerView without attaching it, so the user strip and the
        // trending title scroll as the first row of the tag list.
        val header = LayoutInflater.from(this).inflate(R.layout.view_header_hot_hash_tag_list, rv_hot_hash_tag?.recyclerView, false)
        headerWrapper?.addHeaderView(header)
        rv_hot_hash_tag?.setAdapter(headerWrapper)

        celebrityLayout = header?.findViewById(R.id.rl_celebrity)
        trendingTitle = header?.findViewById(R.id.tv_hash_tag_trending)
        celebrityList = header?.findViewById(R.id.rv_celebrity_list)
        celebrityList?.setLinearLayout(LinearLayoutManager.HORIZONTAL, false)
        celebrityList?.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                // isRefresh is false, so loading more users leaves hash-tag paging untouched.
                requestCelebrities(isRefresh = false, isLoadMore = true, scheduleLoad = false)
            }
        })
        celebrityAdapter.setListener(celebrityClickListener)
        celebrityList?.setAdapter(celebrityAdapter)
        celebrityList?.setLoadMoreView(celebrityAdapter.createLoadMoreFooter(this))
    }

    override fun initData() {}

    override fun initData2() {
        presenter.attachView(this)
        // Only celebrities are requested here; hash tags follow from showRelations when it
        // receives a refresh result.
        requestCelebrities()
    }

    private fun bindBackClick() {
        tv_trans_toolbar_back_icon.onClick {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        // The event carries the user id in text and the new relation in count; a negative result
        // means that user is not in the strip.
        val result = celebrityAdapter.updateFollowStatus(event.text, event.count.toString())
        if (result >= 0) {
            celebrityList?.refreshItem(result)
        }
    }

    private fun toggleFollow(bean: RelationBean?) {
        // A null bean is ignored. When logged out, the follow is sent only after a successful
        // login, and a failed login does nothing.
        bean ?: return
        val loginHelper = ProfileSession.getInstance()
        if (loginHelper.isLoggedIn()) {
            presenter.follow(bean.userId ?: "")
        } else {
            ProfileSession.getInstance().login(object : LoginCallback {
                override fun onLoginSuccess() {
                    presenter.follow(bean.userId ?: "")
                }

                override fun onLoginFail() {}
            })
        }
    }

    private fun requestHashTags(isLoadMore: Boolean = false) {
        // Converts the count into a page index by integer division: 20 loaded tags / 10 gives page
        // 2, and 25 also gives page 2.
        val offset = loadedCount / PAGE_LOAD_SIZE
        presenter.loadHotHashTags(offset.toLong(), PAGE_LOAD_SIZE, isLoadMore)
    }

    private fun requestCelebrities(isRefresh: Boolean = true, isLoadMore: Boolean = false, scheduleLoad: Boolean = true) {
        // Load-more asks for the next page index, e.g. 18 users / 9 = page 2, while a first load
        // or refresh always asks for page 0. The analytics event is logged for every request,
        // including the first.
        val count = celebrities.size / PAGE_SIZE
        val index = if (isLoadMore) count else 0
        presenter.loadRelations(PAGE_SIZE, index, isRefresh, isLoadMore, scheduleLoad)
        Analytics.getInstance().logEvent("u39_hot_users_next")
    }

    override fun showHotHashTags(offset: Long, hasMore: Boolean, list: ArrayList<HotHashTagBean>?) {
        // && binds tighter than ||, so this catches a null list, or an empty list while no tag is
        // shown yet; an empty later page with tags already on screen falls through.
        if (list == null || list.isEmpty() && hashTagAdapter.itemCount == 0) {
            trendingTitle?.visibility = View.GONE
            showEmptyState()
            return
        }
        trendingTitle?.visibility = View.VISIBLE
        // When hasMore is false, the shown tags are cleared before this page is added and the
        // layout returns to its core content state.
        if (!hasMore) {
            hashTagAdapter.clear()
            state_layout_page.switchState(StateLayout.CORE_STATE)
        }
        val items = presenter.filterHotHashTags(list)
        // A page past the first is added only if some tags were already counted, so a later page
        // that arrives after a refresh has reset loadedCount to 0 is dropped.
        if (offset == 0L || offset > 0 && loadedCount > 0) {
            items.forEach {
                hashTagAdapter.addItem(HotHashTagItem(data = it, context = this, listener = itemListener))
            }
            // A full page of 10 keeps load-more on, and anything shorter marks the last page.
            rv_hot_hash_tag?.setHasMore(PAGE_LOAD_SIZE == list.size)
            rv_hot_hash_tag?.setIsLastPage(PAGE_LOAD_SIZE != list.size)
            // Adds the raw page size rather than the filtered item count, so the next offset
            // follows the server's paging.
            loadedCount += list.size
            headerWrapper?.notifyDataSetChanged()
        }
    }

    override fun showRelations(offset: Int, isRefresh: Boolean, isNotifyTop: Boolean, list: List<RelationBean>?) {
        // A refresh result resets hash-tag paging to the first page and reloads it.
        if (isRefresh) {
            loadedCount = 0
            rv_hot_hash_tag?.setHasMore(false)
            rv_hot_hash_tag?.setIsLastPage(false)
            headerWrapper?.notifyDataSetChanged()
            requestHashTags()
        }
        if (list != null) {
            dismissLoading()
            // isNotifyTop false replaces the strip with this page, and true appends to it.
            if (!isNotifyTop) celebrities.clear()
            // A first page of at most 3 users turns load-more off even though the page is short.
            if (celebrities.isEmpty() && list.size <= 3) {
                celebrityList?.setHasMore(false)
                celebrityList?.setIsLastPage(true)
            } else {
                celebrityList?.setHasMore(PAGE_SIZE == list.size)
                celebrityList?.setIsLastPage(PAGE_SIZE != list.size)
            }
            // Same guard as for hash tags: a later page is kept only while users are already
            // listed.
            if (offset == 0 || offset > 0 && celebrities.isNotEmpty()) {
                celebrities.addAll(list)
                celebrityAdapter.notifyItemRangeInserted(0, 20)
                celebrityAdapter.setDatas(celebrities as ArrayList<RelationBean>)
            }
        } else {
            celebrityList?.setHasMore(false)
            celebrityList?.setIsLastPage(true)
        }
        // The whole strip is hidden whenever no user is listed, including after a null result.
        celebrityLayout?.visibility = if (celebrities.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showFollowResult(userId: String?, result: Boolean, data: FollowResultBean?) {
        // Success needs a true result, a non-empty user id and a body. Any other combination shows
        // the failure toast, even when the request itself went through.
        if (result && userId != null && userId.isNotEmpty() && data != null) {
            val pos = celebrityAdapter.updateFollowStatus(userId, data.relation.toString())
            if (pos >= 0) celebrityList?.refreshItem(pos)
        } else {
            ToastHelper.showShortToast(this, getString(R.string.mivanix_failed_to_follow_msg))
        }
    }

    override fun showSearchVideos(hashTagId: String?, videos: List<Video>?, tag: Int) {
        if (hashTagId.isNullOrEmpty() || videos == null || videos.isEmpty()) return
        // tag is the adapter position passed with action 3; the videos are applied only if the
        // item there still has the same tag id, so a result for a moved or replaced item is
        // ignored.
        var item = hashTagAdapter.getItem(tag)
        if (item is HotHashTagItem) {
            if (hashTagId == (item.data?.id ?: "")) {
                item.updateVideos(videos as? ArrayList<Video>)
            }
        }
    }

    /**
     * Retry from any error or empty state repeats the startup path: user page 0 as a refresh,
     * which in turn reloads the tags.
     */
    override fun onEventListener(state: String?, view: View?) {
        requestCelebrities()
    }

    private fun hideRefreshing() {
        val refresh = common_recycler_swipe_refresh
        refresh ?: return
        if (refresh.isRefreshing) refresh.isRefreshing = false
    }

    private fun showEmptyState() {
        state_layout_page.switchToTag(EmptyState())
        state_layout_page.switchState("EmptyState")
    }

    override fun showLoading() {
        state_layout_page.switchToTag(LoadingState())
        state_layout_page.switchState("LoadingState")
    }

    /**
     * Besides returning to the core state, this also stops the tag list's load-more and the
     * pull-to-refresh spinner.
     */
    override fun dismissLoading() {
        hideLoadMore()
        hideRefreshing()
        state_layout_page.switchState(StateLayout.CORE_STATE)
    }

    private fun hideLoadMore() {
        val loadMore = rv_hot_hash_tag
        loadMore ?: return
        // finishLoadMore is called only while the list still reports more data.
        if (loadMore.hasMore()) loadMore.finishLoadMore()
    }

    override fun error(throwable: Throwable) {
        // Full-page states appear only when both lists are empty; otherwise only DATA_IS_NULL has
        // an effect, turning off tag load-more, and other errors are ignored.
        if (hashTagAdapter.itemCount == 0 && celebrityAdapter.itemCount == 0) {
            when (throwable) {
                is ApiException -> {
                    when {
                        throwable.code == ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                            state_layout_page.switchState("NetErrorState")
                        }

                        throwable.code == ApiExceptionType.DATA_IS_NULL.code -> {
                            showEmptyState()
                        }

                        else -> {
                            state_layout_page.switchToTag(ExceptionState())
                            state_layout_page.switchState("ExceptionState")
                        }
                    }
                }

                else -> {
                    state_layout_page.switchToTag(ExceptionState())
                    state_layout_page.switchState("ExceptionState")
                }
            }
        } else if (throwable is ApiException && throwable.code == ApiExceptionType.DATA_IS_NULL.code) {
            rv_hot_hash_tag.setHasMore(false)
        }
    }

    companion object {
        /**
         * Users per request; requestCelebrities divides the loaded count by this value to get the
         * next page index.
         */
        private val PAGE_SIZE = 9
        /**
         * Hash tags per request; a reply of exactly this size is read as "more may follow".
         */
        private var PAGE_LOAD_SIZE = 10

        /**
         * A null activity starts nothing; fromPage becomes the screen's source for analytics.
         */
        fun launch(activity: Activity?, fromPage: String?) {
            val intent = Intent(activity, HotHashTagActivity::class.java)
            intent.putExtra("from_page", fromPage)
            activity?.startActivity(intent)
        }
    }
}
