/*
 * Keeps one ACTION_CLOSE_SYSTEM_DIALOGS receiver per activity in a map, so a later call can find
 * and unregister the exact receiver that an earlier registration made.
 */
package `in`.mivanix.shortvideo.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.WeakHashMap

/**
 * Tells an activity when the system closes its dialogs (Home or Recents pressed): one receiver
 * per activity, registered and unregistered by the activity.
 */
object SystemDialogReceiverUtils {

    interface CloseSystemDialogListener {
        fun onCloseSystemDialogs()
    }

    /**
     * Keys are held weakly by the map. Each value is the receiver the activity registered, and
     * that same object is needed to unregister it.
     */
    private val receivers = WeakHashMap<Activity, BroadcastReceiver>()

    fun registerCloseListener(activity: Activity, listener: CloseSystemDialogListener) {
        // An earlier registration is cleared first, so a second call replaces the receiver instead
        // of adding one, and the old listener stops being called.
        unregisterCloseListener(activity)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent?.action) {
                    listener.onCloseSystemDialogs()
                }
            }
        }
        activity.registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        receivers[activity] = receiver
    }

    fun unregisterCloseListener(activity: Activity) {
        // The entry is removed before unregistering, so it is gone even if the call throws. With
        // no entry, nothing is done.
        val receiver = receivers.remove(activity) ?: return
        try {
            activity.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // The platform throws IllegalArgumentException for a receiver that is no longer
            // registered; that case is only logged.
            e.printStackTrace()
        }
    }
}
