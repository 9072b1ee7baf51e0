package `in`.mivanix.shortvideo.utdid.device

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts a utdid with AES under a fixed key and returns it as Base64. Null or empty input gives
 * null.
 */
class UTUtdidHelper2 {

    fun encrypt(data: String?): String? {
        if (data.isNullOrEmpty()) return null
        return try {
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("mivanix.utdid.v1".toByteArray(), "AES"))
            Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
