/*
 * Shows toasts either directly or by posting to the main thread. The direct show methods build a
 * fresh Toast on each call and keep no reference to it. showToastOnMain posts a ShowToastTask that
 * cancels and replaces the single Toast held in toast, so only toasts shown that way can be
 * cancelled by cancelToast.
 */
package `in`.mivanix.shortvideo.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.annotation.StringRes
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

object ToastHelper {

    /**
     * The object itself, for callers that write ToastHelper.instance.
     */
    val instance: ToastHelper
        get() = this


    private const val NO_COLOR = -16777217

    /**
     * Set only by ShowToastTask through createToast, and cleared by cancelToast.
     */
    private var toast: Toast? = null

    private var gravity = Gravity.BOTTOM

    private var currentColor = NO_COLOR

    private var pendingColor = NO_COLOR

    private var textColor = Color.WHITE

    private val mainHandler = Handler(Looper.getMainLooper())

    fun showLongToast(context: Context, text: CharSequence) {
        showToast(context, text, Toast.LENGTH_LONG)
    }

    fun showShortToast(context: Context?, text: String) {
        if (context != null) {
            val appContext = context.applicationContext
            showToast(appContext, text, Toast.LENGTH_SHORT)
        }
    }

    fun showShortResToast(context: Context?, @StringRes resId: Int) {
        if (context != null) {
            val appContext = context.applicationContext
            val string = context.getString(resId)
            showToast(appContext, string, Toast.LENGTH_SHORT)
        }
    }

    /**
     * @Description 取消Toast显示
     */
    fun cancelToast() {
        if (toast != null) {
            toast?.cancel()
        }
        toast = null
    }

    private fun showToast(context: Context?, res: CharSequence, duration: Int) {
        // Empty text shows nothing.
        if (TextUtils.isEmpty(res.toString())) {
            return
        }
        Toast.makeText(context, res.toString(), duration).show()
    }

    /**
     * @Description 主线程中显示
     */
    fun showToastOnMain(context: Context?, res: String) {
        if (TextUtils.isEmpty(res) || context == null) {
            return
        }
        // Callable from any thread. The task runs later on the main looper, so context must stay
        // usable until then.
        mainHandler.post(ShowToastTask(context, res))
    }

    private class ShowToastTask constructor(
        private val context: Context, private val text: String) : Runnable {

        override fun run() {
            // Cancelling first also nulls toast, so createToast always makes a new Toast here
            // instead of reusing the cancelled one.
            ToastHelper.cancelToast()
            ToastHelper.toast = ToastHelper.createToast(context)
            ToastHelper.toast?.setText(text)
            ToastHelper.toast?.setDuration(Toast.LENGTH_SHORT)
            // Unlike the direct show methods, these toasts are always centered and short.
            ToastHelper.toast?.setGravity(Gravity.CENTER, 0, 0)
            ToastHelper.toast?.show()
        }
    }

    @SuppressLint("ShowToast")
    private fun createToast(context: Context?): Toast? {
        if (toast == null) {
            toast = Toast.makeText(context?.applicationContext, "", Toast.LENGTH_SHORT)
        }
        return toast
    }

}
