package `in`.mivanix.shortvideo.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.statemanager.listener.StateEventListener
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.LikeType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.util.PopupHelper
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.video.togetuvideoplayer.utils.CommonUtil
import org.litepal.crud.DataSupport

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

    private var mPresenter = VideoPresenter()

    private var sourceType: VideoSourceType? = null
    private var mVideoList: MutableList<Video> = mutableListOf()
    private var currentSelectedVideo: Video? = null
    private var isFirstEnter = true
    private var isSelectMusicFragmentShowing = false
    private var isScreenOff = false
    private var startVideoId = "0"
    private var isFragmentPaused = false
    private var videoLoopCounts = 1
    private var followId = ""
    private var mHashId = ""
    private var likeAnimationCanceledByUser: Boolean? = null
    private var videoPageIndex = 0

    private var likeView: ImageView? = null

    private inner class LoginStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is read as 0.
            val loginStatus = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(loginStatus)
        }

    }


    private fun addShootTips() {
        context ?: return
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_shot_tips_down, null, false)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val shootBtn = requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab)
        // `offsetX` centres the popup over the tab bar. The negative y of tab height plus content
        // height lifts it so it sits just above the bar.
        val offsetX = (requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).width - contentView.measuredWidth) / 2
        popupWindow.showAsDropDown(shootBtn, offsetX, -requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).height - contentView.measuredHeight)
    }


    private fun checkShouldShowTips() {
        context ?: return
        // The tip appears only on the third loop of a liked video that has music, and only while
        // the preference is still true.
        if ((getCurrentSelectedVideo()?.isLiked
                        ?: false) && videoLoopCounts == 3 && !TextUtils2.isBlank(getCurrentSelectedVideo()?.musicUrl) && context != null && SpUtils.getValue(context!!, "show_shoot_same_tips", true) as Boolean) {
            showShootSameTips()
        }
    }

    private fun showShootSameTips() {
        context ?: return
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_tips_right_arrow, null, false)
        contentView.findViewById<TextView>(R.id.tv_pop_tips).setText(R.string.mivanix_shoot_same_tips)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val anchor: View?
        val cdView = (requireView().findViewById<RecyclerView>(R.id.videos_recycler_view).getChildAt(0)).findViewById<View>(R.id.img_music_cd_bg)
        anchor = cdView

        if (anchor != null)
            // The 50 ms delay lets the list settle. The popup is shown, and the preference
            // cleared, only if the list is idle, so a tip is never pinned to an item that is
            // moving.
            anchor.postDelayed(object : Runnable {
                override fun run() {
                    if (view?.findViewById<RecyclerView>(R.id.videos_recycler_view) != null) {

                        val recycle = view!!.findViewById<RecyclerView>(R.id.videos_recycler_view)
                        if (recycle.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            SpUtils.putValue(context!!, "show_shoot_same_tips", false)
                            // x of `-contentView.measuredWidth` puts the popup to the left of the
                            // anchor. y of `-(anchor.height + content.height) / 2` lines its
                            // centre up with the anchor's centre.
                            popupWindow.showAsDropDown(anchor, -contentView.measuredWidth, -(anchor.height + contentView.measuredHeight) / 2)
                        }
                    }
                }
            }, 50)
    }

    private fun showFollowTips() {
        context ?: return
        val contentView = ImageView(context)
        contentView.setImageResource(R.mipmap.mivanix_follow_tips)
        val popupWindow = PopupHelper.createPopupWindow(contentView)
        val anchor = requireView().findViewById<RecyclerView>(R.id.videos_recycler_view).getChildAt(0).findViewById<View>(R.id.img_user_avatar)
        // The preference is cleared before showing, so the tip appears once.
        SpUtils.putValue(context!!, "show_follow_tips", false)
        popupWindow.showAsDropDown(anchor, -contentView.measuredWidth, -(contentView.measuredHeight / 3))
    }


    private fun showClickFollowListTips() {
        context ?: return
        // Show-once rule: the flag is flipped before the popup is displayed.
        if (SpUtils.getValue(context!!, "show_follow_tab_tips", true) as Boolean) {
            SpUtils.putValue(context!!, "show_follow_tab_tips", false)
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_pop_follow_tips_down, null, false)
            val popupWindow = PopupHelper.createPopupWindow(contentView)
            val anchor = requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab)
            // x is one eighth of the screen width, for example 135 px on a 1080 px screen. The
            // extra +30 px lowers the popup slightly onto the bar.
            popupWindow.showAsDropDown(anchor, CommonUtil.getScreenWidth(context) / 8, -requireView().findViewById<RecyclerView>(R.id.rv_bottom_tab).height - contentView.measuredHeight + 30)
        }
    }

    /**
     * 判断是否存在等待的上传任务
     */
    private fun uploadAlreadyExist(): Boolean {
        return DataSupport.isExist(UploadVideoBean::class.java, "status == 1")
    }

    /**
     *点赞or取消
     */
    fun likeVideo(mVideo: Video?, like: Boolean) {
        cancelShowLikeAnim(true, like)
        mVideo?.let { v ->
            v.voted = if (like) 1 else 0
            v.votes = if (like) v.votes + 1 else v.votes - 1
            updateViewText(R.id.tv_video_like_count, v.votes)
            mPresenter.likeVideo(v.mediaId ?: "", v.myID ?: "", if (like) LikeType.LIKE else LikeType.UNLIKE, sourceType, followId)
        }

    }

    /**
     *点击取消点赞动画
     */
    private fun cancelShowLikeAnim(byClick: Boolean = false, like: Boolean = false) {
        // Once a click has set this flag, later calls leave the like icon and animation alone for
        // this fragment instance.
        if (likeAnimationCanceledByUser == true) {
            return
        }
        likeView?.let {
            it.visibility = View.VISIBLE
        }
        var prevLikeAnimationView: LottieAnimationView? = null
        getTopItem()?.let {
            prevLikeAnimationView = it.findViewById(R.id.animation_like)
        }
        prevLikeAnimationView?.d()
        // The previous top item's animation view is hidden so the static like icon underneath
        // shows instead.
        prevLikeAnimationView?.visibility = View.GONE
        context?.also { context ->
            val needShow = SpUtils.getValue(context, "show_click_like_anim", true) as Boolean

            // A click shows the icon for the new state and turns off the guide animation for good.
            // Otherwise the icon follows the selected video's current liked state.
            if (byClick) {
                likeAnimationCanceledByUser = true
                if (needShow) {
                    SpUtils.putValue(context, "show_click_like_anim", false)
                }
                if (like) {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_checked)
                } else {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_unchecked)
                }
            } else {
                if (getCurrentSelectedVideo()?.isLiked == true) {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_checked)
                } else {
                    likeView?.setImageResource(R.mipmap.mivanix_video_likes_unchecked)
                }
            }
        }
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        handleResume()
    }

    private fun handleResume() {
        isFragmentPaused = false
        // The first visible call only clears `isFirstEnter`. Refresh, player resume and the like
        // animation start from the second time on.
        if (!isFirstEnter) {
            // The feed is refetched only when the container is not showing its content state.
            if (requireView().findViewById<StateLayout>(R.id.video_list_container).getState() != "CoreState" && sourceType == VideoSourceType.SOURCE_FEED) {
                getVideo(false)
            }

            // Playback stays paused while the music picker is open or the screen is off.
            if (!isSelectMusicFragmentShowing && !isScreenOff) {
                resumeTopPlayer()
            }

            showClickLikeAnim()
        } else {
            isFirstEnter = false
        }
        //埋点
        Analytics.getInstance().trackScreenFrom(_mActivity, "u10", getFromPageID())
    }

    override fun onPause() {
        super.onPause()
        handlePause()
    }

    private fun handlePause() {
        isFragmentPaused = true
        MivanixPlayerManager.pause()
    }

    /**
     * Both `onPause` and becoming invisible pause the player, so playback stops whether the host
     * pauses or another fragment covers this one.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()

        handlePause()

        getTopPlayer()?.hideBottomProgress()
    }

    /**
     * Returns "" when there is no source type or the source has no page code.
     */
    private fun getFromPageID(): String {
        return sourceType?.let {
            when (it) {
                VideoSourceType.SOURCE_FEED -> {
                    "u9"
                }
                VideoSourceType.SOURCE_DOWNLOAD -> {
                    "u15"
                }
                VideoSourceType.SOURCE_LIKES -> {
                    "u14"
                }
                VideoSourceType.SOURCE_POSTS -> {
                    "u12"
                }
                VideoSourceType.SOURCE_DRAFTS -> {
                    "u13"
                }
                VideoSourceType.SOURCE_USER_CENTER_VIDEO, VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                    "u27"
                }
                VideoSourceType.SOURCE_HASH_TAG_SET_HOT, VideoSourceType.SOURCE_HASH_TAG_SET_LATEST -> {
                    "u25"
                }
                VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT, VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST -> {
                    "u26"
                }
                VideoSourceType.SOURCE_MESSAGE_AT -> {
                    "u32"
                }
                VideoSourceType.SOURCE_MESSAGE_COMMENT -> {
                    "u33"
                }
                VideoSourceType.SOURCE_MESSAGE_LIKE -> {
                    "u31"
                }

                VideoSourceType.SOURCE_FOLLOW_TAB -> {
                    "u38"
                }

                VideoSourceType.SOURCE_HOT_HASH_TAG -> {
                    "u39"
                }

                VideoSourceType.SOURCE_NOTIFICATION -> {
                    "from push"
                }

                else -> {
                    ""
                }
            }
        } ?: ""
    }

    private fun getVideoBySwitchAccount() {
        if (sourceType == VideoSourceType.SOURCE_FEED) {
            // Only the feed reloads on an account switch. The background flag is true when videos
            // are already listed.
            mPresenter.loadVideoFeed("down", startVideoId, 10, !mVideoList.isEmpty(), isTokenValid = true)
        }
    }

    private fun getVideo(isBackground: Boolean, direction: String = "down", startId: String = startVideoId, isRefresh: Boolean = false) {
        sourceType?.also {
            when (it) {
                VideoSourceType.SOURCE_FEED -> {
                    mPresenter.loadVideoFeed(direction, startId, 10, isBackground, isRefreshing = isRefresh)
                }
                VideoSourceType.SOURCE_LIKES, VideoSourceType.SOURCE_POSTS -> {
                    loadData()
                }

                VideoSourceType.SOURCE_FOLLOW_TAB -> {
                    // This `return` is a non-local return from `getVideo`, so it also skips the
                    // paging block below. The follow tab stops fetching once it holds fewer than
                    // `getPageSize() - 1` items.
                    if (mVideoList.size < mPresenter.getPageSize() - 1) {//关注列表滑动不全，或少于1屏
                        return
                    }
                    val lastID = mVideoList.lastOrNull()?.myID ?: ""
                    mPresenter.loadFollowFlow(lastID, videoPageIndex, 0, 0, isTokenValid = true)
                }

                else -> {
                }
            }
        }

        // Load more only when the list is a whole number of full pages. With page size 10, a list
        // of 20 loads more, but 15 does not, because a short last page means the source has run
        // out.
        if (mVideoList.size >= mPresenter.getPageSize() && mVideoList.size % mPresenter.getPageSize() == 0) {//当前列表视频个数满足分页加载条件
            sourceType?.also {
                when (it) {
                    VideoSourceType.SOURCE_USER_CENTER_VIDEO -> {
                        // The page index is derived from the list length. With page size 10 and 20
                        // videos it requests page 2.
                        mPresenter.loadOtherUserVideos(followId, mVideoList.size / mPresenter.getPageSize(), true)
                    }
                    VideoSourceType.SOURCE_USER_CENTER_LIKES -> {
                        // Liked videos page by the last item's timestamp. `Long.MAX_VALUE` stands
                        // for "no cursor yet", so every item counts as older.
                        mPresenter.loadOtherUserLikedVideos(followId, if (mVideoList.lastOrNull() != null) mVideoList.lastOrNull()?.timeStamp ?: 0L else Long.MAX_VALUE, true)
                    }
                    VideoSourceType.SOURCE_HASH_TAG_SET_HOT, VideoSourceType.SOURCE_HOT_HASH_TAG -> {
                        mPresenter.loadVideosByIds(mHashId, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_HASH_TAG_SET_LATEST -> {
                        mPresenter.loadRelatedVideos(mHashId, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT -> {
                        mPresenter.loadVideosByIdsPaged(mMusicId, mMusicType, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST -> {
                        mPresenter.loadRelatedVideosPaged(mMusicId, mMusicType, mVideoList.lastOrNull()?.myID ?: "0", true)
                    }
                    else -> {
                    }
                }
            }
        }
    }


    private var mMusicId = ""

    private var mMusicType = 0

    private fun loadData(isLoadMore: Boolean = true) {
        // The cursor depends on the source. Likes use the last timestamp, posts use the last
        // numeric id, and other sources use the last index. A first load (or a non-load-more call)
        // starts likes at `Long.MAX_VALUE` and everything else at 0.
        val startId = if (!mVideoList.isEmpty() && isLoadMore) {
            sourceType?.let {
                when (it) {
                    VideoSourceType.SOURCE_LIKES -> {
                        mVideoList.lastOrNull()?.timeStamp ?: Long.MAX_VALUE
                    }
                    VideoSourceType.SOURCE_POSTS -> {
                        // A non-numeric id falls back to 0.
                        mVideoList.lastOrNull()?.myID?.toLongOrNull() ?: 0L
                    }
                    else -> {
                        mVideoList.lastIndex.toLong()
                    }
                }
            }
                    ?: mVideoList.lastIndex.toLong()
        } else {
            if (sourceType == VideoSourceType.SOURCE_LIKES) {
                Long.MAX_VALUE
            } else {
                0L
            }
        }

        mPresenter.loadVideosBySource(sourceType, startId, isLoadMore)
    }

    private fun loadNextPage() {
        // Next page is requested in the "up" direction after the last video's id. An empty list
        // sends an empty id.
        getVideo(true, "up", mVideoList.lastOrNull()?.myID ?: "", false)
    }


    fun getVideoById(videoId: String, justUpdateInfo: Boolean, isScheme: Boolean) {
        // Blank ids are ignored and no request is made.
        if (TextUtils2.isNotBlank(videoId)) {
            mPresenter.loadVideoById(videoId, justUpdateInfo, isScheme)
        }
    }


    private fun sendRequestWhenVideoOpened() {
        sendVideoOpened()
        refreshDownloadVideoInfo()
    }

    private fun refreshDownloadVideoInfo() {
        // Only downloaded videos refetch their info when opened, with `justUpdateInfo` set to
        // true.
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD) {
            if (TextUtils2.isNotBlank(getCurrentSelectedVideo()?.myID)) {
                getVideoById(getCurrentSelectedVideo()?.myID
                        ?: "", true, false)
            }
        }
    }

}
