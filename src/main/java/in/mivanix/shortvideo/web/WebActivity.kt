/*
 * Shows a web page full screen under a toolbar and serves a JavaScript bridge that lets the page
 * ask the app for things. initViews reads the page type and title extras and wires up the views.
 * initData2 then picks the URL from the type and registers TGUBridge with this activity's
 * MessageHandler. The bridge posts Messages to that handler, which dispatches on msg.what to
 * private methods that show dialogs and toasts, navigate, close the screen or answer page
 * callbacks through executeJsMethod. onDestroy drops the handler and its queue before it tears
 * down the WebView and any connectivity receiver a page registered.
 */
package `in`.mivanix.shortvideo.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.receiver.ConnectivityReceiver
import `in`.mivanix.shortvideo.handler.WeakHandler
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.util.DeviceUtils
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.SoftKeyboardResizer
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.text.setStatusBarColor
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.util.ToastHelper
import `in`.mivanix.shortvideo.web.jsbridge.TGUBridge
import `in`.mivanix.shortvideo.web.jsbridge.bean.JSCallMethod
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsAlert
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsToast
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsUserInfo
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsUserInfoCallback
import `in`.mivanix.shortvideo.web.jsbridge.bean.VersionInfo

class WebActivity : BaseActivity(), MivanixWebView.TitleCallback {
    private var webView: MivanixWebView? = null
    private var titleText: String? = null
    private var transparentToolbar: View? = null
    private var toolbarTitle: TextView? = null
    private var backIcon: ImageView? = null
    private var networkReceiver: ConnectivityReceiver? = null
    private var pageType: String? = ""
    /**
     * Created with the activity itself. TGUBridge gets this handler in initData2 and posts each
     * page request to it. onDestroy sets it to null.
     */
    private var handler: MessageHandler? = MessageHandler(this)


