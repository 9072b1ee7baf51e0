/*
 * Shows a bottom-sheet share panel for one video and routes each tap to a platform share, an
 * action callback or a plain dismissal. The host sets the video's URL, local path, ids, callback
 * and optional fragment through the setters before calling showShareDialog, and passes its
 * activity results to onActivityResult so a Facebook share can report back. A platform share hands
 * the local file straight to the target app when forceShare is set or videoUrl was already
 * downloaded. Otherwise exportVideo downloads it into the cache behind a progress HUD, records the
 * new path and URL, and resumes the same platform through shareByPlatform. Share texts come from
 * remote-config strings plus a link suffix, and outcomes go to ShareCallback and to analytics.
 */
package `in`.mivanix.shortvideo.share

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.View

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.commonui.widget.progress.KProgressHUD
import `in`.mivanix.shortvideo.config.AppConfig
import `in`.mivanix.shortvideo.download.DownloadCallback
import `in`.mivanix.shortvideo.download.DownloadManager
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.util.FileUtils
import `in`.mivanix.shortvideo.util.StorageHelper
import `in`.mivanix.shortvideo.util.ToastHelper

import java.io.File

// The call forms this file uses for the remote-config texts.
private val AppConfig.Companion.config: AppConfig get() = AppConfig.getInstance()
/**
 * Each property only forwards to the matching AppConfig getter, so getShareText reads the config
 * value at every share instead of holding a copy here.
 */
private val AppConfig.h5BaseUrl: String get() = getH5BaseUrl()
private val AppConfig.facebookShareVideoText: String get() = getFacebookShareVideoText()
private val AppConfig.instagramShareText: String get() = getInstagramShareText()
private val AppConfig.twitterShareVideoText: String get() = getTwitterShareVideoText()
private val AppConfig.whatsappShareVideoText: String get() = getWhatsappShareVideoText()
private val AppConfig.systemShareText: String get() = getSystemShareText()

/**
 * Fields hold the current video's data and outlive a single dialog showing, because the bottom
 * sheet is built once and reused; call the setters again whenever the video changes.
 */
class VideoShareController(private val context: Context) {

    companion object {}

    // Remote source that exportVideo downloads; canShareDirectly compares it with exportedUrl to
    // decide whether the file at videoPath is current.
    private var videoUrl: String? = null
    // Local file that every direct share reads; exportVideo overwrites it with the download
    // destination when a download completes.
    private var videoPath: String? = null
    // Chooses which sheet sections showShareDialog reveals, and which analytics event the More
    // button logs (0 logs the VP event, 3 and 4 log the u15 event).
    private var shareType: Int? = null
    // When true, canShareDirectly skips the download and shares videoPath as it is.
    private var forceShare = false
    // When set, the Facebook ShareDialog is attached to this fragment; when null, context is cast
    // to Activity instead, so one of the two must hold.
    private var fragment: Fragment? = null // 只能是 supportV4.Fragment
    // Created on the first showShareDialog call and kept for later calls, so visibility changes
    // from earlier calls carry over.
    private var bottomSheetDialog: BottomSheetDialog ?= null
    // Created on the first Facebook share and reused afterwards; until then onActivityResult drops
    // every result.
    private var callbackManager: CallbackManager? = null
    // Built on the first download start and reused; each new download resets it to 0 before
    // showing it.
    private var progressHud: KProgressHUD? = null
    private var callback: ShareCallback? = null
    private var videoId: String? = null
    private var mediaId: String? = null
    // Assigned only inside the first showShareDialog call; the visibility code and
    // bindClickListeners depend on that call having run.
    private lateinit var dialogView: View
    // Set only when a download completes, to the URL that was downloaded; canShareDirectly matches
    // it against videoUrl.
    private var exportedUrl = ""
    private val failedMessage = context.getString(R.string.mivanix_share_failed)
    // Sent as the videos_source value with every share-success analytics event.
    private var followId = ""

    // Implemented by the host to learn which platform or action was chosen and why an export or
    // share did not happen.
    interface ShareCallback {
        /**
         * Receives facebook, instagram, twitter, whatsapp or more. The app-intent shares call it
         * before launching the app, while Facebook calls it only from the SDK's success callback.
         */
        fun onPlatformSelected(platform: String)

        // 按钮操作, 0: public, 1: delete, 2: save, 3: privacy
        fun onActionSelected(action: Int)

