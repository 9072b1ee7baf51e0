/*
 * Wraps one BroadcastReceiver for screen-off and screen-on broadcasts. register and unregister
 * attach it to the context given at construction, and each broadcast goes to whatever callback is
 * set at that moment.
 */
package `in`.mivanix.shortvideo.videoplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Tells its callback when the screen goes off and when it comes back on, while registered.
 */
class ScreenLockListener(private val context: Context) {

    interface Callback {
        fun onScreenOff()
        fun onScreenOn()
    }

    /**
     * Can be set before or after register; broadcasts that arrive while it is null are dropped.
     */
    private var callback: Callback? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> callback?.onScreenOff()
                Intent.ACTION_SCREEN_ON -> callback?.onScreenOn()
            }
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /**
     * Screen on/off broadcasts reach only receivers registered in code, not ones declared in the
     * manifest, so registration happens here at run time.
     */
    fun register() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        context.registerReceiver(receiver, filter)
    }

    /**
     * Call only after register; it removes the same receiver object.
     */
    fun unregister() {
        context.unregisterReceiver(receiver)
    }
}
