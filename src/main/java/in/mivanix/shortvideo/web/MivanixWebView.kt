package `in`.mivanix.shortvideo.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import `in`.mivanix.shortvideo.network.json.JsonUtils
import `in`.mivanix.shortvideo.web.jsbridge.IWebviewHelper

/**
 * The app's WebView: JavaScript on (the page talks to the app through TGUBridge), the page title,
 * store links and app links handed to the host, and JS methods of the page called from native code.
 */
@SuppressLint("SetJavaScriptEnabled")
class MivanixWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), IWebviewHelper {

    interface TitleCallback {
        fun onReceivedTitle(view: WebView?, title: String?)

        fun openPlayStore(url: String?)

        fun openExternalLink(url: String?)
    }

    var onReceivedTitleCallback: TitleCallback? = null

    private var fileCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setAppCacheEnabled(true)

        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val scheme = Uri.parse(url ?: "").scheme ?: ""
                return when {
                    scheme == "market" || url?.contains("play.google.com/store") == true -> {
                        onReceivedTitleCallback?.openPlayStore(url)
                        true
                    }
                    // Links into the app (togetuapp://…) and other apps go through the router.
                    !scheme.startsWith("http") -> {
                        onReceivedTitleCallback?.openExternalLink(url)
                        true
                    }
                    else -> false
                }
            }
        }

        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                onReceivedTitleCallback?.onReceivedTitle(view, title)
            }

            // A file input of the page opens the system picker; the result comes back through
            // handleActivityResult.
            override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean {
                val activity = context as? Activity ?: return false
                fileCallback?.onReceiveValue(null)
                fileCallback = callback
                return try {
                    activity.startActivityForResult(params?.createIntent(), REQUEST_FILE_CHOOSER)
                    true
                } catch (e: Exception) {
                    fileCallback = null
                    false
                }
            }
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            fileCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileCallback = null
        }
    }

    override fun executeJsMethod(method: String) {
        loadUrl("javascript:$method()")
    }

    override fun executeJsMethod(method: String, jsCallback: ValueCallback<String?>) {
        evaluateJavascript("$method()", jsCallback)
    }

    /**
     * The object goes to the page as a JSON object.
     */
    override fun executeJsMethod(method: String, paramsObj: Any) {
        loadUrl("javascript:$method(${JsonUtils.toJson(paramsObj)})")
    }

    /**
     * The text goes to the page as one JS string.
     */
    override fun executeJsMethod(method: String, params: String) {
        val quoted = params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
        loadUrl("javascript:$method('$quoted')")
    }

    fun destroyWebView() {
        fileCallback?.onReceiveValue(null)
        fileCallback = null
        onReceivedTitleCallback = null
        stopLoading()
        (parent as? android.view.ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }

    companion object {
        private const val REQUEST_FILE_CHOOSER = 0x3e1
    }
}
