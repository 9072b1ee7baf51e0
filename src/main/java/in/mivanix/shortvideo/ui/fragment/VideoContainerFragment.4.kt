package `in`.mivanix.shortvideo.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.click.clickNoRepeat
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.statemanager.listener.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.state.ExceptionState
import `in`.mivanix.shortvideo.ext.isSameUrl
import `in`.mivanix.shortvideo.log.Logger
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.text.formatCount
import `in`.mivanix.shortvideo.text.isBlank
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayer
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.video.togetuvideoplayer.utils.OrientationUtils
import java.lang.ref.WeakReference
import org.jetbrains.anko.bundleOf

class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {
  private var mAdapter: VideoPlayerAdapter? = null
  private var mOrientationUtils: OrientationUtils? = null
  private var sourceType: VideoSourceType? = null
  private val deletedVideoIdSet = HashSet<String>()//保存该页面被删除的视频id，便于上一页处理
  private val changePrivacyVideos = HashMap<String, Int>()
  private var isFragmentPaused = false
  private var mVideoList = mutableListOf<Video>()
  private var openComment = false
  private var followId = ""
  private var currentSelectedPosition = 0


  /**
   * 左边按钮监听
   */
  interface Callback {
    fun onAction()
  }

  private var mVideoContainerListener: Callback? = null

