/*
 * Listens for connectivity broadcasts and, when one arrives and a listener is set, asks
 * NetworkUtil for the current network type as a String and passes it on. register creates a
 * receiver, registers it on the application context and returns it. The caller then keeps that
 * instance, attaches a listener with setListener, and later hands it to unregister, which discards
 * any exception thrown while unregistering.
 */
package `in`.mivanix.shortvideo.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import `in`.mivanix.shortvideo.util.NetworkUtil

/**
 * Reports connectivity changes to a listener together with the current network type.
 */
class ConnectivityReceiver : BroadcastReceiver() {

    /**
     * Stays null until setListener runs. Until then onReceive does nothing, so broadcasts that
     * arrive earlier are not delivered.
     */
    private var listener: ConnectivityListener? = null

    fun setListener(listener: ConnectivityListener?) {
        this.listener = listener
    }

    /**
     * 事件
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Compares with the literal action, ignoring case. If intent.action is null, Kotlin's
        // nullable equals returns false, so the intent is ignored.
        if (intent.action.equals("android.net.conn.CONNECTIVITY_CHANGE", ignoreCase = true)) {
            if (listener != null) {
                val net = NetworkUtil.getWifiOr2gOr3G()
                listener!!.onConnectivityChanged(net)
            }

        }
    }

    /**
     * @see ConnectivityManager
     *
     *
     * Listener
     */
    interface ConnectivityListener {
        fun onConnectivityChanged(type: String)
    }


    companion object {
        /**
         * @param context
         * @return BroadcastReceiver
         */
        fun register(context: Context?): ConnectivityReceiver {
            val filter = IntentFilter()
            // Adds only the connectivity action, matching the check in onReceive.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            val receive = ConnectivityReceiver()
            // With a null context nothing is registered, yet a new receiver is still returned.
            context?.applicationContext?.registerReceiver(receive, filter)
            return receive
        }

        /**
         * 销毁广播
         *
         * @param context
         * @param receiver
         */
        fun unregister(context: Context?, receiver: BroadcastReceiver?) {
            // Both null checks let callers pass whatever they hold. Unregistering a receiver that
            // is not registered makes unregisterReceiver throw, and the catch discards that.
            if (receiver != null) {
                if (context != null) {
                    try {
                        context?.applicationContext?.unregisterReceiver(receiver)
                    } catch (ignored: Exception) {

                    }

                }
            }
        }
    }
}
