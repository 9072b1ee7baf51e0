package `in`.mivanix.shortvideo.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.widget.TextView
import android.widget.Toast
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.analytics.KeyValue
import `in`.mivanix.shortvideo.commonui.statemanager.state.StateEventListener
import `in`.mivanix.shortvideo.download.DownloadCallback
import `in`.mivanix.shortvideo.download.DownloadManager
import `in`.mivanix.shortvideo.download.VideoDownloader
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.interceptor.NetworkMonitor
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.VideoPresenter
import `in`.mivanix.shortvideo.share.VideoShareController
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.adapter.VideoPlayerAdapter
import `in`.mivanix.shortvideo.ui.view.MyVideosView
import `in`.mivanix.shortvideo.user.login.LoginManager
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.StorageHelper
import java.io.File
import java.lang.ref.WeakReference
import org.litepal.crud.DataSupport

// This file is one section of the fragment class: the more-menu share sheet, the privacy and
// delete actions, and the download flow with its record keeping. The other sections are not shown.
// Members used here that are declared elsewhere:
// fun getCurrentSelectedVideo(): Video?
// private fun onLoginStatusReceived(status: Int)
// private fun playVideo(), called with its default argument
// private fun backWithResult(isOK: Boolean)
// private fun updateViewText(textViewId: Int, number: Long)
// private fun getShareType(mVideo: Video): Int
// private fun getFromPageID(): String
// private fun getTopItem(): View?, called with its default argument
// private fun getTopPlayer(): MivanixPlayer?
class VideoContainerFragment : LeakWatchBaseCommonFragment(), StateEventListener, MyVideosView {

	private var deletedVideoIdSet = HashSet<String>()
	private var changePrivacyVideos = HashMap<String, Int>()
	private var sourceType: VideoSourceType? = null//视频来源的栏目页面
	private var followId: String = ""

	private var mVideoList: MutableList<Video> = ArrayList()
	private var mAdapter: VideoPlayerAdapter? = null
	private var mPresenter = VideoPresenter()
	private var currentSelectedPosition: Int = 0
	private var currentSelectedVideo: Video? = null
	private var mSocialShareHelper: VideoShareController? = null

	private var videoDownloadId: Int = 0

	private var privacyPickerDialog: Dialog? = null

	class FragmentHandler(fragment: VideoContainerFragment?) : Handler() {

		/**
		 * Only a weak reference is held, so pending messages don't keep the fragment alive. A
		 * message that arrives after the fragment is gone does nothing.
		 */
		private val fragmentRef: WeakReference<VideoContainerFragment?>? = WeakReference(fragment)

		override fun handleMessage(msg: Message?) {
			val ref = fragmentRef
			if (ref != null) {
				val fragment = ref.get()
				// Every message, whatever its contents, just triggers playVideo.
				fragment?.playVideo()
			}
		}
	}

	private inner class LoginStatusReceiver : BroadcastReceiver() {

		override fun onReceive(context: Context, intent: Intent) {
			// If the extra is missing, status 0 is passed on.
			val status = intent.getIntExtra("login_status", 0)
			onLoginStatusReceived(status)
		}
	}

	interface Callback {
		fun onCallback()
	}

	fun showMoreBottomSheetDialog(video: Video?) {
		if (video == null) {
			return
		}
		// The controller is created once and reused. Its settings and callback are replaced on
		// each call.
		if (mSocialShareHelper == null) {
			mSocialShareHelper = VideoShareController(_mActivity)
		}

		// Share type 0 logs a share click with video, source and page. Other types log a plain
		// more-menu click.
		if (getShareType(video) == 0) {
			Analytics.getInstance().logEventWithParams("VP_Share_Click",
					KeyValue("video_id", getCurrentSelectedVideo()?.mediaId ?:""),
					KeyValue("videos_source", followId),
					KeyValue("from_page", getFromPageID()))
		} else {
			Analytics.getInstance().logVideoEvent("VP_More_Click", getCurrentSelectedVideo()?.mediaId)
        }

		mSocialShareHelper?.setShareType(getShareType(video))
		mSocialShareHelper?.setFragment(this)
		var shareUrl = video.shareUrl
		// A blank share URL falls back to the video file URL.
		if (TextUtils2.isBlank(shareUrl)) {
            shareUrl = video.file
        }
		mSocialShareHelper?.setVideoUrl(shareUrl ?: "")
		mSocialShareHelper?.setVideoId(video.myID ?: "")
		mSocialShareHelper?.setMediaId(video.mediaId ?: "")
		mSocialShareHelper?.setFollowId(followId)

		mSocialShareHelper?.setCallback(object : VideoShareController.ShareCallback {

			override fun onActionSelected(item: Int) {
				when (item) {
					0 -> {//设为公开
						changeVideoPrivacy(video, 1)
						Analytics.getInstance().logEvent2("VP_MoreWG_Public_Click")
					}
					1 -> {//删除
						showDeleteAlertDialog(video)
						Analytics.getInstance().logEvent2("VP_MoreWG_Delete_Click")
					}
					2 -> {//下载
						checkStoragePermission()
					}
					3 -> {//收起
						showPrivacyDialog(video)
						Analytics.getInstance().logEvent2("VP_MoreWG_Privacy_Click")
					}
				}
			}

			override fun onPlatformSelected(name: String) {
				// The share count is raised locally and the top item's label is refreshed right
				// away.
				video.shares = video.shares + 1
				updateSharesText(video.shares)

				mPresenter.dislikeVideo(video.mediaId ?: "", video.myID ?: "", sourceType, followId)
			}

			override fun onShareFailed(errorMsg: String) {
				Toast.makeText(MivanixApplication.holder.channel2, errorMsg, Toast.LENGTH_SHORT).show()
			}

			override fun onExportFailed() {
				Toast.makeText(MivanixApplication.holder.channel2, R.string.mivanix_video_process_failed, Toast.LENGTH_SHORT).show()
			}

			override fun onNoNetwork() {
				Toast.makeText(MivanixApplication.holder.channel2, R.string.mivanix_check_network, Toast.LENGTH_SHORT).show()
			}
		})

		mSocialShareHelper?.showShareDialog(getShareType(video))
	}

