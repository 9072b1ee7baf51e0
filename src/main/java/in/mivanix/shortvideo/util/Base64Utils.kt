package `in`.mivanix.shortvideo.util

import android.util.Base64

object Base64Utils {
    /**
     * The decoded bytes; empty for null or for text that is not Base64.
     */
    @JvmStatic
    fun decode(text: String?): ByteArray {
        if (text.isNullOrEmpty()) return ByteArray(0)
        return try {
            Base64.decode(text, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
    }
}