    /**
     * MessageHandler and the alert's confirm listener look the WebView up here when they run
     * instead of holding it, so they see null after onDestroy.
     */
    fun getWebView(): MivanixWebView? {
        return webView
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initData() {
    }


    override fun initViews() {
        setTransparentSystemBars()
        SoftKeyboardResizer.assistActivity(this)
        setStatusBarColor(resources.getColor(R.color.mivanix_black_bg))
        // The system bars are transparent, so the root view is padded by the status bar height to
        // keep the content below the bar.
        findViewById<View>(R.id.view_root_web).setPadding(0, getStatusBarHeight(), 0, 0)
        transparentToolbar = findViewById(R.id.transparent_toolbar)
        toolbarTitle = findViewById(R.id.tv_toolbar_center_title)
        backIcon = findViewById(R.id.tv_trans_toolbar_back_icon)

        transparentToolbar?.setBackgroundColor(
                ContextCompat.getColor(this, R.color.mivanix_advance_content_bg))

        webView = findViewById(R.id.webview)
        // Each title the page reports reaches the toolbar through onReceivedTitle and replaces
        // what was there, including a title set in onResume.
        webView?.onReceivedTitleCallback = this
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)

        setupAppCache()

        // Read here and used by initData2 and onResume, so those must run after initViews. Neither
        // launcher in the companion sets this extra.
        pageType = intent.getStringExtra("type")
        titleText = intent.getStringExtra("titleTv")

        backIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                handleBack()
            }
        })

    }

    private fun setupAppCache() {
        val settings = webView?.settings
        settings?.setAppCachePath(cacheDir.absolutePath)
    }

    override fun initData2() {
        // type 0 opens the feedback page, type 1 the about page, anything else the passed URL
        val url = when (pageType?.toIntOrNull() ?: -1) {
            // For a type extra of "abc", toIntOrNull gives null, so the value becomes -1 and the
            // KEY_H5_URL extra is loaded.
            0 -> WebUrls.buildFeedbackUrl("")
            1 -> WebUrls.buildAboutUrl()
            else -> intent.getStringExtra(IntentConstants.KEY_H5_URL)
        }

        webView?.apply {
            addJavascriptInterface(TGUBridge(this@WebActivity.handler), "TGUBridge")
            // The interface is added before loadUrl, because an interface added with
            // addJavascriptInterface only appears to pages loaded after the call.
            loadUrl(url)
        }

    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        toolbarTitle?.text = title
    }

    override fun onResume() {
        super.onResume()
        // With a title extra, the toolbar shows it and no screen is tracked. Without one, only
        // types 0 and 1 send a screen event, so a page opened with start gets neither.
        if (titleText.isNullOrEmpty()) {
            when (pageType?.toIntOrNull() ?: -1) {
                0 -> Analytics.getInstance()
                        .trackScreenFrom(this, "u42", "u16")
                1 -> Analytics.getInstance()
                        .trackScreenFrom(this, "u43", "u16")
            }
        } else {
            toolbarTitle?.text = titleText
        }
    }

    override fun onBackPressedSupport() = handleBack()

    fun handleBack() {
        // Steps back through the page's history first. Normal back handling runs only when no
        // history is left.
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onDestroy() {
        // Pending bridge messages are dropped and the handler is cleared first, so no message is
        // handled while the activity is torn down.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
        webView?.destroyWebView()
        webView = null

        // Unregisters the receiver that a NET_STAT request may have left, so it stops calling into
        // the page.
        if (networkReceiver != null) {
            networkReceiver?.let { ConnectivityReceiver.unregister(this, it) }
        }
    }


    private fun showAlertDialog(alert: JsAlert) {
        if (webView != null) {
            // The confirm action runs only from the confirm button. The WebView is fetched at
            // click time, and the action is skipped if the WebView has been cleared.
            DialogUtils.showTitledDialog(this, alert.title, alert.message,
                    alert.cancel, alert.confirm,
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        getWebView()?.executeJsMethod(alert.confirmAction)
                    })
        }
    }

    private fun showToastMessage(toast: JsToast) {
        // A duration of 2 or more gives a long toast; 1, 0 or a negative value gives a short one.
        if (toast.duration > 1) {
            ToastHelper.showLongToast(this, toast.message)
        } else {
            ToastHelper.showShortToast(this, toast.message)
        }
    }

    private fun sendAccountInfo(jsParam: JsUserInfo) {
        webView?.run {
            val userInfo = JsUserInfoCallback()
            // The account is sent only when one is stored and the current page's host matches the
            // host of the about or feedback page. Otherwise the callback gets success 0 and no
            // user info.
            if (AccountStore.getAccount() != null && isTrustedPage()) {
                userInfo.success = 1
                userInfo.userInfo = AccountStore.getAccount()
            } else {
                userInfo.success = 0
            }
            executeJsMethod(jsParam.callback, userInfo)
        }
    }

    private fun isTrustedPage(): Boolean {
        val host = Uri.parse(webView?.url ?: return false).host ?: return false
        return host == Uri.parse(WebUrls.buildAboutUrl()).host ||
                host == Uri.parse(WebUrls.buildFeedbackUrl("")).host
    }

    private fun sendVersionInfo(jsParam: JsUserInfo) {
        webView?.run {
            val appInfo = VersionInfo()
            // The page's named callback receives the version name and the Android ID.
            appInfo.version = DeviceUtils.getVersionName(applicationContext)
            appInfo.deviceId = DeviceUtils.getAndroidId(applicationContext)
            executeJsMethod(jsParam.callback, appInfo)
        }
    }

    private fun executeJsCall(msg: Message) {
        webView?.run {
            val jsCallback = msg.obj as JSCallMethod
            // The page chooses both the function name and its parameter JSON.
            executeJsMethod(jsCallback.function, jsCallback.paramjson)
        }
    }

    private fun launchMarket() {
        try {
            // Opens this app's own store listing through its package name. If no app handles the
            // market scheme, a toast is shown instead.
            val uri = Uri.parse("market://details?id=" + packageName)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showShortResToast(this, R.string.mivanix_gp_not_exits)
        }
    }

    override fun openPlayStore(url: String?) {
        try {
            val urlIntent = Uri.parse(url)
            Logger.debug("url: $url")
            val intent = Intent(Intent.ACTION_VIEW, urlIntent)
            // The intent is limited to the Play Store app by package. The activity finishes
            // whether or not that app could be started.
            intent.`package` = "com.android.vending"
            startActivity(Intent(intent))
            finish()
        } catch (e: ActivityNotFoundException) {
            ToastHelper.showShortResToast(this, R.string.mivanix_gp_not_exits)
            finish()
        }

    }

    override fun openExternalLink(url: String?) {
        UrlRouter.openUrl(this, url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webView?.handleActivityResult(requestCode, resultCode, data)
    }

    // Handles the messages the JS bridge posts from the page
    private class MessageHandler(target: WebActivity) : WeakHandler<WebActivity>(target) {

        override fun handleWeakMessage(activity: WebActivity?, msg: Message?) {

            // The handler holds the activity weakly, so the activity may be null here. Messages
            // are also ignored once the WebView is gone.
            if (msg == null || activity == null || activity.getWebView() == null) {
                return
            }
            val msgType = msg.what
            if (msgType == TGUBridge.SHOW_ALERT) {
                activity.showAlertDialog(msg.obj as JsAlert)

            } else if (msgType == TGUBridge.SHOW_TOAST) {
                activity.showToastMessage(msg.obj as JsToast)

            } else if (msgType == TGUBridge.GO_BACK) {
                // Unlike handleBack, this finishes the activity directly when no history is left.
                if (activity.getWebView()?.canGoBack() == true) {
                    activity.getWebView()?.goBack()
                } else {
                    activity.finish()
                }

            } else if (msgType == TGUBridge.CLOSE) {
                activity.finish()

            } else if (msgType == TGUBridge.GET_APP_INFO) {
                activity.sendVersionInfo(msg.obj as JsUserInfo)

            } else if (msgType == TGUBridge.CALL_METHOD) {
                activity.executeJsCall(msg)

            } else if (msgType == TGUBridge.GET_USER_INFO) {
                activity.sendAccountInfo(msg.obj as JsUserInfo)

            } else if (msgType == TGUBridge.TO_GOOGLE_PLAY) {
                activity.launchMarket()
            } else if (msgType == TGUBridge.NET_STAT) {

                if (msg.obj != null) {
                    val gson = Gson()
                    val mapType = object : TypeToken<Map<String, String>>() {

                    }.type
                    // msg.obj is parsed as a JSON object of strings, and only its callback entry
                    // is used.
                    val map: Map<String, String> = gson.fromJson(msg.obj.toString(), mapType)
                    // A page may ask again; only one receiver stays registered.
                    activity.networkReceiver?.let { ConnectivityReceiver.unregister(activity, it) }
                    activity.networkReceiver = ConnectivityReceiver.register(activity)
                    activity.networkReceiver?.setListener(object : ConnectivityReceiver.ConnectivityListener {
                        override fun onConnectivityChanged(netStat: String) {
                            // Each change loads javascript:<callback>('<netStat>'), which calls
                            // the page's function with the network state as a string.
                            activity.getWebView()?.loadUrl("javascript:${map["callback"]}" + "('" + netStat + "')")
                        }

                    })
                }

            }
        }

    }

    companion object Launcher {
        /**
         * Passes a fixed title. onResume shows that title in the toolbar, and its presence turns
         * off screen tracking.
         */
        fun startWithTitle(activity: Activity, url: String, title: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(IntentConstants.KEY_H5_URL, url)
            intent.putExtra("titleTv", title)
            activity.startActivity(intent)
        }

        fun start(activity: Activity, url: String) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra(IntentConstants.KEY_H5_URL, url)
            activity.startActivity(intent)
        }

    }

}
