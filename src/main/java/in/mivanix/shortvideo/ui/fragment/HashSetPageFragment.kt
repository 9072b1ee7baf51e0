/*
 * Shows a three-column grid of videos under one hash id, loaded 12 at a time in one of two modes
 * set by page_type (0 or 1). newInstance packs hash_id and page_type into the arguments, and
 * onCreate reads them back. onCreateView attaches the fragment to the presenter as its
 * VideoListView, and onViewCreated builds the list and asks for the first page. Results come back
 * through showVideoList or showMoreVideos and are appended to the shared videos list; the last
 * item's id then becomes the cursor for the next request. StateLayout switches between the
 * loading, empty, error and content views, and onDestroyView detaches the presenter.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.VideoListItemDecoration
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoListPresenter
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoRankAdapter
import `in`.mivanix.shortvideo.ui.contract.VideoListView
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.ScreenUtils
import kotlinx.android.synthetic.main.fragment_music_set_page.*
import org.jetbrains.anko.bundleOf

/**
 * # 话题列表中可复用的视频列表组件：包括视频热门、视频最新2个组件
 */
class HashSetPageFragment : Fragment(), OnItemClickListener, StateEventListener, VideoListView {
    /**
     * Set in onCreate; a missing argument yields 0, so such a fragment runs in mode 0.
     */
    private var pageType: Int? = null
    private var hashId = ""
    /**
     * Paging cursor sent with each request: "0" before any page arrives, or when the last video
     * has no myID.
     */
    private var lastVideoId = "0"

