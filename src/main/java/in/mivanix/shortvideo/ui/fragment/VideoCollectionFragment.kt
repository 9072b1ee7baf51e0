/*
 * Shows a three-column grid of videos for one VideoSourceType, with a follow id that falls back to
 * the signed-in user. loadVideos picks a presenter call and a start cursor per source, and
 * VideoListPresenter3 answers through the VideoFeedView callbacks, which fill the videos list and
 * the adapter together. Those two stay index-aligned, except that on the posts source a draft tile
 * may sit at adapter position 0, shifting adapter indices by one. Item taps, the share and delete
 * sheets, and player results all change that shared pair, while the StateLayout switches between
 * the grid and padded loading, empty, error and net-error views.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.liulishuo.filedownloader.util.FileDownloadUtils

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerAdapter
import `in`.mivanix.shortvideo.commonui.listitem.recycle.RecyclerDataItem
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.widget.VideoListItemDecoration
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.download.VideoDownloader
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoListPresenter3
import `in`.mivanix.shortvideo.share.VideoShareController
import `in`.mivanix.shortvideo.ui.activity.MyStuffsActivity
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.item.MyDownloadVideoItem
import `in`.mivanix.shortvideo.ui.item.MyStuffsVideoItem
import `in`.mivanix.shortvideo.ui.item.VideoCollectionItem
import `in`.mivanix.shortvideo.ui.contract.VideoFeedView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.FileUtils

import java.io.File
import java.lang.ref.WeakReference

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.litepal.crud.DataSupport

/** The fragment's view, which must exist (support-fragment 28 has no requireView). */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * Acts as the presenter's view and as the StateLayout's event listener, so retry taps on the
 * net-error view come back to onEventListener.
 */
