/*
 * Receives calls from page JavaScript through the @JavascriptInterface methods and turns each into
 * a Message for the WeakHandler, with a code from the companion in what and the payload in obj.
 * Methods that take JSON first decode it into a bean via getObject, and an empty or unparseable
 * string yields null, so nothing is sent. goBack, close and toGoolePlay send a null obj, and
 * changeNnetwork forwards its callback string undecoded. With no handler set, every call is
 * dropped; setHandler can supply or swap the handler at any time.
 */
package `in`.mivanix.shortvideo.web.jsbridge

import android.os.Message
import android.text.TextUtils
import android.webkit.JavascriptInterface
import `in`.mivanix.shortvideo.handler.WeakHandler
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.json.JsonUtils
import `in`.mivanix.shortvideo.web.jsbridge.bean.JSCallMethod
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsAlert
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsToast
import `in`.mivanix.shortvideo.web.jsbridge.bean.JsUserInfo

class TGUBridge(private var mHandler: WeakHandler<*>?) {

    fun setHandler(mHanadler:WeakHandler<*>) {
        this.mHandler = mHanadler
    }

    /**
     * method for jsbridge
     */
    @JavascriptInterface
    fun showAlert(jsonStr:String) {
        getObject(jsonStr, JsAlert::class.java)?.let {
            sendMsgToTarget(it, SHOW_ALERT)
        }
    }

    @JavascriptInterface
    fun showToast(jsonStr:String) {
        getObject(jsonStr, JsToast::class.java)?.let {
            sendMsgToTarget(it, SHOW_TOAST)
        }
    }

    @JavascriptInterface
    fun goBack() {
        sendMsgToTarget(null, GO_BACK)
    }

    @JavascriptInterface
    fun close() {
        sendMsgToTarget(null, CLOSE)
    }

    @JavascriptInterface
    fun toGoolePlay() {
        sendMsgToTarget(null, TO_GOOGLE_PLAY)
    }

    @JavascriptInterface
    fun changeNnetwork(callback:String?) {
        sendMsgToTarget(callback, NET_STAT)
    }

    @JavascriptInterface
    fun getUserInfo(jsonStr:String) {
        getObject(jsonStr, JsUserInfo::class.java)?.let {
            sendMsgToTarget(it, GET_USER_INFO)
        }
    }

    @JavascriptInterface
    fun getAppInfo(jsonStr:String) {
        getObject(jsonStr, JsUserInfo::class.java)?.let {
            sendMsgToTarget(it, GET_APP_INFO)
        }
    }

    @JavascriptInterface
    fun callMethod(jsonStr:String) {
        getObject(jsonStr, JSCallMethod::class.java)?.let {
            sendMsgToTarget(it, CALL_METHOD)
        }
    }


    /**
     * 发送消息给目标
     */
    private fun sendMsgToTarget(obj:Any?, msgType:Int) {
        // Calls made before a handler is set are discarded, not queued.
        if (mHandler == null) {
            return
        }
        var msg: Message? = null

        // Obtaining the message from the handler makes that handler its target, so sendToTarget
        // delivers it back to the same handler.
        mHandler?.let {
            msg = it.obtainMessage()
        }

        msg?.obj = obj
        msg?.what = msgType
        msg?.sendToTarget()
    }

    private fun<T> getObject(jsonStr: String, clazz: Class<T>): T? {
        // An empty string, e.g. showToast(""), returns null here, so the caller's let block sends
        // nothing.
        if (TextUtils.isEmpty(jsonStr)) {
            return null
        }

        var obj:T? = null

        // A RuntimeException from the parse is logged and turned into null rather than thrown back
        // into the JavaScript call.
        try {
            obj = JsonUtils.fromJson(jsonStr, clazz)
        } catch (re:RuntimeException) {
            Logger.error(TAG, "decode js param error")
        }
        return obj

    }

    companion object {
        private val TAG = "TGUBridge"
        val SHOW_ALERT = 1001
        val SHOW_TOAST = 1002
        val GO_BACK = 1003
        val LOGIN = 1004
        val GET_USER_INFO = 10005
        val GET_APP_INFO = 1006
        val CALL_METHOD = 1007
        val CLOSE = 1008
        val TO_GOOGLE_PLAY = 1009
        val NET_STAT = 1010

    }
}
