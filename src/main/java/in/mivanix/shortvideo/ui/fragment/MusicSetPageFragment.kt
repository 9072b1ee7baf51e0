/*
 * Shows a paged three-column grid of videos for one music entry, in a hot or latest variant picked
 * by a page-type argument. newInstance stores the music id, music type and page type as arguments,
 * and onCreate reads them back. onViewCreated builds the grid and asks MusicVideoPresenter for the
 * first page. The presenter replies through resultMusicHot or resultMusicLatest, which append to
 * mVideoList and move mCursor forward for the next load-more request. A StateLayout shows loading,
 * empty, network-error and exception screens in place of the grid.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.widget.VideoListItemDecoration
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.MusicVideoPresenter
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoRankAdapter
import `in`.mivanix.shortvideo.ui.contract.MusicVideoView
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.ScreenUtils
import kotlinx.android.synthetic.main.fragment_music_set_page.*
import org.jetbrains.anko.bundleOf

@SuppressLint("ValidFragment")
class MusicSetPageFragment : Fragment(), OnItemClickListener, StateEventListener, MusicVideoView {
    private lateinit var mAdapter: VideoRankAdapter
    /**
     * Set only by newInstance; while it is null, item clicks skip the callback through the safe
     * call.
     */
    private var mListener: MusicSetListener? = null


    /**
     * Falls back to 0, the hot type, when no argument is present; a value other than 0 or 1 makes
     * loadData send no request.
     */
    private var mPageType: Int? = null
    private var mMusicId: String = ""  //音乐id
    private var mMusicType: Int = 0 //音乐类型
    /**
     * Advanced only by the result callbacks and never reset, so each request continues after the
     * last video already shown.
     */
    private var mCursor: String = "0" // paging cursor: id of the last loaded video

    /**
     * Holds every page loaded so far; the same list is handed to the adapter and to the player
     * screen.
     */
    private var mVideoList: MutableList<Video> = mutableListOf()
    private val mPresenter = MusicVideoPresenter() //presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPageType = arguments?.getInt(EXTRA_TYPE) ?: 0
        mMusicId = arguments?.getString(EXTRA_MUSIC_ID) ?: ""
        mMusicType = arguments?.getInt(EXTRA_MUSIC_TYPE) ?: 0

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_music_set_page, container, false)
        // Attached before onViewCreated starts the first load, so the presenter already has a view
        // when its results arrive.
        mPresenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // True asks the presenter to show the full loading state for the first page; load-more
        // requests pass false.
        loadData(true)
    }

    private fun initView() {
        mAdapter = VideoRankAdapter(activity)
        mAdapter.setOnItemClickListener(this)
        // Retry taps on a state screen come back through onEventListener.
        state_music_set.setStateEventListener(this)
        setRecyclerView()
    }

    private fun setRecyclerView() {
        rv_music_video.setGridLayout(COLUMN_NUMBER)
        rv_music_video.addItemDecoration(VideoListItemDecoration(false))
        rv_music_video.setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadData(false)
            }
        })
        rv_music_video.setAdapter(mAdapter)
    }


    /**
     * Sends the current cursor and PAGE_SIZE to the presenter call that matches the page type.
     */
    private fun loadData(needLoading: Boolean) {
        when (mPageType) {
            EXTRA_HOT_TYPE -> {
                mPresenter.loadHotMusic(mMusicId, mMusicType, mCursor, PAGE_SIZE, needLoading)
            }
            EXTRA_LATEST_TYPE -> {
                mPresenter.loadLatestMusic(mMusicId, mMusicType, mCursor, PAGE_SIZE, needLoading)
            }
        }
    }

    companion object {
        const val EXTRA_HOT_TYPE = 0 //热门推荐
        const val EXTRA_LATEST_TYPE = 1 //最新好视频
        const val EXTRA_MUSIC_ID = "music_id"
        const val EXTRA_TYPE = "page_type"
        const val EXTRA_MUSIC_TYPE = "music_type"


        /**
         * The listener goes into a field rather than the bundle, because only primitive values and
         * strings are stored as arguments.
         */
        fun newInstance(musicId: String, musicType: Int, pageType: Int, listener: MusicSetListener): MusicSetPageFragment {
            val bundle = bundleOf(
                    EXTRA_TYPE to pageType,
                    EXTRA_MUSIC_ID to musicId,
                    EXTRA_MUSIC_TYPE to musicType
            )
            val fragment = MusicSetPageFragment()
            fragment.mListener = listener
            fragment.arguments = bundle
            return fragment
        }

        private const val COLUMN_NUMBER = 3
        /**
         * A page shorter than this means the server has no more; for example 12 results keep
         * load-more on, while 7 turn it off.
         */
        private const val PAGE_SIZE = 12
    }

    /**
     * A non-empty page is appended, and the cursor becomes the last video's myID, or "0" if that
     * is null. An empty page shows the empty state only when nothing has loaded yet, and otherwise
     * just turns load-more off, since ciSize stays 0.
     */
    override fun resultMusicHot(result: List<Video>) {
        var ciSize: Int = 0
        if (result.isNotEmpty()) {
            ciSize = result.size
            rv_music_video.setHasMore(ciSize >= PAGE_SIZE)
            mVideoList.addAll(result)
            mVideoList.lastOrNull()?.let {
                mCursor = it.myID ?: "0"
            }
        } else {
            if (mVideoList.size == 0) {
                showEmptyState()
            }
        }
        // The adapter always gets the whole list again, even after an empty page.
        mAdapter.setData(mVideoList, 1, EXTRA_HOT_TYPE, COLUMN_NUMBER)
        rv_music_video.setHasMore(ciSize >= PAGE_SIZE)
    }

    /**
     * Works like resultMusicHot, except that the cursor falls back to an empty string when the
     * last myID is null.
     */
    override fun resultMusicLatest(result: List<Video>) {
        var ciSize: Int = 0
        if (result.isNotEmpty()) {
            mVideoList.addAll(result)
            ciSize = result.size
            rv_music_video.setHasMore(ciSize >= PAGE_SIZE)
            mVideoList.lastOrNull()?.let {
                mCursor = it.myID ?: ""
            }
        } else {
            if (mVideoList.size == 0) {
                showEmptyState()
            }
        }
        mAdapter.setData(mVideoList, 1, EXTRA_LATEST_TYPE, COLUMN_NUMBER)
        rv_music_video.setHasMore(ciSize >= PAGE_SIZE)
    }

    override fun showLoading() {
        // Registers a LoadingState and then switches to it by its name.
        state_music_set.switchToTag(LoadingState())
        state_music_set.switchState("LoadingState")
        setStateSize()
    }

    /**
     * Ends any load-more in progress. It returns to the grid only when videos exist, so an empty
     * or error screen set earlier stays visible.
     */
    override fun dismissLoading() {
        hideLoadMore()
        if (!mVideoList.isEmpty()) {
            state_music_set.switchState(StateLayout.CORE_STATE)
        }
    }

    private fun showEmptyState() {
        state_music_set.switchToTag(EmptyState(R.string.mivanix_video_list_empty))
        state_music_set.switchState("EmptyState")
        setStateSize()
    }

    /**
     * Changes the screen only while the adapter has no items; a failed load-more leaves the grid
     * as it is.
     */
    override fun error(e: Throwable) {
        if (mAdapter.itemCount == 0) {
            if (e is ApiException) {
                when (e.code) {
                    ApiExceptionType.NETWORK_UNAVAILABLE.code -> {
                        // Switched to by name without registering a new state here; its retry taps
                        // reach onEventListener.
                        state_music_set.switchState("NetErrorState")
                        setStateSize()
                    }
                    ApiExceptionType.DATA_IS_NULL.code -> {
                        showEmptyState()
                    }
                    else -> {
                        state_music_set.switchToTag(ExceptionState())
                        state_music_set.switchState("ExceptionState")
                        setStateSize()
                    }
                }
            } else {
                state_music_set.switchToTag(ExceptionState())
                state_music_set.switchState("ExceptionState")
                setStateSize()
            }
        }
    }

    private fun setStateSize() {
        // Screen height minus status bar minus 320dp. For example, 1920 px minus 60 px minus 960
        // px (320dp at density 3) gives 900 px.
        val heightPx = DimenUtils.getScreenHeight(context) - DimenUtils.getStatusBarHeight() - ScreenUtils.dpToPxInt(320)
        val light = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        state_music_set.layoutParams = light
    }

    private fun hideLoadMore() {
        // The synthetic view reference can be null once the fragment's view is gone.
        if (rv_music_video != null && rv_music_video.isLoadMore) {
            rv_music_video.finishLoadMore()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the attach in onCreateView, so no callback arrives after the view is
        // destroyed.
        mPresenter.detachView()
    }

    /**
     * Only the network-error state retries; it keeps the current cursor and shows loading again.
     */
    override fun onEventListener(state: String?, view: View?) {
        when (state) {
            "NetErrorState" -> loadData(true)
        }
    }

    /**
     * Notifies the listener, then logs a click event for the page's source, then opens the player
     * with the whole list and the clicked position. Any page type other than hot maps to the
     * latest source.
     */
    override fun onItemClickListener(view: View, position: Int) {
        mListener?.onItemClick()
        val sourceType = if (mPageType == EXTRA_HOT_TYPE) {
            VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT
        } else {
            VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST
        }

        when (sourceType) {
            VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT -> Analytics.getInstance().logEvent("u26_Hot_ItemClick_amount")
            VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST -> Analytics.getInstance().logEvent("u26_Latest_ItemClick_amount")
            else -> {
            }
        }
        VideoPlayListActivity.startWithFilters(activity, sourceType, mVideoList, position, musicId = mMusicId, musicType = mMusicType)
    }

    interface MusicSetListener {
        fun onItemClick()
    }

}