class VideoCollectionFragment : Fragment(),
        StateEventListener, VideoFeedView {
    companion object {
        /**
         * onCreate casts both arguments back to non-null types, so a fragment built without these
         * two keys throws there.
         */
        fun newInstance(type: VideoSourceType, followId: String): VideoCollectionFragment {
            val args = bundleOf("type" to type, "followId" to followId)
            return VideoCollectionFragment().apply {
                arguments = args
            }
        }
    }
    private var sourceType: VideoSourceType? = null
    private var shareDialog: VideoShareController? = null
    // Receives taps on items with unhandled action codes, and a notice after a local delete.
    var listener: VideoSourceListener? = null

    // Replaces any earlier listener; only one is kept.
    fun addListener(listener: VideoSourceListener) {
        this.listener = listener
    }
    // Whose list the user-center sources load; onCreate fills it from the arguments or, when
    // empty, from the signed-in account.
    private var followId: String = ""
    private val presenter = VideoListPresenter3()
    // Rows shown in the grid: one per entry in videos, plus an optional draft tile at position 0
    // on the posts source.
    private var adapter = CustomRecyclerAdapter(activity)
    // Items per request. The user-center video source turns the item count into a page number with
    // it (24 items gives page 2), and showVideosState treats exactly 12 returned items as a sign
    // that more remain.
    private val pageSize = 12

    // Backing data for the grid and the list handed to the player; indices here match adapter
    // positions, apart from the draft-tile offset.
    val videos = mutableListOf<Video>()
    // Shared by every grid item. The code in what selects the action: 1 opens drafts, 4 the
    // more-options sheet, 5 the share sheet, 2 the player for a result, and any other value goes
    // to listener. For 4 and 5, obj must be the item's adapter position as an Int, or the cast
    // throws.
    private val itemCallback = object : CallbackRecyclerDataItem.OnItemActionListener<Video> {
        override fun onItemAction(what: Int, data: Video, obj: Any?): Boolean {
            when (what) {
                1 -> openDraftsScreen()
                4 -> {
                    showMoreOptionsSheet(data, obj as Int)
                }
                5 -> {
                    shareVideo(data, obj as Int)
                }
                2 -> {
                    // The player gets a copy, so its edits don't touch videos; deletions and
                    // privacy changes come back through onActivityResult under request code 2.
                    var sourceVideos = videos.toMutableList()
                    VideoPlayListActivity.startForResultFromFragment(
                            this@VideoCollectionFragment,
                            sourceType,
                            sourceVideos,
                            videos.indexOf(data)
                            , 2)
                }
                else -> {
                    // Passes the live list, not a copy, with the tapped index, which is -1 if the
                    // item is no longer in the list.
                    listener?.onVideoSelected(sourceType, videos, videos.indexOf(data))
                }
            }
            return true
        }

    }
    // Media ids already appended by appendVideos, so a page that overlaps the previous one adds no
    // duplicate tiles; a video with a null id is recorded as an empty string.
    private val mediaIds = HashSet<String>()

    private fun openDraftsScreen() {
        // The drafts list itself (MyStuffsFragment) would only open another copy of itself.
        if (sourceType == VideoSourceType.SOURCE_DRAFTS) return
        context?.startActivity<MyStuffsActivity>("stuff_type" to VideoSourceType.SOURCE_DRAFTS)
    }

    // The share controller sees every result first so its own requests can finish. After that,
    // only an OK result on the posts source is applied, reading deleted ids and changed privacy
    // values from the "result" bundle.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareDialog?.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && sourceType == VideoSourceType.SOURCE_POSTS) {
            // If either extra is missing or of another type, the as? cast gives null and that part
            // is skipped.
            var deletedIds: HashSet<String>? = data?.getBundleExtra("result")?.get("deleted_video_id") as? HashSet<String>
            var privacyIds: HashMap<String, Int>? = data?.getBundleExtra("result")?.get("change_privacy_video_id") as? HashMap<String, Int>
            try {
                if (deletedIds?.isNotEmpty() == true) {
                    for (id in deletedIds) {
                        // An id not shown here (e.g. from a page the player loaded further on) is
                        // skipped, so the remaining ids are still processed.
                        val index = videos.indexOfFirst { it.getMediaId() == id }
                        if (index < 0) continue
                        videos.removeAt(index)
                        // With a draft tile at position 0, video index 0 is adapter item 1;
                        // removing videos[2] then removes adapter item 3.
                        var itemIndex = index
                        if (isFirstItemDraft()) {
                            itemIndex++
                        }
                        if (itemIndex >= 0) {
                            adapter.removeItem(itemIndex)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    // Once every shown video has been deleted, the first page is requested again,
                    // so the screen shows either new items or the empty state.
                    if (videos.isEmpty()) {
                        loadVideos()
                    }
                }
            } catch (ex: Exception) {
                Logger.error(ex)
            }
            // Has its own try, so the privacy pass still runs if the deletion pass threw.
            try {
                if (privacyIds != null) {
                    if (privacyIds.isNotEmpty() && videos.isNotEmpty()) {
                        var index = 0
                        videos.forEach {
                            var privacy = privacyIds[it.getMediaId()]
                            // Only the values 0 and 1 are applied; an id that is absent from the
                            // map gives null and is left alone.
                            if (privacy == 0 || privacy == 1) {
                                it.setPrivacySet(privacy)
                                // Same draft-tile shift: with a draft tile present, video index 4
                                // is adapter item 5.
                                var target = adapter.getItem(if (isFirstItemDraft()) index + 1 else index)
                                target?.notifyChanged()
                                adapter.notifyItemChanged(if (isFirstItemDraft()) index + 1 else index)
                            }
                            index++
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            } catch (ex: Exception) {
                Logger.error(ex)
            }
        }
    }

    // When position 0 is empty or holds another item type, such as a VideoCollectionItem, the cast
    // throws; that is logged and reported as false.
    private fun isFirstItemDraft(): Boolean {
        try {
            var item = adapter.getItem(0) as MyStuffsVideoItem
            return item.getSourceType() == VideoSourceType.SOURCE_DRAFTS
        } catch (ex: Exception) {
            Logger.error(ex)
        }
        return false
    }

    // One VideoShareController serves both sheets, so each call sets the share type and callback
    // again before showing. Action index 1 asks to delete this video at this adapter position.
    private fun shareVideo(video: Video, position: Int): Boolean {
        if (shareDialog == null) {
            shareDialog = VideoShareController(requireContext())
        }
        shareDialog?.setShareType(4)
        shareDialog?.setCallback(object : VideoShareController.ShareCallback {
            override fun onPlatformSelected(platformName: String) {
            }

            override fun onActionSelected(index: Int) {
                if (index == 1) {
                    showDeleteConfirmation(video, position)
                }
            }

            override fun onExportFailed() {
            }

            override fun onShareFailed(errorMsg: String) {
            }
            override fun onNoNetwork() {}
        })
        shareDialog?.showShareDialog(4)
        return false
    }

    // Type 3 sheet carrying the video's id, media id and local path, with any missing value sent
    // as an empty string. Action index 1 leads to the same delete confirmation as the share sheet.
    private fun showMoreOptionsSheet(video: Video, position: Int): Boolean {
        Analytics.getInstance().logEvent("u15_More_Click")
        if (shareDialog == null) {
            shareDialog = VideoShareController(requireContext())
        }
        shareDialog?.setShareType(3)
        shareDialog?.setFragment(this)
        shareDialog?.setVideoId(video.getMyID() ?: "")
        shareDialog?.setMediaId(video.getMediaId() ?: "")
        shareDialog?.setForceShare(true)
        shareDialog?.setCallback(object : VideoShareController.ShareCallback {
            override fun onNoNetwork() {
            }

            override fun onPlatformSelected(platformName: String) {
            }

            override fun onActionSelected(index: Int) {
                if (index == 1) {
                    showDeleteConfirmation(video, position)
                }
            }

            override fun onExportFailed() {
            }

            override fun onShareFailed(errorMsg: String) {
            }
        })
        shareDialog?.setVideoPath(video.getLocalPath() ?: "")
        shareDialog?.showShareDialog(3)
        return false
    }

    // Nothing is removed until the positive button is tapped; the negative button only dismisses
    // through the shared DismissClickListener.
    private fun showDeleteConfirmation(video: Video, position: Int) {
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.video_delete_alert_tips)
                .setPositiveButton(R.string.mivanix_yes, { dialog, _ ->
                    dialog.dismiss()
                    Analytics.getInstance().logVideoEvent("DLlist_Delete_Click", video.getMediaId())
                    deleteLocalVideo(video, position)
                })
                .setNegativeButton(R.string.mivanix_cancel, DismissClickListener)
                .create()
                .show()
    }


    /**
     * Removes the file, its partial download temp file, the stored Video row, and the adapter item
     * at position, and drops the video from the list handed to the player.
     */
    private fun deleteLocalVideo(video: Video, position: Int) {
        // java.io.File throws NullPointerException for a null path, so a video without a local
        // path fails here before anything is removed.
        val videoFile = File(video.getLocalPath())
        val tempFile = File(FileDownloadUtils.getTempPath(video.getLocalPath()))
        if (videoFile.exists()) {
            videoFile.delete()
            // The media path is passed to scanMediaFile only when a file was actually deleted.
            FileUtils.scanMediaFile(requireContext(), video.getLocalPath())
        }

        if (tempFile.exists()) {
            tempFile.delete()
        }

        // Removes every stored Video row with this media id, not just one.
        DataSupport.deleteAll(Video::class.java, "mediaId=?", video.getMediaId())
        videos.remove(video)
        // position is the adapter position from the item callback, so with a draft tile it is one
        // more than the video's index; videos.remove matches by equality instead.
        adapter.removeItem(position)
        adapter.notifyDataSetChanged()
        val toast = Toast.makeText(activity, R.string.mivanix_download_delete_success, Toast.LENGTH_SHORT)
        toast.show()
        // The host is told only after the list and adapter are already updated.
        listener?.onSourceTypeChanged(sourceType)
        // The count includes a draft tile, so a lone draft keeps the empty state away.
        if (adapter.getItemCount() == 0) {
            showEmptyState()
        }
    }

    // Public entry point for reloading the first page; only the posts, likes and download sources
    // react, and any other source does nothing.
    fun refresh() {
        refreshFirstPage()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty follow id below means the signed-in user's own list.
        sourceType = arguments?.get("type") as VideoSourceType
        followId = arguments?.get("followId") as String
        if (TextUtils.isEmpty(followId)) {
            followId = AccountSession.getInstance().userId
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_video_list_base, container, false)
        // Attached here, before onViewCreated starts the first load, and detached in
        // onDestroyView.
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be found and the adapter attached before loadVideos, which can touch the
        // recycler.
        initViews()
        loadVideos()
    }

    private fun initViews() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_video)
        // Pull-to-refresh stays off; reloads come from refresh(), the net-error retry, and
        // load-more at the end of the grid.
        swipeRefreshLayout.isEnabled = false
        val stateLayout = requireView().findViewById<StateLayout>(R.id.state_layout_video)
        stateLayout.setStateEventListener(this)
        setupRecycler()
        // Only the download source follows downloader connection changes; a failure while binding
        // is printed, and the grid still loads.
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD) {
            try {
                registerDownloadCallbacks()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun registerDownloadCallbacks() {
        if (activity == null) {
            return
        }
        VideoDownloader.getInstance().bind(WeakReference(activity!!))
        // Either connection change just redraws every row, posted to the UI thread before the
        // adapter is touched.
        VideoDownloader.getInstance().setCallback(object : VideoDownloader.StateListener {
            override fun onConnected() {
                activity?.runOnUiThread {
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onDisconnected() {
                activity?.runOnUiThread {
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }

    private fun setupRecycler() {
        // Three columns; reaching the end of the grid asks for the next page through
        // loadVideos(true).
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setGridLayout(3)
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).addItemDecoration(VideoListItemDecoration(false))
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setOnPullLoadMoreListener(object : LoadMoreRecyclerView.PullLoadMoreListener {
            override fun onLoadMore() {
                loadVideos(true)
            }
        })
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setAdapter(adapter)
    }

    // Paging per source: user-center videos go by page number, user-center likes by the last
    // tile's timestamp, and posts, likes, downloads and drafts by loadNextPage. Any other source
    // loads nothing.
    private fun loadVideos(loadMore: Boolean = false) {
        val currentUserId = AccountSession.getInstance().userId
        // Falls back to the application's default user id when nobody is signed in.
        val userId = if (TextUtils.isEmpty(currentUserId)) MivanixApplication.instance.defaultUserId else currentUserId
        when (sourceType) {
            VideoSourceType.SOURCE_USER_CENTER_VIDEO -> {
                // Page number from the tiles shown: 0 tiles gives page 0 and 12 give page 1. No
                // draft tile skews this, because draft tiles are only added on the posts source.
                presenter.loadFollowers(userId, followId, (adapter.getItemCount() / pageSize).toLong(), pageSize, loadMore)
            }
            VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                // The first request uses the largest possible cursor. Later ones use the last
                // tile's timestamp, or 0 if that tile is not a VideoCollectionItem.
                var startId = Long.MAX_VALUE
                if (!adapter.itemData.isEmpty()) {
                    startId = (adapter.itemData.lastOrNull() as? VideoCollectionItem)?.getData()?.getTimeStamp() ?: 0L
                }
                presenter.loadFollowing(userId, followId, startId, pageSize, loadMore)
            }
            VideoSourceType.SOURCE_POSTS -> {
                loadNextPage(loadMore)
            }
            VideoSourceType.SOURCE_LIKES -> {
                loadNextPage(loadMore)
            }
            // Drafts are read from the local database, as downloads are.
            VideoSourceType.SOURCE_DOWNLOAD, VideoSourceType.SOURCE_DRAFTS -> {
                loadNextPage(loadMore)
            }
            else -> {

            }
        }

    }

    // On load-more, likes page by the last video's timestamp, posts by the last video's numeric id
    // (0 if absent or not numeric), and other sources by the last list index (12 videos give 11).
    // A first load uses 0, except likes, which start at Long.MAX_VALUE.
    private fun loadNextPage(loadMore: Boolean) {
        var startId: Long = 0
        if (videos.isNotEmpty() && loadMore) {
            startId = if (sourceType == VideoSourceType.SOURCE_LIKES) {
                videos.lastOrNull()?.getTimeStamp() ?: 0L
            } else if (sourceType == VideoSourceType.SOURCE_POSTS) {
                (videos.lastOrNull()?.getMyID()?.toLongOrNull() ?: 0L)
            } else {
                videos.lastIndex.toLong()
            }
        } else if (sourceType == VideoSourceType.SOURCE_LIKES) {
            startId = Long.MAX_VALUE
        }
        // Local sources arrive in one batch, so load-more there only stops the spinner.
        if (loadMore && (sourceType == VideoSourceType.SOURCE_DOWNLOAD || sourceType == VideoSourceType.SOURCE_DRAFTS)) {
            requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).finishLoadMore()
        } else {
            // The draft tile is brought up to date before each request, so it is already in place
            // when new rows are appended after it.
            syncDraftItem()
            presenter.loadVideos(sourceType, startId, loadMore, false)
        }


    }

    // Uses the same cursors as a first load in loadNextPage, but passes true for both flags; the
    // posts source refreshes its draft tile first.
    private fun refreshFirstPage() {
        when (sourceType) {
            VideoSourceType.SOURCE_POSTS -> {
                syncDraftItem()
                presenter.loadVideos(sourceType, 0, true, true)
            }
            VideoSourceType.SOURCE_LIKES -> {
                presenter.loadVideos(sourceType, Long.MAX_VALUE, true, true)
            }
            VideoSourceType.SOURCE_DOWNLOAD -> {
                presenter.loadVideos(sourceType, 0, true, true)
            }
            else -> {

            }
        }

    }



    // Redraws only when the fresh list differs from the one already shown.
    override fun showVideos(result: List<Video>) {
        if (videos.isEmpty()) {
            showVideosPage(result, false)
        } else {
            // A longer result always redraws. An equal-size result redraws only if some media id
            // differs at the same position. A shorter result of at least 12 is compared over its
            // own length (15 against 20 shown checks the first 15), and a shorter result under 12
            // always redraws.
            var changed = true
            if (result.size <= videos.size) {
                if (result.size == videos.size) {
                    changed = hasChanged(result)
                } else if (result.size >= 12) {
                    changed = hasChanged(result)
                }
            }
            if (changed) {
                showVideosPage(result, false)
            }
        }
    }

    // Checks only positions 0 until list.size, so list must not be longer than videos; both
    // branches in showVideos ensure that.
    private fun hasChanged(list: List<Video>): Boolean {
        for (i in 0 until list.size) {
            if (list[i].getMediaId() != videos[i].getMediaId()) {
                return true
            }
        }
        return false
    }

    // Builds VideoCollectionItem rows, while showVideosPage builds MyStuffsVideoItem rows;
    // mediaIds is not consulted here. A replacing call clears the list and the adapter before
    // appending.
    override fun showVideosState(showMore: Boolean, list: List<Video>) {
        val recyclerView = requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video)
        recyclerView.setHasMore(pageSize == list.size)
        // The empty state appears only when nothing came back and nothing is shown; an empty later
        // page leaves the grid as it is.
        if (list.isEmpty() && adapter.getItemCount() == 0) {
            showEmptyState()
        } else {
            if (!showMore) {
                videos.clear()
                adapter.clearItems()
                val stateLayout = requireView().findViewById<StateLayout>(R.id.state_layout_video)
                stateLayout.switchState(StateLayout.CORE_STATE)
            }
            list.forEach {
                adapter.addItem(VideoCollectionItem(it, itemCallback))
            }
            videos.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    override fun showVideosPage(list: List<Video>, showMore: Boolean) {

        // Local sources never offer load-more; remote ones offer it while a page reaches the
        // presenter's page size.
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD || sourceType == VideoSourceType.SOURCE_DRAFTS) {
            requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setHasMore(false)
        } else {
            requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setHasMore(list.size >= presenter.getPageSize())
        }
        requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState(StateLayout.CORE_STATE)

        // The empty state replaces the core state just set when a replacing result is empty, or
        // when nothing is shown and the result is empty. appendVideos still runs afterwards and,
        // for a replacing call, clears the list.
        if ((adapter.getItemCount() == 0 || !showMore) && list.isEmpty()) {
            showEmptyState()
        }
        appendVideos(showMore, list)
    }

    // Locks both the fragment and the videos list, so overlapping presenter callbacks can't
    // interleave edits of videos, adapter and mediaIds. Inside, videos is the incoming page, and
    // the field is reached as this.videos.
    @Synchronized
    private fun appendVideos(showMore: Boolean, videos: List<Video>) {
        try {
            synchronized(this@VideoCollectionFragment.videos) {
                if (!showMore) {
                    this.videos.clear()
                    adapter.clearItems()
                    mediaIds.clear()
                }
                // Runs after any clear, so a pending upload's tile is back at position 0 before
                // the new rows follow it.
                syncDraftItem()
                val nick = AccountSession.getInstance().account?.nick
                val avatar = AccountSession.getInstance().account?.avatar
                videos.forEach {
                    if (!mediaIds.contains(it.getMediaId())) {
                        // Posts belong to the signed-in user, so the owner name and avatar are
                        // taken from the account.
                        if (sourceType == VideoSourceType.SOURCE_POSTS) {
                            it.setOwnerName(nick)
                            it.setAvatar(avatar)
                        }
                        this@VideoCollectionFragment.videos.add(it)
                        this@VideoCollectionFragment.mediaIds.add(it.getMediaId() ?: "")
                        adapter.addItem(MyStuffsVideoItem(sourceType, it, itemCallback))
                    }
                }
                adapter.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }

    // Replaces everything with MyDownloadVideoItem rows and turns load-more off; mediaIds is left
    // as it was.
    override fun showDownloadedVideos(list: List<Video>) {
        val stateLayout = requireView().findViewById<StateLayout>(R.id.state_layout_video)
        stateLayout.switchState(StateLayout.CORE_STATE)
        if (list.isEmpty()) {
            showEmptyState()
        }
        adapter.clearItems()
        videos.clear()
        list.forEach {
            videos.add(it)
            adapter.addItem(MyDownloadVideoItem(it, itemCallback))
        }
        adapter.notifyDataSetChanged()
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setHasMore(false)
    }

    // Only the net-error view's event retries, with a fresh first load.
    override fun onEventListener(state: String?, view: View?) {
        if ("NetErrorState" == state) {
            loadVideos()
        }
    }

    override fun showLoading() {
        // The loading view is registered with switchToTag and then shown by its tag name.
        requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildLoadingState())
        requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState("LoadingState")
    }

    // Keeps the draft tile at position 0 in sync with the last pending upload.
    private fun syncDraftItem() {
        if (sourceType == VideoSourceType.SOURCE_POSTS) {
            var draftViewItem = (adapter.getItem(0) as? MyStuffsVideoItem)
            var draftVideo = draftViewItem?.getData()
            var draftPath = draftVideo?.getFile()
            var hasDraftItem = draftViewItem?.getSourceType() == VideoSourceType.SOURCE_DRAFTS
            val upload: UploadVideoBean? = presenter.findLastUpload()
            // With a tile present, a different non-blank upload path only changes the cover, while
            // no upload or a blank path removes the tile. Without a tile, a non-blank upload path
            // inserts one at position 0.
            if (hasDraftItem) {
                if (TextUtils2.isNotBlank(upload?.getFilePath()) && upload?.getFilePath() != draftPath) {
                    draftViewItem?.updateCover(upload?.getImagePath())
                } else if (upload == null || TextUtils2.isBlank(upload.getFilePath())) {
                    adapter.removeItem(0)
                    adapter.notifyDataSetChanged()
                }
            } else {
                if (upload != null && TextUtils2.isNotBlank(upload.getFilePath())) {
                    // The draft tile carries only the file and snapshot paths from the upload,
                    // with no media id.
                    val draft = Video()
                    draft.setFile(upload.getFilePath())
                    draft.setSnapshats(upload.getImagePath())
                    adapter.insertItem(0, MyStuffsVideoItem(VideoSourceType.SOURCE_DRAFTS, draft, itemCallback))
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // Only stops a running load-more spinner; the state view is changed by the show and error
    // methods.
    override fun dismissLoading() {
        stopLoadMore()
    }

    // The tip text depends on the source; posts, drafts and any other source use the default
    // empty-list text.
    private fun showEmptyState() {
        when (sourceType) {
            VideoSourceType.SOURCE_USER_CENTER_VIDEO -> {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildEmptyState(R.string.mivanix_videos_empty_tips))
            }
            VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildEmptyState(R.string.mivanix_like_video_empty_tips))
            }
            VideoSourceType.SOURCE_LIKES -> {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildEmptyState(R.string.mivanix_my_like_empty))
            }
            VideoSourceType.SOURCE_DOWNLOAD -> {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildEmptyState(R.string.mivanix_no_downloads_yet))
            }
            else -> {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildEmptyState())
            }
        }
        requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState("EmptyState")
    }

    override fun error(throwable: Throwable) {
        // With nothing shown, the error chooses the full-screen state: network unavailable shows
        // the retryable net-error view, no data shows the empty state, and anything else shows the
        // exception view.
        if (adapter.getItemCount() == 0) {
            if (throwable is ApiException) {
                val code = throwable.code
                if (code == ApiExceptionType.NETWORK_UNAVAILABLE.code) {
                    requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildNetErrorState())
                    requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState("NetErrorState")
                } else if (code == ApiExceptionType.DATA_IS_NULL.code) {
                    showEmptyState()
                } else {
                    requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildExceptionState())
                    requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState("ExceptionState")
                }
            } else {
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchToTag(buildExceptionState())
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState("ExceptionState")
            }
        } else {
            // With items shown, only a no-data error has an effect: it ends load-more and keeps
            // the grid. Other errors leave the screen as it is.
            if (throwable is ApiException && throwable.code == ApiExceptionType.DATA_IS_NULL.code) {
                requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video).setHasMore(false)
                requireView().findViewById<StateLayout>(R.id.state_layout_video).switchState(StateLayout.CORE_STATE)
            }
        }
    }

    private fun stopLoadMore() {
        // Uses view? rather than requireView, so nothing happens once the view is gone.
        val loadMoreRecyclerView = view?.findViewById<LoadMoreRecyclerView>(R.id.recycler_view_video)
        if (loadMoreRecyclerView != null) {
            if (loadMoreRecyclerView.isLoadMore()) {
                loadMoreRecyclerView.finishLoadMore()
            }
        }
    }

    override fun onDestroyView() {
        // Releases the downloader that registerDownloadCallbacks bound, only for the download
        // source.
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD) {
        VideoDownloader.getInstance().release()
        }
        super.onDestroyView()
        presenter.detachView()
    }

    private fun buildEmptyState(emptyTip: Int = R.string.mivanix_video_list_empty): PaddedEmptyState {
        // Both constructor arguments get the same tip.
        return PaddedEmptyState(emptyTip, emptyTip)
    }

    private fun buildLoadingState(): PaddedLoadingState {
        return PaddedLoadingState()
    }

    private fun buildExceptionState(): PaddedExceptionState {
        return PaddedExceptionState()
    }

    private fun buildNetErrorState(): PaddedNetErrorState {
        return PaddedNetErrorState()
    }


    // Implemented by the host to open a tapped video from the live list, and to hear that this
    // source's contents changed after a local delete.
    interface VideoSourceListener {
        fun onVideoSelected(sourceType: VideoSourceType?, videos: List<Video>, index: Int)
        fun onSourceTypeChanged(sourceType: VideoSourceType?)
    }


}