        /**
         * Called after the progress HUD is dismissed, when the download reports an error or a
         * warning.
         */
        fun onExportFailed()

        /**
         * Called after the sheet is dismissed, when an export is needed but no network is
         * connected.
         */
        fun onNoNetwork()

        /**
         * Receives the Facebook error message, an empty string when that message is null, or the
         * text share failed when the Facebook dialog cannot show video content.
         */
        fun onShareFailed(why: String)
    }

    // These checks gate the four platform buttons; a missing app shows a not-installed toast and
    // nothing is shared.
    private fun isWhatsAppInstalled(): Boolean = ContextUtils.isPackageInstalled(context, "com.whatsapp")
    private fun isInstagramInstalled(): Boolean = ContextUtils.isPackageInstalled(context, "com.instagram.android")
    private fun isTwitterInstalled(): Boolean = ContextUtils.isPackageInstalled(context, "com.twitter.android")
    private fun isFacebookInstalled(): Boolean = ContextUtils.isPackageInstalled(context, "com.facebook.katana")

    // The base URL must supply everything before ids=: with base B and videoId 42 the result is "
    // Bids=42", whose leading space separates it from the config text it is appended to.
    private fun buildShareSuffix(): String {
        val baseUrl = AppConfig.config.h5BaseUrl
        return " $baseUrl" + "ids=$videoId"
    }

    // showShareDialog also overwrites this value, so a type set here lasts only until the next
    // dialog is shown.
    fun setShareType(shareType: Int) {
        this.shareType = shareType
    }

    fun setVideoUrl(videoUrl: String) {
        this.videoUrl = videoUrl
    }

    fun setVideoPath(videoPath: String) {
        this.videoPath = videoPath
    }

    fun setForceShare(forceShare: Boolean) {
        this.forceShare = forceShare
    }

    fun setCallback(callback: ShareCallback) {
        this.callback = callback
    }

    fun setFragment(fragment: Fragment) {
        this.fragment = fragment;
    }