    private val presenter = VideoListPresenter()
    /**
     * Holds every page received so far, and the same list goes to the adapter and the player
     * screen, so grid positions match list indexes.
     */
    private val videos: MutableList<Video> = ArrayList()
    private lateinit var mAdapter: VideoRankAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageType = arguments?.getInt("page_type") ?: 0
        hashId = arguments?.getString("hash_id") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_music_set_page, container, false)
                    .apply {
                        // Attaching before onViewCreated lets the presenter deliver results for
                        // the first load started there; detachView in onDestroyView undoes it.
                        presenter.attachView(this@HashSetPageFragment)
                    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loading, because the result and error callbacks use the lateinit
        // mAdapter and would throw if it were unset.
        initAdapter()
        loadVideos(true)
    }


    private fun initAdapter() {
        mAdapter = VideoRankAdapter(activity).also {
            it.setOnItemClickListener(this)
        }

        state_music_set.setStateEventListener(this)

        initRecyclerView()
    }


    private fun initRecyclerView() {
        rv_music_video.setGridLayout(3)
        rv_music_video.addItemDecoration(VideoListItemDecoration(false))
        // Scrolling to the end asks for the next page from lastVideoId with isRefresh false.
        rv_music_video.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadVideos(false)
            }
        })
        rv_music_video.setAdapter(mAdapter)
    }

    /**
     * 分页加载指定话题id下的视频：0 热门，1 最新
     */
    private fun loadVideos(isRefresh: Boolean) {
        // Any pageType other than 0 or 1 sends no request at all.
        when (pageType) {
            0 -> {
                presenter.loadVideos(hashId, lastVideoId, 12, isRefresh)
            }
            1 -> {
                presenter.loadMoreVideos(hashId, lastVideoId, 12, isRefresh)
            }
        }
    }

    override fun showVideoList(result: List<Video>) {
        var isHasMore = false
        if (!result.isNullOrEmpty()) {
            // A full page means more may follow: 12 results turn load-more on, 11 turn it off.
            if (result.size >= 12) {
                isHasMore = true
            }
            rv_music_video.setHasMore(isHasMore)
            videos.addAll(result)
            // The cursor is taken from the whole list's last item, which is this page's last video
            // since the page was just appended.
            lastVideoId = videos.lastOrNull()?.myID ?: "0"
        } else {
            // An empty page shows the empty view only when nothing was loaded before; otherwise
            // the list stays and load-more is turned off.
            if (videos.size == 0) {
                showEmptyState()
            }
        }
        // The whole accumulated list is handed over on every page. The crownMode of 0 here,
        // against 1 in showMoreVideos, is the only difference between the two callbacks.
        mAdapter.setData(videos, rankType = 0, crownMode = 0, displayMode = 3)
        rv_music_video.setHasMore(isHasMore)
    }

    override fun showMoreVideos(result: List<Video>) {
        var isHasMore = false
        if (!result.isNullOrEmpty()) {
            if (result.size >= 12) {
                isHasMore = true
            }
            rv_music_video.setHasMore(isHasMore)
            videos.addAll(result)
            lastVideoId = videos.lastOrNull()?.myID ?: "0"
        } else {
            if (videos.size == 0) {
                showEmptyState()
            }
        }
        mAdapter.setData(videos, rankType = 0, crownMode = 1, displayMode = 3)
        rv_music_video.setHasMore(isHasMore)
    }

    override fun showLoading() {
        // switchToTag registers the state view, and switchState then shows it by its tag string.
        state_music_set.switchToTag(LoadingState())
        state_music_set.switchState("LoadingState")

        updateStateLayoutHeight()
    }

    override fun dismissLoading() {
        stopLoadingMore()
        // Restores the content view only when videos exist, so an empty or error view set during
        // the load stays visible.
        if (videos.isNotEmpty()) {
            state_music_set.switchState(StateLayout.CORE_STATE)
        }
    }


    /**
     * 视频列表为空的情况
     */
    private fun showEmptyState() {
        state_music_set.switchToTag(EmptyState(R.string.mivanix_video_list_empty))
        state_music_set.switchState("EmptyState")
        updateStateLayoutHeight()
    }

    override fun error(e: Throwable) {
        // Error views appear only while the grid is empty; after a failed later page the loaded
        // videos stay on screen.
        if (mAdapter.itemCount == 0) {
            if (e !is ApiException) {
                state_music_set.switchToTag(ExceptionState())
                state_music_set.switchState("ExceptionState")
                updateStateLayoutHeight()
                return
            }
            when (e.code) {
                ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                    // There's no switchToTag here, so this view must already be registered in the
                    // layout; taps on it come back to onEventListener as a retry.
                    state_music_set.switchState("NetErrorState")
                    updateStateLayoutHeight()
                }
                // A null-data error is shown the same way as an empty list.
                ApiExceptionType.DATA_IS_NULL.code -> {
                    showEmptyState()
                }
                else -> {
                    state_music_set.switchToTag(ExceptionState())
                    state_music_set.switchState("ExceptionState")
                    updateStateLayoutHeight()
                }
            }
        }
    }

    /**
     * Fills the screen below a fixed header: screen height minus status bar minus 278dp, e.g.
     * 2000px − 60px − 834px (278dp at density 3) = 1106px.
     */
    private fun updateStateLayoutHeight() {
        val height = DimenUtils.getScreenHeight(context)
        val statusBarHeight = DimenUtils.getStatusBarHeight()
        val titleHeight = ScreenUtils.dpToPxInt(278)
        val stateLayoutHeight = height - statusBarHeight - titleHeight
        state_music_set.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, stateLayoutHeight)
    }

    private fun stopLoadingMore() {
        // The safe call skips this step when the synthetic view lookup returns null.
        rv_music_video?.apply {
            if (isLoadMore()) {
                finishLoadMore()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onEventListener(state: String?, view: View?) {
        // Only the network-error view triggers a retry, which reloads with isRefresh true from the
        // current lastVideoId.
        when (state) {
            "NetErrorState" -> {
                loadVideos(true)
            }
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        // Any pageType other than 0 is logged and played as the latest source.
        val source = when (pageType) {
            0 -> {
                Analytics.getInstance().logEvent("u25_Hot_ItemClick")
                VideoSourceType.SOURCE_HASH_TAG_SET_HOT
            }
            else -> {
                Analytics.getInstance().logEvent("u25_Latest_ItemClick")
                VideoSourceType.SOURCE_HASH_TAG_SET_LATEST
            }
        }

        // Passing the full list and the tapped position opens the player at that item within
        // everything loaded so far.
        VideoPlayListActivity.startWithFilters(
                activity,
                sourceType = source,
                videos = videos,
                listStartPosition = position,
                hashId = hashId
        )
    }

    companion object {
        /**
         * These keys must match the ones read in onCreate, or the fragment falls back to mode 0
         * and an empty hash id.
         */
        fun newInstance(hashId: String, pageType: Int): HashSetPageFragment =
                bundleOf(
                        "page_type" to pageType,
                        "hash_id" to hashId
                )
                        .let {
                            HashSetPageFragment().apply {
                                arguments = it
                            }
                        }
    }
}