  private inner class LoginStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val status = intent.getIntExtra("login_status", 0)
      onLoginStatusReceived(status)
    }
  }

  /**
   * Starts a prepared player only if its URL matches the selected video's file, local path or an
   * equivalent URL; any other player is paused or released, so only the selected item plays. If
   * the start view is showing, the start-after-prepared flag is set but playback is not resumed
   * here.
   */
  private fun handleOnPrepared(url: String?, videoPlayer: MivanixPlayer?) {
    if (url != currentSelectedVideo?.file &&
        url != currentSelectedVideo?.localPath &&
        !isSameUrl(url, currentSelectedVideo?.file)
    ) {
      pauseVideoForce(videoPlayer)
      return
    }
    videoPlayer?.setStartAfterPrepared(true)
    if (!isCurrentStartViewVisible()) {
      videoPlayer?.onVideoResume()
      videoPlayer?.startAfterPrepared()
    }
  }

  /**
   * Each step runs only if the one before left the player in a state other than 5: pause the view,
   * then pause the underlying manager, then release.
   */
  private fun pauseVideoForce(videoPlayer: MivanixPlayer?) {
    videoPlayer?.onVideoPause()
    if (videoPlayer?.getCurrentState() != 5) {
      tryToPause(videoPlayer)
    }
    if (videoPlayer?.getCurrentState() != 5) {
      videoPlayer?.release()
    }
  }

  /**
   * The loop count is reset to 1 and start-after-prepared is set before branching, so a player
   * still preparing starts once ready. In states 1 and 2 nothing more is done, state 5 resumes and
   * state 7 retries.
   */
  private fun playVideo(isFirstTime: Boolean = false) {
    setVideoLoopCounts(1)
    val currentSelectedVideo1 = currentSelectedVideo
    val currentPlay = getTopItem()?.findViewById<MivanixPlayer>(R.id.video_player)
    currentPlay?.setVideoScaleType(currentSelectedVideo1)
    val currentState = currentPlay?.getCurrentState()
    currentPlay?.setStartAfterPrepared(true)

    if (currentPlay != null && currentPlay.isPrepared) {
      currentPlay.startAfterPrepared()
    }

    when (currentState) {
      1, 2 -> {
      }
      5 -> {
        currentPlay?.startPlayback()
      }
      7 -> {
        retryPlay(currentPlay, currentSelectedVideo1, currentSelectedPosition)
      }
      else -> {
        // On first play a list activity resumes the top player after 500 ms, while other hosts
        // start it directly.
        if (isFirstTime) {
          if (currentPlay != null && !currentPlay.isInPlayingState()) {
            if (activity is VideoPlayListActivity) {
              Handler().postDelayed({ resumeTopPlayer() }, 500)
            } else {
              currentPlay.clickStart()
            }
          }
        } else {
          // A prepared or playing player continues; anything else starts loading from scratch.
          if ((currentPlay != null && currentPlay.isPrepared)
              || (currentPlay != null && currentPlay.isPlaying())
          ) {
            currentPlay.startAfterPrepared()
          } else {
            currentPlay?.startPlayLogic()
          }

        }
      }
    }
    // Runs whatever branch was taken above.
    doThingsWhenScrollToCurrent()
  }

  private fun doThingsWhenScrollToCurrent() {
    sendRequestWhenVideoOpened()
    showClickLikeAnim()
  }

  /**
   * Errors from the manager pause are logged and swallowed so that pauseVideoForce still reaches
   * release.
   */
  private fun tryToPause(mivanixPlayer: MivanixPlayer?) {
    try {
      mivanixPlayer?.gsyVideoManager?.pause()
    } catch (e: Exception) {
      Logger.error("GGG", e)
    }
  }

  /**
   * The player is paused at once but released, and the manager pruned, 200 ms later on the thread
   * that created the Handler.
   */
  private fun releaseVideo(positionInVideoList: Int, index: Int) {
    val currentPlay = getTopItem(index)?.findViewById<MivanixPlayer>(R.id.video_player)
    currentPlay?.onVideoPause()
    Handler().postDelayed({
      currentPlay?.release()
      updatePlayerManager()
    }, 200)
  }

  /**
   * Drops players with play position -22 or a blank tag, and this adapter's players positioned
   * before the selected one. Keys are collected first and removed after the loop, so the map is
   * not changed while its entries are being iterated. A key added twice is harmless, since
   * removing an absent key does nothing.
   */
  private fun updatePlayerManager() {
    try {
      if (MivanixPlayerManager.getPlayers().size >= 0) {
        val map = MivanixPlayerManager.getPlayers()
        val removeList = mutableListOf<String>()
        for (mutableEntrySet in map.entries) {
          val value = mutableEntrySet.value
          val playPosition = value.getPlayPosition()
          if (playPosition == -22 || isBlank(value.getPlayTag())) {
            MivanixPlayerManager.pausePlayer(mutableEntrySet.key)
            removeList.add(mutableEntrySet.key)
          }
          if (value.getPlayTag() == mAdapter?.getAdapterId() && playPosition < currentSelectedPosition) {
            MivanixPlayerManager.pausePlayer(mutableEntrySet.key)
            removeList.add(mutableEntrySet.key)
          }
        }
        if (removeList.size > 0) {
          for (key in removeList) {
            map.remove(key)
          }
        }
      }
    } catch (e: Exception) {
      Logger.error(e)
    }
  }


  /**
   * Every state event reloads with getVideo(false).
   */
  override fun onEventListener(state: String?, `object`: View?) {
    getVideo(false)
  }

  override fun showLoading() {
    // The loading page is shown only when no videos are listed, so a refresh does not hide loaded
    // videos.
    if (mAdapter == null || mVideoList.isEmpty()) {
      val stateLayout = requireView().findViewById<StateLayout>(R.id.video_list_container)
      stateLayout.switchState("LoadingState")
    }
  }

  override fun dismissLoading() {
    hideSwipeRefresh()
    // With an empty list, whatever state error() chose stays visible.
    if (mVideoList.isNotEmpty()) {
      requireView().findViewById<StateLayout>(R.id.video_list_container)
          .switchState("CoreState")
    }
  }

  private fun hideSwipeRefresh() {
    val rv = view?.findViewById<SwipeRefreshLayout>(R.id.common_recycler_swipe_refresh)
    rv?.run {
      if (isRefreshing) {
        isRefreshing = false
      }
    }
  }

  override fun error(e: Throwable) {
    super.error(e)
    hideSwipeRefresh()
    // Error pages replace content only when nothing is loaded; otherwise only the refresh spinner
    // stops.
    if (mVideoList.isEmpty()) {
      val stateLayout = requireView().findViewById<StateLayout>(R.id.video_list_container)
      when (e) {
        is ApiException -> {
          when (e.code) {
            ApiExceptionType.NETWORK_UNAVAILABLE.code -> stateLayout.switchState("NetErrorState")
            ApiExceptionType.DATA_IS_NULL.code -> {
              stateLayout.switchState("EmptyState")
            }
            else -> {
              stateLayout.switchToTag(ExceptionState())
              stateLayout.switchState("ExceptionState")
            }
          }
        }
        else -> {
          stateLayout.switchToTag(ExceptionState())
          stateLayout.switchState("ExceptionState")
        }
      }
    }
  }

  private fun isCurrentLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
  }

  /**
   * Landscape returns to portrait instead of leaving. Posts with deletions or privacy changes
   * return a result first.
   */
  private fun handleBack() {
    when {
      isCurrentLandscape() -> {
        mOrientationUtils?.backToProtVideo()
      }
      sourceType == VideoSourceType.SOURCE_POSTS
          && (deletedVideoIdSet.isNotEmpty() || changePrivacyVideos.isNotEmpty()) -> {
        backWithResult(true)
      }
      activity is VideoPlayListActivity -> {
        activity?.finish()
      }
      else -> {
        pop()
        mVideoContainerListener?.onAction()
      }
    }
  }

  override fun onBackPressedSupport(): Boolean {
    return when {
      // A visible tips layout takes the first back press, which only hides it.
      requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips).visibility == View.VISIBLE -> {
        requireView().findViewById<View>(R.id.layout_scroll_to_explore_tips).visibility = View.GONE
        return true
      }
      isCurrentLandscape() -> {
        mOrientationUtils?.backToProtVideo()
        return true
      }
      sourceType == VideoSourceType.SOURCE_POSTS && (deletedVideoIdSet.isNotEmpty() || changePrivacyVideos.isNotEmpty()) -> {
        backWithResult(true)
        return true
      }
      else -> super.onBackPressedSupport()
    }
  }

  //  与上一个页面传递视频id，以便于上一页修改数据，保持数据一致
  private fun backWithResult(isOK: Boolean = false) {
    // The result is set on the host activity and reaches the previous screen when that activity
    // finishes.
    val intent = Intent()
    intent.putExtra(
        "result",
        bundleOf("deleted_video_id" to deletedVideoIdSet, "change_privacy_video_id" to changePrivacyVideos)
    )
    activity?.setResult(Activity.RESULT_OK, intent)
    if (activity is VideoPlayListActivity) {
      activity?.finish()
    } else {
      pop()
    }
  }

  private fun setupListener() {
    requireView().findViewById<RelativeLayout>(R.id.rl_homepage_toolbar_left).clickNoRepeat(View.OnClickListener {
      handleBack()
    })
    requireView().findViewById<LinearLayout>(R.id.video_exit_fullscreen).clickNoRepeat(View.OnClickListener {
      handleBack()
    })
  }

  private var isSelectMusicFragmentShowing = false

  /**
   * 选择音乐的fragment打开
   */
  fun onMusicSelectOpen() {
    isSelectMusicFragmentShowing = true
  }

  /**
   * 选择音乐的fragment被取消
   */
  fun onMusicSelectDismiss() {
    isSelectMusicFragmentShowing = false
    // Resumes only while the fragment is not paused and the start view is hidden.
    if (!isFragmentPaused && !isCurrentStartViewVisible()) {
      resumeTopPlayer()
    }
  }

  /**
   * 打开评论页面
   */
  fun openCommentFragment(video: Video?) {
    if (video == null) return
    // An unknown source type is sent as code 0.
    CommentFragment.newInstance(video, sourceType?.code ?: 0, followId).apply {
      setDismissListener(object : CommentFragment.DismissListener {
        override fun onDismiss() {
          // Reads video.comments when the sheet is dismissed, not when it opens.
          updateViewText(R.id.tv_video_comment_count, video.comments)
        }
      })
      // commitAllowingStateLoss lets the sheet be added after state is saved, at the cost of
      // losing it on restore.
      this@VideoContainerFragment.fragmentManager?.beginTransaction()?.add(this, "CommentFragment")?.commitAllowingStateLoss()
    }
  }

  private fun openCommentFromMessage(video: Video?) {
    // Opens at most once. The flag is cleared only for message sources, so other sources leave it
    // set.
    if (openComment) {
      if (sourceType == VideoSourceType.SOURCE_MESSAGE_AT || sourceType == VideoSourceType.SOURCE_MESSAGE_COMMENT || sourceType == VideoSourceType.SOURCE_MESSAGE_LIKE) {
        openCommentFragment(video)
        openComment = false
      }
    }
  }

  /**
   * True only when the top item has a start view and it is VISIBLE.
   */
  private fun isCurrentStartViewVisible(): Boolean {
    val startView = getTopItem()?.findViewById<View?>(R.id.start)
    return !(startView == null || startView.visibility != View.VISIBLE)
  }

  private fun updateViewText(textViewId: Int, number: Long) {
    val textView = getTopItem()?.findViewById<TextView?>(textViewId)
    textView?.text = formatCount(number)
  }

  private fun getShareType(mVideo: Video): Int {
    return when (sourceType) {
      // 2 is a private post, 1 a public post and 0 any other source.
      VideoSourceType.SOURCE_POSTS -> if (mVideo.isPrivate()) 2 else 1
      else -> 0
    }
  }

  /**
   * Holds the fragment weakly so queued messages do not keep it alive. Any message plays the
   * video, and once the fragment is collected a message does nothing.
   */
  class FragmentHandler(fragment: VideoContainerFragment?) : Handler() {
    private val fragmentRef: WeakReference<VideoContainerFragment>

    init {
      fragmentRef = WeakReference(fragment)
    }

    override fun handleMessage(msg: Message?) {
      fragmentRef.get()?.playVideo()
    }
  }


}
