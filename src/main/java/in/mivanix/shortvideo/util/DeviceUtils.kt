/*
 * Device and app identity lookups that turn failures into an empty string instead of propagating
 * them, except for getAndroidId.
 */
package `in`.mivanix.shortvideo.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import `in`.mivanix.shortvideo.utdid.device.DeviceIdHelper

object DeviceUtils {
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context?): String {
        return Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    fun getUtdid(context: Context?): String {
        if (context == null) {
            return ""
        }
        return try {
            // A null context or any exception from the helper yields "", so callers cannot tell a
            // failure from an empty id.
            DeviceIdHelper.getDeviceId(context)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun getVersionName(applicationContext: Context): String {
        try {
            // If the package cannot be found, or if versionName is null, the result is "".
            return applicationContext.packageManager
                .getPackageInfo(applicationContext.packageName, 0)
                .versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }

    }
}