	private fun updateSharesText(nums: Long) {
		var tvSharesCount: TextView? = null
		val view = getTopItem()
		if (view != null) {
			tvSharesCount = view.findViewById(R.id.tv_video_share_count)
		}
		if (tvSharesCount != null) {
			tvSharesCount.text = TextUtils2.formatCount(nums)
		}
	}

	private fun changeVideoPrivacy(mVideo: Video, privacySet: Int) {
		// With no account, tid becomes the string "null", because toString on a null receiver
		// returns it.
		val tid = LoginManager.getInstance().account?.tid.toString()
		val token = LoginManager.getInstance().token
		val videoId = mVideo.myID
		if (TextUtils2.isNotBlank(videoId)) {
			// The !! depends on isNotBlank returning false for null. A blank id sends no request.
			mPresenter.setVideoVisibility(tid, videoId!!, privacySet, token)
		}
	}

	private fun showDeleteAlertDialog(video: Video) {
		val ctx = context
		if (ctx != null) {
			AlertDialog.Builder(ctx)
					.setTitle(R.string.mivanix_delete_label)
					.setMessage(R.string.video_delete_alert_tips)
					.setPositiveButton(R.string.mivanix_yes, object : DialogInterface.OnClickListener {
						override fun onClick(di: DialogInterface, i: Int) {
							di.dismiss()
							deleteVideo(video)
						}
					})
					.setNegativeButton(R.string.mivanix_cancel, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
					.create()
					.show()
		}
	}

	private fun deleteVideo(mVideo: Video) {
		val tid = LoginManager.getInstance().account?.tid.toString()
		val token = LoginManager.getInstance().token
		val videoId = mVideo.myID
		if (TextUtils2.isNotBlank(videoId)) {
			mPresenter.deleteVideo(tid, videoId!!, token)
		}
	}

	/**
	 * The method locks both the fragment and mVideoList. Any exception is only logged.
	 */
	@Synchronized
	private fun deleteVideoInListByID(videoId: String) {
		try {
			synchronized(mVideoList) {
				// isLast is taken before the removal, so it says whether the deleted video was the
				// one shown at the last position. Deleting the last video, or the only one, leaves
				// with a true result instead of refreshing.
				val isLast = mVideoList.size - 1 == currentSelectedPosition

				var deletedVideo: Video? = null
				@Suppress("LoopToCallChain")
				for (v in mVideoList) {
					if (videoId == v.myID) {
						deletedVideo = v
						break
					}
				}
				deletedVideo?.apply {
					mVideoList.remove(this)
				}
				// The mediaId is recorded as deleted, and any pending privacy change for it is
				// dropped.
				val videoMediaId = deletedVideo?.mediaId ?: ""
				deletedVideoIdSet.add(videoMediaId)
				changePrivacyVideos.remove(videoMediaId)

				if (!mVideoList.isEmpty() && !isLast) {
					mAdapter?.notifyDataSetChanged()
					// Playback resumes on the player now at the top 500 ms after the refresh, not
					// straight away.
					Handler().postDelayed(Runnable { getTopPlayer()?.clickStart() }, 500)
				} else {
					backWithResult(true)
				}
			}
		} catch (e: Exception) {
			Logger.log(e)
		}

	}

	private fun showPrivacyDialog(video: Video) {
		// The dialog is built only once and reused. Its checked item and the video its listener
		// captures come from the first call.
		if (privacyPickerDialog == null && _mActivity != null) {
			val choiceItems = arrayOf<CharSequence>(getString(R.string.privacy_public), getString(R.string.privacy_private))
			privacyPickerDialog = AlertDialog.Builder(activity, R.style.SingleChoiceDialogTheme)
					.setTitle(getString(R.string.privacy_select))
					.setSingleChoiceItems(choiceItems, if (video.isPrivate) 1 else 0,
							DialogInterface.OnClickListener { dialog, which ->
								changeVideoPrivacy(video, (if (which == 0) 1 else 0))
								dialog?.dismiss()
							})
					.create()
		}
		privacyPickerDialog?.show()
    }

	fun checkStoragePermission() {
		val mRxPermissions = RxPermissions(_mActivity)
		mRxPermissions.setLogging(true)
		mRxPermissions
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(object : Consumer<Boolean> {
					override fun accept(granted: Boolean) {
						// A denied permission does nothing.
						if (granted) {
							doDownload()
						}
					}
				})
	}

	private fun doDownload(){
		if (!NetworkMonitor.getInstance().isConnected) {
			Toast.makeText(MivanixApplication.holder.channel2, R.string.mivanix_net_unavailable_desc, Toast.LENGTH_SHORT).show()
			return
		}
		var rawUrl = getCurrentSelectedVideo()?.shareUrl
		if (TextUtils2.isBlank(rawUrl)) {
			rawUrl = getCurrentSelectedVideo()?.file
		}
		val downloadPath = StorageHelper.getVideoPath(rawUrl)
		if (TextUtils2.isBlank(downloadPath)) {
			Toast.makeText(MivanixApplication.holder.channel2, R.string.mivanix_download_failed, Toast.LENGTH_SHORT).show()
			return
		}

		val videoMediaId = getCurrentSelectedVideo()?.mediaId ?: ""
		// True means a record for this mediaId exists and either the finished file or the temp
		// file is on disk, so nothing new starts.
		if (isVideoDownload(videoMediaId, downloadPath)) {
			return
		}

		// On a non-Wi-Fi connection the user is asked first, unless the channel2 flag is already
		// active. Confirming the dialog sets it, so later downloads skip the question.
		if (!NetworkMonitor.getInstance().isWifi && !MivanixApplication.holder.channel2.isActive) {
			showNoWifiDialog(rawUrl ?: "", downloadPath)
		} else {
			startDownload(rawUrl ?: "", downloadPath)
		}
	}

	//校验是否已经下载或正在下载
	private fun isVideoDownload(videoMediaId: String, downloadPath: String): Boolean {
		if (DataSupport.isExist(Video::class.java, "mediaId = ?", videoMediaId)) {
			// FileDownloader keeps an unfinished download in this temp path. If the temp file
			// exists, the video is treated as still downloading.
			val downloadTempPath = FileDownloadUtils.getTempPath(downloadPath)
			if (File(downloadPath).exists()) {
				Toast.makeText(MivanixApplication.holder.channel2, R.string.video_already_download_tips,
						Toast.LENGTH_SHORT).show()
				return true
			} else if (File(downloadTempPath).exists()) {
				Toast.makeText(MivanixApplication.holder.channel2, R.string.video_downloading_tips,
						Toast.LENGTH_SHORT).show()
				return true
			}
		} else {
			// With no record but the file already on disk, a record is written for it and the
			// check still returns false.
			if (File(downloadPath).exists()) {
				//未下载过,文件已存在，补充一条下载记录
				addDownloadRecord(downloadPath)
			}
		}
		return false
	}

	private fun showNoWifiDialog(mDownloadUrl: String, downloadPath: String) {
		val ctx = context
		if (ctx != null) {
			DialogUtils.showMessageDialog(ctx, R.string.mivanix_download_no_wifi_desc, R.string.mivanix_cancel, R.string.mivanix_yes, object : DialogInterface.OnClickListener {
				override fun onClick(di: DialogInterface?, which: Int) {
					di?.dismiss()
					MivanixApplication.holder.channel2.setActive(true)
					startDownload(mDownloadUrl, downloadPath)
				}

			})
		}
	}

	private fun startDownload(downloadUrl: String, downloadPath: String) {
		if (getCurrentSelectedVideo() == null) {
			return
		}
		mAdapter?.playDownloadAnimation(getTopItem())
		// The counter is raised locally before the download reports anything, so the new count
		// shows at once.
		getCurrentSelectedVideo()!!.downloads += 1
		updateViewText(R.id.tv_video_download_count, getCurrentSelectedVideo()?.downloads ?: 0L)

		// The returned id is kept so that addDownloadRecord, run from onPending, saves it with the
		// record.
		videoDownloadId = DownloadManager.startDownload(_mActivity, downloadUrl, downloadPath, object : DownloadCallback {
			override fun onPending() {
				addDownloadRecord(downloadPath)
			}

			override fun onStarted() {

			}

			override fun onProgress(soFar: Int, total: Int) {

			}

			override fun onWarn() {

			}

			override fun onCompleted() {

			}

			override fun onError(e: Throwable) {

			}

		})
		Logger.d("videoDownloadId $videoDownloadId")

	}

	private fun addDownloadRecord(downloadPath: String) {
		VideoDownloader.getInstance().saveDownload(getCurrentSelectedVideo(), downloadPath, videoDownloadId)
		Toast.makeText(MivanixApplication.holder.channel2, R.string.mivanix_start_download, Toast.LENGTH_SHORT).show()
		mPresenter.unlikeVideo(getCurrentSelectedVideo()?.mediaId ?: ""
				, getCurrentSelectedVideo()?.myID ?: "", sourceType, followId)
	}

}
