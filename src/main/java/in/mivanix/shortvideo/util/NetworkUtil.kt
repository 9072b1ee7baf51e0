/*
 * Labels the active connection using the ConnectivityManager of the application held by AppInfo.
 * Wi-Fi is checked by type and mobile kinds by subtype.
 */
package `in`.mivanix.shortvideo.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import `in`.mivanix.shortvideo.app.AppInfo

object NetworkUtil {

    /**
     * The current connection as "wifi", "2g", "3g", "4g", "mobile" (other mobile kinds) or "none".
     */
    fun getWifiOr2gOr3G(): String {
        val cm = AppInfo.getInstance().application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        // No service, no active network, or a network that is not connected all give "none".
        if (info == null || !info.isConnected) return "none"
        if (info.type == ConnectivityManager.TYPE_WIFI) return "wifi"
        // Every connected type other than Wi-Fi reaches this switch. A subtype not listed here,
        // such as NETWORK_TYPE_NR, gives "mobile".
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> "2g"
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> "3g"
            TelephonyManager.NETWORK_TYPE_LTE -> "4g"
            else -> "mobile"
        }
    }
}
