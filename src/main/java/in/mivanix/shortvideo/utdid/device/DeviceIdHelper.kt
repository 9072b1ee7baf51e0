/*
 * Returns the cached device token, or an empty string when there is no device record or token.
 */
package `in`.mivanix.shortvideo.utdid.device

import android.content.Context

object DeviceIdHelper {

    fun getDeviceId(context: Context): String {
        val token = DeviceIdProvider.getDevice(context)?.token
        if (token != null) {
            return token
        }
        return ""
    }
}
