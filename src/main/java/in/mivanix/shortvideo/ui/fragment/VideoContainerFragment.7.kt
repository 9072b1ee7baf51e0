package `in`.mivanix.shortvideo.ui.fragment

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.statemanager.StateManager
import `in`.mivanix.shortvideo.commonui.widget.viewpager.ViewPagerLayoutManager
import `in`.mivanix.shortvideo.j.Logger
import `in`.mivanix.shortvideo.k.VideoPresenter
import `in`.mivanix.shortvideo.network.response.bean.CUSTOM_VIDEO_SOURCE
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.VIDEO_FOLLOW_STATUS
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.g.TextUtils2
import `in`.mivanix.shortvideo.g.ViewUtils
import `in`.mivanix.shortvideo.ui.a.MyVideosView
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.util.ToastHelper
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import org.litepal.crud.DataSupport

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateManager.StateEventListener, MyVideosView {

    private var isFromMainPage: Boolean = false

    private var mPresenter: VideoPresenter = VideoPresenter()

    private var mVideoList: MutableList<Video> = ArrayList()
    private var currentSelectedVideo: Video? = null
    private var videoPageIndex: Int = 0

    private var sourceType: VideoSourceType? = null

    private var videoIdSet = HashSet<String>()

    private var mAdapter: VideoPlayerAdapter? = null
    private var mLayoutManager: ViewPagerLayoutManager? = null
    private var isFragmentPaused: Boolean = false
    private var currentSelectedPosition: Int = 0
    private var changePrivacyVideos = HashMap<String, Int>()
    private var followId: String = ""
    private var isScrollNext = true

    private fun sendVideoOpened() {
        // With no current video, empty ids are sent. The direction is "up" when scrolling to the
        // next video.
        mPresenter.reportVideoAction(getCurrentSelectedVideo()?.mediaId ?: "", getCurrentSelectedVideo()?.myID ?: "", sourceType, if(isScrollNext)"up" else "down", followId)
    }

    override fun getVideoByIdSuccess(result: Video, isScheme:Boolean) {
        if(isScheme) result.customSourceType = CUSTOM_VIDEO_SOURCE.SCHEME
        // Downloaded videos are not inserted. Only the matching current video's counts and status
        // are refreshed.
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD){
            updateVideoInfoData(result)
        }else{
            // The fetched video is inserted at the current position, so it takes the current slot
            // and pushes the current video and those after it down by one. An empty list takes it
            // at index 0.
            if (mVideoList.isEmpty())   mVideoList.add(0, result)
            else    mVideoList.add(currentSelectedPosition,result)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun updateVideoInfo(result: Video) {
        updateVideoInfoData(result)
    }

    private fun updateVideoInfoData(mVideo: Video, showFollowAnim: Boolean = false) {
        // Results for any video other than the current one are ignored, so a late reply after a
        // swipe changes nothing.
        if (mVideo.mediaId == getCurrentSelectedVideo()?.mediaId) {
            getCurrentSelectedVideo()?.voted = mVideo.voted
            getCurrentSelectedVideo()?.votes = mVideo.votes
            getCurrentSelectedVideo()?.downloads = mVideo.downloads
            getCurrentSelectedVideo()?.shares = mVideo.shares
            getCurrentSelectedVideo()?.comments = mVideo.comments
            getCurrentSelectedVideo()?.description = mVideo.description
            getCurrentSelectedVideo()?.ownerName = mVideo.ownerName
            getCurrentSelectedVideo()?.followStatus = mVideo.followStatus

            val mPlayerGroup: View? = getTopItem()
            val imgLike = mPlayerGroup?.findViewById<ImageView>(R.id.img_video_like)
            val tvLikeCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_like_count)
            val tvCommentCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_comment_count)
            val tvShareCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_share_count)
            val tvDownloadCount = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_download_count)
            val tvName = mPlayerGroup?.findViewById<TextView>(R.id.tv_video_owner_name)
            val addPoster = mPlayerGroup?.findViewById<ImageView>(R.id.add_poster)
            val lottieAddPoster = mPlayerGroup?.findViewById<LottieAnimationView>(R.id.lottie_video_follow)
            // The like button's tag holds the raw voted value.
            imgLike?.setTag(mVideo.voted)
            imgLike?.setImageResource(if (mVideo.isLiked) R.mipmap.mivanix_video_likes_checked else R.mipmap.mivanix_video_likes_unchecked)
            tvLikeCount?.setText(TextUtils2.formatCount(mVideo.votes))
            tvCommentCount?.setText(TextUtils2.formatCount(mVideo.comments))
            tvShareCount?.setText(TextUtils2.formatCount(mVideo.shares))
            tvDownloadCount?.setText(TextUtils2.formatCount(mVideo.downloads))
            tvName?.text = String.format(getContext()?.getString(R.string.mivanix_user_name) ?: "", mVideo.ownerName)
            lottieAddPoster?.setImageAssetsFolder("lottie/images/")
            refreshAddPosterStatus(addPoster, lottieAddPoster, mVideo)
            updateDownloadVideoAuditStatus(mVideo)
        }
    }

    private fun updateDownloadVideoAuditStatus(mVideo: Video?) {
        if (sourceType == VideoSourceType.SOURCE_DOWNLOAD){
            val values = ContentValues()
            values.put("auditStatus", mVideo?.auditStatus)
            // Only local rows whose mediaId matches get the new audit status. A null mediaId
            // matches with an empty string.
            DataSupport.updateAll(Video::class.java, values, "mediaId=?", mVideo?.mediaId ?: "")
        }
    }

    private fun refreshAddPosterStatus(addPoster: ImageView?, lottieAddPoster: LottieAnimationView?, mVideo: Video?) {
        addPoster?.clearAnimation()
        // For followed, friend or own videos, the follow button is faded out by the adapter if it
        // is still shown, and its tag becomes false. It is not reset to the add icon.
        if(VIDEO_FOLLOW_STATUS.FOLLOW.code == mVideo?.followStatus
                || VIDEO_FOLLOW_STATUS.FRIENDS.code == mVideo?.followStatus
                || VIDEO_FOLLOW_STATUS.SELF.code == mVideo?.followStatus){
            if(addPoster?.visibility == View.VISIBLE){
                mAdapter?.playFollowAnimation(addPoster, lottieAddPoster, mVideo)
            }
            addPoster?.tag = false
            return;
        }else {
            // The viewer's own video hides the button and returns before the tag and icon are set.
            if (mAdapter?.userId == mVideo?.owner.toString()) {
                addPoster?.visibility = View.GONE
                return;
            } else {
                addPoster?.visibility = View.VISIBLE
            }
        }
        addPoster?.tag = true
        addPoster?.setImageResource(R.mipmap.add_follow)
        ViewUtils.setSize(addPoster, ViewUtils.dpToPx(20), ViewUtils.dpToPx(20))
    }

    override fun getMyStuffsSuccess(result: List<Video>, isLoadMore:Boolean, pageIndex:Int) {
        videoPageIndex = pageIndex
        addVideosToList(result)
    }

    override fun getVideoListSuccess(result: List<Video>, isRefresh: Boolean) {
        if(result.isEmpty()){
            // An empty page keeps the current list unchanged, even on a refresh, and only shows a
            // toast.
            Toast.makeText(MivanixApplication.holder.channel2, R.string.no_more_video_tips, Toast.LENGTH_SHORT).show()
            return
        }
        addVideosToList(result, false, isRefresh)
    }

    override fun getVideoListBySwitchAccountSuccess(result: List<Video>) {
        addVideosToList(result, true)
    }

    @Synchronized
    private fun addVideosToList(b:List<Video>, d: Boolean = false, c: Boolean = false) {
        try {
            synchronized(mVideoList) {
                // The empty check comes before the refresh clear, so an empty result never wipes
                // the list.
                if (b.isEmpty()) return
                if (c) {
                    currentSelectedPosition = 0
                    mVideoList.clear()
                    videoIdSet.clear()
                    mAdapter?.notifyDataSetChanged()
                }

                if (d) {
                    // keep the videos up to the current one and replace the ones after it
                    val size = mVideoList.size
                    // If the current video is the last one or beyond it, there is no tail to
                    // replace, and the new videos are dropped.
                    if (currentSelectedPosition >= size - 1) return

                    val newList = mVideoList.subList(0, currentSelectedPosition+1).toMutableList()
                     // Ids of the dropped tail leave the set, so the same videos can come back in
                     // the new batch.
                     mVideoList.subList(currentSelectedPosition+1,size).map { videoIdSet.remove(it.mediaId) }
                    // Duplicates against the set are skipped. A null mediaId is stored as an empty
                    // string.
                    b.map { if(!videoIdSet.contains(it.mediaId)){newList.add(it);videoIdSet.add(it.mediaId ?: "")} }
                    // The playing player is released before its adapter is replaced.
                    MivanixPlayerManager.PlayerManager.release()
                    mVideoList.clear()
                    mVideoList = newList
                    // mVideoList is now a new list, so a new adapter is built on it instead of
                    // notifying the old one.
                    context?.let { mAdapter = VideoPlayerAdapter(it,mVideoList,sourceType, mIVideoInfoListener, isFromMainPage) }
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.videos_recycler_view)
                    recyclerView.adapter = mAdapter
                    if (currentSelectedPosition > 0 && mVideoList.size > currentSelectedPosition) mLayoutManager?.scrollToPosition(currentSelectedPosition)

                    // Playback resumes after 200 ms, but only if the fragment is not paused and
                    // the start view is not shown.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (isFragmentPaused) return
                            if (isCurrentStartViewVisible()) return
                            resumeTopPlayer()
                        }
                    }, 200)

                } else {
                    var insertCount = 0
                    b.map {
                        if (!videoIdSet.contains(it.mediaId)) {
                            insertCount++
                            mVideoList.add(it)
                            videoIdSet.add(it.mediaId ?: "")
                        }
                    }

                    // itemCount is read after the adds. Example: 10 items plus 3 new gives 13, so
                    // the range notified is 10 to 12. This holds when the adapter counts
                    // mVideoList.
                    var oldItemNumber = 0
                    mAdapter?.let { oldItemNumber = it.itemCount }
                    mAdapter?.notifyItemRangeInserted(oldItemNumber - insertCount, insertCount)
                }
            }
        }catch (e: Exception){
           Logger.printException(e)
        }
    }

    override fun setVideoVisibilitySuccess(result: Int) {
        if (-1 != result) {
            getCurrentSelectedVideo()?.setPrivacySet(result)
            changePrivacyVideos[getCurrentSelectedVideo()?.getMediaId() ?: ""] = result
        }


        val textRes = if (0 != result) R.string.video_privacy_public_successfully_tips else R.string.video_privacy_private_successfully_tips
        Toast.makeText(MivanixApplication.holder.channel2, textRes, Toast.LENGTH_SHORT).show()
    }

    override fun deleteVideoSuccess(result: String) {
        Toast.makeText(MivanixApplication.holder.channel2, R.string.video_delete_successfully_tips, Toast.LENGTH_SHORT).show()
        deleteVideoInListByID(result)
    }

    override fun followSucceed(followId: String, succeed: Boolean, result: FollowResultBean?) {
        if(succeed && result != null){
            postRelationChangeEvent(followId, result.getRelation())
        }else{
            context?.let { ToastHelper.showShortResToast(it, R.string.mivanix_failed_to_follow_msg) }
        }
    }

    private fun updateFollowStatus(followId: String, newRelation: Int? = null) {
        if(TextUtils2.isBlank(followId)){
            return
        }
        var needToggle = false
        // return@outer skips to the next video, as continue would. Only videos whose owner matches
        // followId change.
        mVideoList.forEachIndexed outer@{index, video ->
            if(followId == video.owner.toString()){
                if(newRelation != null){
                    video.followStatus = newRelation
                }else{
                    if(VIDEO_FOLLOW_STATUS.MY_FANS.code == video.followStatus){
                        video.followStatus = VIDEO_FOLLOW_STATUS.FRIENDS.code
                    }else{
                        video.followStatus = VIDEO_FOLLOW_STATUS.FOLLOW.code
                    }
                    needToggle = true
                }
            }else{
                return@outer
            }

            // Off-screen matches are rebound by the adapter. The current one is updated in place.
            if (index != currentSelectedPosition){
                mAdapter?.notifyItemChanged(index)
                return@outer
            }

            if(getCurrentSelectedVideo() != null){
               updateVideoInfoData(getCurrentSelectedVideo()!!, needToggle)
            }
            refreshCurrentVideoInfo()
        }
    }

    private inner class LoginStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is read as 0.
            val loginStatus: Int = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(loginStatus)
        }
    }

    interface Callback{
        fun onAction()
    }
}
