/*
 * Wraps an AlertDialog built from the notify layout with deny and accept buttons, and reports taps
 * to a NotifyListener. The class is itself a Dialog, but callers show and hide the inner
 * AlertDialog through showDialog and hideDialog. Deny reports onDeny and then hides the dialog;
 * accept only reports onAccept and leaves dismissal to the caller. showDialog resizes the window
 * to 320dp wide once it is visible.
 */
package `in`.mivanix.shortvideo.commonui.widget.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.util.DimenUtils
import org.jetbrains.anko.sdk25.coroutines.onClick

class NotifyDialog(private val activity: Activity, theme: Int, listener: NotifyListener) : Dialog(activity, theme) {
                /**
                 * The dialog actually shown; created once in init and reused.
                 */
                private val dialog:AlertDialog
    interface NotifyListener {
        fun onAccept()

        fun onDeny()
    }

    init {
        val mBuilder = AlertDialog.Builder(activity)

        val view = LayoutInflater.from(activity).inflate(R.layout.mivanix_dialog_notify, null)

        val denyBtnView=view.findViewById<TextView>(R.id.tv_deny)
        // Deny reports first, then hides the dialog.
        denyBtnView.onClick {
            listener.onDeny()
            hideDialog()

        }
        val acceptBtnView=view.findViewById<TextView>(R.id.tv_accept)
        // Accept does not hide the dialog; the listener must call hideDialog if needed.
        acceptBtnView.onClick {
            listener.onAccept()
        }

        mBuilder.setView(view)
        dialog = mBuilder.create()
    }

    fun showDialog() {
        // Skips re-showing and resizing if the dialog is already visible.
        if (!this.dialog.isShowing) {

            this.dialog.show()

            val metrics = DisplayMetrics()
            this.activity.windowManager.defaultDisplay.getMetrics(metrics)
            // Applied after show() so that the fixed 320dp width and wrapped height override the
            // window's defaults.
            val lp = WindowManager.LayoutParams()
            lp.copyFrom(this.dialog.window?.attributes)
            lp.width = DimenUtils.dpToPx(320.0f)
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            this.dialog.window?.attributes = lp
        }
    }

    /**
     * Safe to call repeatedly; it dismisses only a showing dialog.
     */
    fun hideDialog() {
        if (this.dialog.isShowing) {
            this.dialog.dismiss()
        }
    }
}
