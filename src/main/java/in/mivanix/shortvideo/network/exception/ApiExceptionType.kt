/*
 * Fixed error kinds, each pairing a string code with a message that ApiException copies.
 */
package `in`.mivanix.shortvideo.network.exception

enum class ApiExceptionType(val code: String, private val message: String) {

    NETWORK_UNAVAILABLE("-1", "network unavailable"),
    DATA_IS_NULL("-2", "data is null"),
    TOKEN_EXPIRED("40000", "token expired");

    fun getMessage(): String = message
}
