/*
 * Generic envelope pairing a nullable typed payload with a result code, message and success flag.
 */
package `in`.mivanix.shortvideo.network.response

class BaseResponse<T> {
    var data: T? = null
    var resultCode: String? = null
    var resultMessage: String? = null
    var success: Boolean = false


    companion object {

        const val TOKEN_EXPIRED_ERROR_CODE = "40000"

    }
}
