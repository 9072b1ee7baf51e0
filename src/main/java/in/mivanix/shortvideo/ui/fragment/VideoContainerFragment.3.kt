package `in`.mivanix.shortvideo.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.m.Analytics
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.widget.viewpager.PageChangeListener
import `in`.mivanix.shortvideo.commonui.widget.viewpager.ViewPagerLayoutManager
import `in`.mivanix.shortvideo.j.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.g.ContextUtils
import `in`.mivanix.shortvideo.g.TextUtils2
import `in`.mivanix.shortvideo.g.ViewUtils
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.a.MyVideosView
import `in`.mivanix.shortvideo.user.login.MivanixLoginManager
import `in`.mivanix.shortvideo.user.profile.UserProfileManager
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.videoplayer.ijk.PlayerSetup
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.video.togetuvideoplayer.callback.SimpleVideoCallBack
import `in`.mivanix.video.togetuvideoplayer.utils.OrientationUtils
import `in`.mivanix.video.togetuvideoplayer.video.base.GSYBaseVideoPlayer
import java.lang.ref.WeakReference
import kotlin.math.abs
import org.jetbrains.anko.sdk25.coroutines.onClick

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

    //当前列表position
    var currentSelectedPosition = 0
    var currentSelectedVideo: Video? = null
    //点赞动画是否由用户主动取消
    private var likeAnimationCanceledByUser : Boolean? =  null
    private var likeView : ImageView?  =null
    private var mAdapter: VideoPlayerAdapter? = null
    private var mLayoutManager: ViewPagerLayoutManager? = null
    private var mOrientationUtils: OrientationUtils? = null
    private var playVideoHandler: FragmentHandler? = null
    private var sourceType: VideoSourceType? = null
    private var startPositionInList = 0
    private var mVideoList: MutableList<Video> = ArrayList()
    private var videoLoopCounts = 1
    private var isScrollNext = true

    private fun enterOwnerAccount() {
        val userIdController = UserProfileManager.getInstance().userId
        val channelController  = if(TextUtils2.isBlank(userIdController)) MivanixApplication.getInstance().channel else userIdController

        if(context != null && currentSelectedVideo != null) {
            //don't enter myself account detail
            if(channelController != null) {
                // Users do not open their own profile; without a user id the application channel
                // is compared instead.
                if (channelController == (currentSelectedVideo?.owner).toString()) {
                    return
                }
            }

            val originPage = "u10"
            UserCenterActivity.navigator.open(context as? Activity, (currentSelectedVideo?.owner).toString(), originPage)
        }
    }

    private fun handleFullScreen() {
        val configuration = this.resources.configuration
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientationUtils?.backToProtVideo()
        }else {
            // A new OrientationUtils is made for the current top player each time; sensor rotation
            // stays off, so only the click rotates.
            mOrientationUtils = OrientationUtils(_mActivity as Activity, getTopPlayer() as GSYBaseVideoPlayer?)
            mOrientationUtils?.isEnable = false
            mOrientationUtils?.resolveByClick()
        }
    }


    private fun updateLayout() {
        try {
            // Without a context the layout is set to 0 x 0.
            val w: Int = if (context != null) ContextUtils.getMetricsWidth(context!!) else 0
            val h: Int = if (context != null) ContextUtils.getMetricsHeight(context!!) else 0
            //second child of the decor view's root layout
            val frameLayout: View = ((activity?.window?.decorView as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(1)
            frameLayout.layoutParams = LinearLayout.LayoutParams(w, h)
        }catch (e : Exception) {
            Logger.logException()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if(activity is BaseActivity) {
            // Only a full-screen activity needs its content resized after rotation.
            if((activity as BaseActivity).isFullScreen()) {
                //comes from full screen
                updateLayout()
            }
        }
        // A null configuration counts as landscape.
        updateUIByOrientation(newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT)
    }

    private fun updateUIByOrientation( isPortrait : Boolean) {
        //update surface view size for full screen mode
        if(currentSelectedVideo != null) {
            getTopPlayer()?.updateSurfaceSize(currentSelectedVideo!!)
        }

        //disable scroll for full screen mode
        mLayoutManager?.setCanScroll(isPortrait)

        //hide top toolbar for full screen mode
        view?.findViewById<RelativeLayout>(R.id.homepage_toolbar)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE
        //show exit full screen layout for full screen mode
        view?.findViewById<LinearLayout>(R.id.video_exit_fullscreen)?.visibility = if(isPortrait) View.INVISIBLE else View.VISIBLE

        //hide video info and interactive layouts for full screen mode
        val topView = getTopItem()
        topView?.findViewById<View>(R.id.video_info_layout)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE
        topView?.findViewById<View>(R.id.video_interactive_layout)?.visibility = if(isPortrait) View.VISIBLE else View.INVISIBLE

        //update full screen layout height
        val height = currentSelectedVideo?.height ?: 0
        val width = if(context != null) ContextUtils.getScreenWidth(context!!) else 0
        // Keeps the video's aspect ratio at screen width, e.g. 1280 * 1080 / 720 = 1920. Integer
        // division truncates; a missing width counts as 1.
        val fullScreenHeight  = height * width / (currentSelectedVideo?.width ?: 1)
        topView?.findViewById<View>(R.id.video_fullscreen_layout)?.let {
            ViewUtils.setHeight(it, fullScreenHeight)
        }
    }

    //showing scroll to explore tips for the first time user
    private fun showScrollToExploreTipsFirstTime() {
        if(context != null) {
            val shouldShowTips = SpUtils.instance.getValue(context!!, "show_scroll_to_explore", true) as Boolean
            if(shouldShowTips) {
                //don't show tips next time
                SpUtils.instance.putValue(context!!, "show_scroll_to_explore", false)
                val scrollToExploreTipsLayout = requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips)
                scrollToExploreTipsLayout.visibility = View.VISIBLE
                scrollToExploreTipsLayout.onClick {
                    //close tips anyway
                    view?.findViewById<View>(R.id.layout_scroll_to_explore_tips)?.visibility = View.GONE
                    //showing like anim
                    showClickLikeAnim()
                }
            }
        }
    }

    //显示点赞动效提示
    private fun showClickLikeAnim() {
        if(likeAnimationCanceledByUser == true) {
            //cancel by user and will not show anim
            return
        }
        if(context == null) {
            return
        }
        val shouldShowTips = SpUtils.instance.getValue(context!!, "show_click_like_anim", true) as Boolean
        val isShowingScrollExploreTips = view?.findViewById<View>(R.id.layout_scroll_to_explore_tips)?.visibility == View.VISIBLE
        // Falls back to a detached ImageView so the visibility changes below need no null checks.
        likeView = getTopItem()?.findViewById<ImageView>(R.id.img_video_like) ?: ImageView(context)
        likeView?.visibility = View.INVISIBLE
        // The hint shows only in the feed, for a video not yet liked, while its preference is
        // still on and the scroll tips are hidden; otherwise it is cancelled.
        if(sourceType == VideoSourceType.SOURCE_FEED) {
            if (currentSelectedVideo?.isLiked != true && shouldShowTips && !isShowingScrollExploreTips) {
                doLikeVideoAnim(likeView)
                return
            }
        }

        cancelShowLikeAnim(false)
    }

    private fun doLikeVideoAnim(img: ImageView?) {
        val lottieAnim = getTopItem()?.findViewById<LottieAnimationView>(R.id.animation_like)
        lottieAnim?.imageAssetsFolder = "lottie/images/"
        lottieAnim?.setAnimation("lottie/lottie_like.json")
        // -1 loops the animation until it is cancelled.
        lottieAnim?.repeatCount =  -1
        lottieAnim?.b()
        lottieAnim?.visibility = View.VISIBLE
        // The static like icon stays hidden while the animation plays in its place.
        img?.visibility = View.INVISIBLE
    }

    private fun initViewPagerListener() {
        mLayoutManager?.setListener(object : PageChangeListener {
            override fun onFirstChildAttached() {
                showScrollToExploreTipsFirstTime()
                //first in , clear all players
                MivanixPlayerManager.releaseAll()
                playVideo( true)
            }

            override fun onPageDetached(isNext: Boolean, index: Int) {
                //statistic last item play rate
                if(index != lastStatisticPosition && (
                                (!isNext && index != lastStatisticPosition + 2) || (isNext && index + 2 != lastStatisticPosition))) {
                        lastStatisticPosition = index
                        if(index < mVideoList.size) {
                            val video: Video = mVideoList[index]
                            //statistic play rate
                            statisticPlayRate(video, videoLoopCounts)
                            //cancel show like anim
                            cancelShowLikeAnim()
                            mAdapter?.resetLikeState()
                            this@VideoContainerFragment.isScrollNext = isNext
                            Analytics.getInstance().logVideoEvent(if(isNext) "u10_Scroll_Next" else "u10_Scroll_Prev", video.mediaId)
                        }
                }
                // The player is released on every detach, even when statistics were skipped; the
                // second argument is 0 when scrolling forward and 1 when scrolling back.
                releaseVideo(index, if(isNext) 0 else 1)
            }

            override fun onPageSelected(index: Int, isBottom: Boolean) {
                if(index != currentSelectedPosition) {
                    currentSelectedPosition = index
                if(playVideoHandler == null) {
                    playVideoHandler = FragmentHandler(this@VideoContainerFragment)
                }
                // Debounce: a fast fling queues only the last page's play message, which runs 100
                // ms after scrolling stops.
                playVideoHandler?.removeMessages(0)
                playVideoHandler?.sendEmptyMessageDelayed(0, 100)
                loadNextPageVideos()
            }
        }
    })
    }

    private fun  loadNextPageVideos() {
        //自动加载下页操作， 如果没滑够一页的情况下注意扩大预加载的页数或提前进行加载下页的控制
        val threshold = mVideoList.size - 3
        if(currentSelectedPosition >= threshold) {
            loadNextPage()
        }
        //清除缓存
        clearAppCacheIfNeed()

        //检查显示“关注“气泡提示
        if(context != null
                && abs(currentSelectedPosition - startPositionInList) == 1
                && sourceType == VideoSourceType.SOURCE_FEED) {
            val shouldShowTips = SpUtils.instance.getValue(context!!, "show_follow_tips", true) as Boolean
            if(shouldShowTips) {
                val status = currentSelectedVideo?.followStatus
                if(!MivanixLoginManager.getInstance().isLoggedIn
                        || status == RelationType.STRANGER.type
                        || status == RelationType.MY_FANS.type) {
                    showFollowTips()
                }
            }

        }
    }

    //重新prepare
    private fun retryPlay(b : MivanixPlayer, video : Video, currentPlayPosition:Int) {
        // The old player is released before setup, and its callback is replaced so only the new
        // prepare is handled.
        b.release()
        PlayerSetup.setupPlayer(b, video, mAdapter?.adapterId, currentPlayPosition)
        b.startAfterPrepared = true
        b.videoAllCallBack = object : SimpleVideoCallBack() {
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)
                handleOnPrepared(url, b)
            }
        }
        b.startPlayLogic()
    }


    private inner class LoginStatusReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is read as status 0.
            var status = intent.getIntExtra("login_status", 0)
            onLoginStatusReceived(status)
        }


    }

    /**
     * Holds the fragment weakly so a pending message cannot keep it alive; if it was collected,
     * the message does nothing. Runs on the looper of the thread that created it.
     */
    class FragmentHandler(fragment: VideoContainerFragment?) : Handler() {
        private val fragmentRef : WeakReference<VideoContainerFragment>? = WeakReference<VideoContainerFragment>(fragment)

        override fun handleMessage(msg: Message?) {
            fragmentRef?.get()?.playVideo()
        }
    }

    interface Callback {
        fun onAction()
    }

}
