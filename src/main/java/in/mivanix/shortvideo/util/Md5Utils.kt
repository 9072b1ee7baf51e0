package `in`.mivanix.shortvideo.util

import java.security.MessageDigest

object Md5Utils {

    /**
     * 32 lowercase hex digits of the MD5 of the UTF-8 text; null counts as "".
     */
    @JvmStatic
    fun md5(text: String?): String =
        MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray()).joinToString("") { "%02x".format(it) }
}
