/*
 * Derives a device record from the Android ID and keeps one cached copy. getDevice returns the
 * cache or, given a context, calls createDevice. createDevice uses the Android ID, minus one
 * trailing newline, as the utdid, stamps the creation time and gets the token from buildDeviceId.
 * getDevice is synchronized on the companion, and createDevice also holds lock.
 */
package `in`.mivanix.shortvideo.utdid.device

import android.content.Context
import `in`.mivanix.shortvideo.util.DeviceUtils
import `in`.mivanix.shortvideo.utdid.util.StringUtils
import java.util.zip.Adler32

class DeviceIdProvider {

    companion object {
        private var seed = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161"

        private const val version: Byte = 1

        private var cachedDevice: DeviceInfo? = null

        val lock = Object()

        private fun buildDeviceId(device: DeviceInfo?, context: Context?): String {
            if (device != null) {
                val utdid = device.utdid
                val androidId = DeviceUtils.getAndroidId(context)
                val buildId = UTUtdidHelper2().encrypt(device.utdid)
                val str = String.format("%s%s", buildId, androidId)
                if (!StringUtils.isEmpty(str)) {
                    var checkSum = Adler32()
                    checkSum.reset()
                    checkSum.update(str.toByteArray())
                    var v = checkSum.value
                    val vStr = v.toString()
                    // Only the last five decimal digits of the Adler32 value are kept, so a value
                    // of 3141592653 appends 92653 to the utdid, while 4321 is appended whole.
                    return if (vStr.length > 5) {
                        "$utdid${vStr.substring(vStr.length - 5, vStr.length)}"
                    } else "$utdid$v"
                }
            }
            // Reached when device is null or the combined string is empty, so the stored token is
            // then empty.
            return ""
        }

        private fun createDevice(context: Context?): DeviceInfo? {
            var device: DeviceInfo? = null
            if (context != null) {
                synchronized(lock) {
                    val androidId = DeviceUtils.getAndroidId(context)
                    if (!StringUtils.isEmpty(androidId)) {
                        val newUtdid = if (androidId.endsWith("\n")) {
                            androidId.substring(0, androidId.length - 1)
                        } else {
                            androidId
                        }
                        device = DeviceInfo()
                        device!!.expireTime = System.currentTimeMillis()
                        device!!.utdid = newUtdid
                        device!!.token = buildDeviceId(device, context)
                    }
                    return device
                }
            }
            return null
        }

        @Synchronized
        fun getDevice(context: Context?): DeviceInfo? {
            if (cachedDevice != null) {
                return cachedDevice
            }
            return if (context != null) {
                // A null result from createDevice, as when the Android ID is empty, is not cached,
                // so the next call with a context tries again.
                cachedDevice = createDevice(context)
                cachedDevice
            } else null
        }
    }
}