// Call forms used above, mapped onto the current APIs.
private fun VideoDownloader.Companion.getInstance(): VideoDownloader = instance
/**
 * The threshold used by showVideosPage; it comes from the presenter and is separate from the
 * fragment's own pageSize.
 */
private fun VideoListPresenter3.getPageSize(): Int = pageSize
private fun CustomRecyclerAdapter.clearItems() = clear()
/**
 * All rows of the adapter, including a draft tile when one is present.
 */
private val CustomRecyclerAdapter.itemData: List<RecyclerDataItem<*, *>> get() = dataList
private fun MyStuffsVideoItem.getSourceType(): VideoSourceType? = sourceType
/**
 * These accessors let the fragment call getter and setter forms over the underlying properties.
 */
private fun Video.getMediaId(): String? = mediaId
private fun Video.getMyID(): String? = myID
private fun Video.getLocalPath(): String? = localPath
private fun Video.getTimeStamp(): Long = timeStamp
private fun Video.getFile(): String? = file
private fun Video.setFile(value: String?) { file = value }
private fun Video.setSnapshats(value: String?) { snapshats = value }
private fun Video.setPrivacySet(value: Int) { privacySet = value }
private fun Video.setOwnerName(value: String?) { ownerName = value }
private fun Video.setAvatar(value: String?) { avatar = value }
private fun UploadVideoBean.getFilePath(): String? = filePath
private fun UploadVideoBean.getImagePath(): String? = imagePath
