/*
 * Process-wide singleton, created lazily through a holder object, that answers connectivity
 * questions by querying ConnectivityManager on every read. Each getter catches any exception,
 * prints it and then reports false.
 */
package `in`.mivanix.shortvideo.network.interceptor

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.network.MivanixHttpClient

class NetworkMonitor private constructor() {

    companion object {
        val instance: NetworkMonitor by lazy {
            Holder.monitor
        }
    }

    val isConnected: Boolean
        get() {
            var value = false
            try {
                // The context comes from MivanixHttpClient; if it is null, the cast to
                // ConnectivityManager throws and the catch leaves the result false.
                val connectivityManager = MivanixHttpClient.instance.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                // A network that is still connecting already counts as connected.
                value = networkInfo != null && networkInfo.isConnectedOrConnecting
            }  catch (e: Exception) {
                e.printStackTrace()
            }
            return value
        }

    private object Holder {
        val monitor = NetworkMonitor()
    }

    val isWifi: Boolean
        get() {
            var value = false
            try {
                // Unlike isConnected, this reads the service from the application held by AppInfo.
                val connectivity = AppInfo.getInstance()
                    .application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                if (connectivity.activeNetworkInfo != null) {
                    val info: NetworkInfo? = connectivity.activeNetworkInfo
                    if (info != null && info.type == ConnectivityManager.TYPE_WIFI) {
                        value = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return value
        }
}