    /**
     * The host passes on its activity results here, so that a Facebook share reports its outcome.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards to the Facebook SDK, which runs the callback registered in shareToFacebookSdk.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    fun setVideoId(videoId: String) {
        this.videoId = videoId
    }

    fun setMediaId(mediaId: String) {
        this.mediaId = mediaId
    }

    fun setFollowId(followId: String) {
        this.followId = followId
    }

    // Each branch changes only some views, and the reused view keeps the rest as they were.
    // Showing type 2 and then type 0, for example, leaves layout_operation visible, because the
    // final branch only reveals the platform row.
    fun showShareDialog(shareType: Int) {
        this.shareType = shareType
        // Dialog construction, inflation and styling happen once per controller.
        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetDialog(context, R.style.ShareBottomStyle)
            dialogView = View.inflate(context, R.layout.mivanix_share_bottom_dialog, null)
            bottomSheetDialog?.setContentView(dialogView)
            // Gradient stops at the start, middle and end, one color per stop.
            val floats = floatArrayOf(0F, 0.5F, 1F)
            val colors = intArrayOf(
                    ContextCompat.getColor(context, R.color.mivanix_advance_content_bg),
                    ContextCompat.getColor(context, R.color.mivanix_advance_content_bg),
                    ContextCompat.getColor(context, R.color.mivanix_advance_content_bg))
            ViewUtils.setGradientBackground(dialogView.findViewById<View>(R.id.share_bottom_dialog_root),
                    context, colors, floats, false)
            val mWindow = bottomSheetDialog?.window
            // Sets the enter and exit animation for the sheet's window; a null window leaves the
            // default.
            mWindow?.attributes?.windowAnimations = R.style.bottom_dialog_animation
        }
        // Type 2 shows the make-public button and operations but hides the platforms, title and
        // privacy entry.
        if (shareType == 2) {
            dialogView.findViewById<View>(R.id.btn_make_video_public).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.layout_operation).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.layout_share_platform).visibility = View.GONE
            dialogView.findViewById<View>(R.id.tv_share_title).visibility = View.GONE
            dialogView.findViewById<View>(R.id.tv_share_privacy).visibility = View.GONE
            dialogView.findViewById<View>(R.id.btn_make_video_public).setOnClickListener(NoOpClickListener)
        } else if (shareType == 1) {
            dialogView.findViewById<View>(R.id.btn_make_video_public).visibility = View.GONE
            dialogView.findViewById<View>(R.id.tv_share_title).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.tv_share_save).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.layout_share_platform).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.layout_operation).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.tv_share_privacy).visibility = View.VISIBLE
        } else if (shareType == 3) {
            dialogView.findViewById<View>(R.id.layout_share_platform).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.layout_operation).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.tv_share_privacy).visibility = View.INVISIBLE
            dialogView.findViewById<View>(R.id.tv_share_save).visibility = View.INVISIBLE
        } else if (shareType == 4) {
            dialogView.findViewById<View>(R.id.layout_operation).visibility = View.VISIBLE
            dialogView.findViewById<View>(R.id.tv_share_privacy).visibility = View.INVISIBLE
            dialogView.findViewById<View>(R.id.tv_share_save).visibility = View.INVISIBLE
        } else {
            dialogView.findViewById<View>(R.id.layout_share_platform).visibility = View.VISIBLE
        }
        // Listeners are rebound on every show; they read the fields at click time, so the latest
        // setter values apply.
        bindClickListeners(dialogView)
        bottomSheetDialog?.show()
    }

    // Platform buttons leave the sheet open, while More, the four action buttons and cancel
    // dismiss it.
    private fun bindClickListeners(dialogView: View) {
        dialogView.findViewById<View>(R.id.tv_share_facebook).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // 调用分享sdk
                if (isFacebookInstalled()) {
                    shareToFacebook()
                } else {
                    ToastHelper.instance.showShortResToast(context, R.string.mivanix_app_not_installed)
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_instagram).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isInstagramInstalled()) {
                    shareToInstagram()
                } else {
                    ToastHelper.instance.showShortResToast(context, R.string.mivanix_app_not_installed)
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_twitter).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View) {
                if (isTwitterInstalled()) {
                    shareToTwitter()
                } else {
                    ToastHelper.instance.showShortResToast(context, R.string.mivanix_app_not_installed)
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_whatsapp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isWhatsAppInstalled()) {
                    shareToWhatsapp()
                } else {
                    ToastHelper.instance.showShortResToast(context, R.string.mivanix_app_not_installed)
                }
            }
        })

        // The sheet is dismissed before the system chooser opens, so it is not left behind the
        // chooser.
        dialogView.findViewById<View>(R.id.tv_share_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
                shareMore()
                if (shareType == 3 || shareType == 4) {
                    Analytics.getInstance().logVideoEvent("u15_More_More_Click", mediaId)
                } else if (shareType == 0) {
                    Analytics.getInstance().logVideoEvent("VP_Share_More_Click", mediaId)
                }
            }
        })

        // The action buttons report codes 0 to 3 to the callback first and then dismiss; the host
        // does the work.
        dialogView.findViewById<View>(R.id.btn_make_video_public).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback?.onActionSelected(0)
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback?.onActionSelected(1)
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback?.onActionSelected(2)
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
            }
        })

        dialogView.findViewById<View>(R.id.tv_share_privacy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                callback?.onActionSelected(3)
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
            }
        })

        dialogView.findViewById<View>(R.id.btn_share_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog!!.dismiss()
                }
            }

        })
    }

    // Shares directly when the file is current; otherwise it exports first, and the download
    // resumes the Facebook share through shareByPlatform.
    private fun shareToFacebook() {
        if (isSdkReady()) {
            if (canShareDirectly()) {
                shareToFacebookSdk()
            } else {
                exportVideo("facebook")
            }
        } else {
            doNothing()
        }
    }

    private fun shareToInstagram() {
        if (canShareDirectly()) {
            shareToInstagramApp()
        } else {
            exportVideo("instagram")
        }
    }

    private fun shareToTwitter() {
        if (canShareDirectly()) {
            shareToTwitterApp()
        } else {
            exportVideo("twitter")
        }
    }

    private fun shareToWhatsapp() {
        if (canShareDirectly()) {
            shareToWhatsappApp()
        } else {
            exportVideo("whatsapp")
        }
    }

    // After an export of u1, exportedUrl is u1 and this returns true; after setVideoUrl(u2) it
    // returns false, so u2 is downloaded before sharing.
    private fun canShareDirectly(): Boolean {
        return (forceShare || exportedUrl == videoUrl)
    }

    // Shares only text and a link, no file, so it never needs an export; the callback gets more
    // while analytics records system.
    private fun shareMore() {
        callback?.onPlatformSelected("more")
        val more = Intent()
        more.action = Intent.ACTION_SEND
        more.putExtra(Intent.EXTRA_TEXT, getShareText("more"))
        more.type = "text/plain"
        context.startActivity(Intent.createChooser(more, context.getString(R.string.mivanix_share_with)))
        // 这里无法跟踪用户是否有真正分享出去
        trackShareSuccess("system")
    }

    // Shares the local file at videoPath through the Facebook SDK dialog, hosted by the fragment
    // if one is set.
    private fun shareToFacebookSdk() {
        val fbVideoFile: File = File(videoPath)
        val share: ShareDialog = if (fragment != null) {
            ShareDialog(fragment!!)
        } else {
            ShareDialog(context as Activity)
        }

        val video: ShareVideo = ShareVideo.Builder()
                .setLocalUrl(Uri.fromFile(fbVideoFile))
                .build()

        // Asks the SDK whether a share dialog can show video content; if not, only onShareFailed
        // is reported.
        if (ShareDialog.canShow(ShareVideoContent::class.java)) {
            val word = getShareText("facebook")
            val content: ShareVideoContent = ShareVideoContent.Builder()
                    .setVideo(video)
                    .setContentDescription(word)
                    .build()
            // The same manager must be used here and in onActivityResult, or the registered
            // callback never fires.
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create()
            }
            // Success reports the platform, cancel is only logged, and errors go to onShareFailed.
            share.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    if (callback == null) {
                        return
                    } else {
                        callback?.onPlatformSelected("facebook")
                    }
                }

                override fun onCancel() {
                    Logger.e("onCancel")
                }

                override fun onError(error: FacebookException) {
                    if (callback == null) {
                        return
                    } else {
                        callback?.onShareFailed(error.message ?: "")
                    }
                }

            })
            // The success event is logged as soon as the dialog opens, not from onSuccess.
            share.show(content)
            // 这里无法跟踪用户是否有真正分享出去
            trackShareSuccess("facebook")
        } else {
            if (callback == null) {
                return
            } else {
                callback?.onShareFailed("share failed")
            }
        }
    }

    // Downloads videoUrl to a new cache file, then resumes the share for the given platform.
    private fun exportVideo(platform: String) {
        // Without a connection the sheet is closed and the host is told; nothing is downloaded.
        if (!ContextUtils.isNetworkConnected(context)) {
            if (bottomSheetDialog != null) {
                bottomSheetDialog!!.dismiss()
            }
            callback?.onNoNetwork()
            return
        }
        // The cache dir and timestamp are joined with no separator added, so the dir string must
        // end with one; each export writes a new file such as dir/123456.mp4.
        val destPath: String = StorageHelper.instance.getVideoCacheDir(context) + System.currentTimeMillis() + ".mp4"
        DownloadManager.startDownload(context, videoUrl, destPath, object : DownloadCallback {
            override fun onStarted() {
                // Non-cancellable HUD on a 0 to 100 scale, so the user waits for the download to
                // finish or fail.
                if (progressHud == null) {
                    progressHud = KProgressHUD.create(context)
                        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                        .setLabel(context.getString(R.string.mivanix_exporting))
                        .setSize(ViewUtils.dpToPx(60), ViewUtils.dpToPx(60))
                        .setCancellable(false)
                        .setMaxProgress(100)
                }
                progressHud?.setProgress(0)
                progressHud?.show()
            }

            override fun onPending() {
                Logger.d("pending")
            }

            override fun onProgress(downloaded: Int, total: Int) {
                // With 512 of 2048 bytes, 512 * 1.0 / 2048 * 100 = 25; a total of 0 or less shows
                // 0 rather than dividing.
                val pct = if (total > 0) (downloaded * 1.0f / total * 100).toInt() else 0
                progressHud?.setProgress(pct)
            }

            // Path and exportedUrl are stored before shareByPlatform, so the share reads the new
            // file and later shares of the same URL skip the download.
            override fun onCompleted() {
                progressHud?.dismiss()
                videoPath = destPath
                exportedUrl = videoUrl ?: ""
                shareByPlatform(platform)
            }

            // Both failure paths close the HUD and report an export failure; videoPath and
            // exportedUrl keep their old values.
            override fun onError(e: Throwable) {
                progressHud?.dismiss()
                callback?.onExportFailed()
            }

            override fun onWarn() {
                progressHud?.dismiss()
                callback?.onExportFailed()
            }
        })
    }

    // Only the four app platforms arrive here; any other name does nothing.
    private fun shareByPlatform(platform: String) {
        if (platform == "facebook") {
            shareToFacebookSdk()
        } else if (platform == "instagram") {
            shareToInstagramApp()
        } else if (platform == "whatsapp") {
            shareToWhatsappApp()
        } else if (platform == "twitter") {
            shareToTwitterApp()
        }
    }

    // Sends the local video and share text to the Instagram app through a package-bound SEND
    // intent.
    private fun shareToInstagramApp() {
        callback?.onPlatformSelected("instagram");
        val instagramShareText = getShareText("instagram")
        try {
            val uri = FileUtils.getFileUri(context, File(videoPath))
            // A null URI returns here, before the intent is built and before the success event is
            // tracked.
            uri ?: return
            val instagram = Intent()
            instagram.action = "android.intent.action.SEND"
            instagram.setPackage("com.instagram.android")
            instagram.putExtra(Intent.EXTRA_TEXT, instagramShareText)
            instagram.putExtra(Intent.EXTRA_STREAM, uri)
            instagram.type = "video/*"
            //grant access to uri
            instagram.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Launch errors are caught and logged, and the success event below is still tracked.
            context.startActivity(instagram)
        } catch (e: ActivityNotFoundException) {
            Logger.e("instagram doesn't exist ")
        } catch (e: Exception) {
            Logger.e(e.toString())
        }
        trackShareSuccess("instagram")
    }

    // Sends the local video and share text to the Twitter app through a package-bound SEND intent.
    private fun shareToTwitterApp() {
        callback?.onPlatformSelected("twitter");
        val twitterShareText = getShareText("twitter")
        try {
            val uri = FileUtils.getFileUri(context, File(videoPath))
            val twitter = Intent()
            twitter.action = Intent.ACTION_SEND
            twitter.setPackage("com.twitter.android")
            twitter.putExtra(Intent.EXTRA_TEXT, twitterShareText)
            twitter.putExtra(Intent.EXTRA_STREAM, uri)
            twitter.type = "video/*"
            //grant access to uri
            twitter.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            // An ActivityNotFoundException from the launch is caught and logged.
            context.startActivity(twitter)
        } catch (e: ActivityNotFoundException) {
            Logger.e("twitter doesn't exist ")
        } catch (e: Exception) {
            Logger.e(e.toString())
        }
    }

    // Sends the local video and share text to WhatsApp; as with Instagram, a null URI returns
    // before the success event.
    private fun shareToWhatsappApp() {
        callback?.onPlatformSelected("whatsapp");
        val whatsappShareText = getShareText("whatsapp")
        try {
            val uri = FileUtils.getFileUri(context, File(videoPath))
            uri ?: return
            val whatsapp = Intent()
            whatsapp.action = Intent.ACTION_SEND
            whatsapp.setPackage("com.whatsapp")
            whatsapp.putExtra(Intent.EXTRA_TEXT, whatsappShareText)
            whatsapp.putExtra(Intent.EXTRA_STREAM, uri)
            whatsapp.type = "video/*"
            //grant access to uri
            whatsapp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(whatsapp)
        } catch (e: ActivityNotFoundException) {
            Logger.e("whatsapp doesn't exit " + e.message)
        } catch (e: Exception) {
            Logger.e(e.toString());
        }
        trackShareSuccess("whatsapp")
    }

    // Logs one share event per platform, tagged with followId as the video source.
    private fun trackShareSuccess(platform: String) {
        Analytics.getInstance().logEventWithParams("VP_Share_Success_ChannelCount",
                KeyValue("platform", platform),
                KeyValue("videos_source", followId)
        )
    }

    // Appends the link suffix to the platform's config text; an unknown platform gets an empty
    // string with no suffix.
    private fun getShareText(platform: String): String {
        val suffix = buildShareSuffix()
        val text = when (platform) {
            "facebook" -> AppConfig.config.facebookShareVideoText + suffix
            "instagram" -> AppConfig.config.instagramShareText + suffix
            "twitter" -> AppConfig.config.twitterShareVideoText + suffix
            "whatsapp" -> AppConfig.config.whatsappShareVideoText + suffix
            "more" -> AppConfig.config.systemShareText + suffix
            else -> ""
        }
        return text
    }

    private fun isSdkReady(): Boolean {
        return true
    }

    private fun doNothing() {

    }
}
