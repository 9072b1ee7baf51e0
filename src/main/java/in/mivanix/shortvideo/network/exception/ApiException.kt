/*
 * Runtime exception with an optional string code beside its message; the enum constructor copies
 * code and message from an ApiExceptionType.
 */
package `in`.mivanix.shortvideo.network.exception

open class ApiException : RuntimeException {

    var code: String? = null
        private set

    constructor(message: String?) : super(message)

    constructor(resultCode: String?, message: String?) : this(message?:"") {
        code = resultCode
    }

    constructor(type: ApiExceptionType): this(type.getMessage()) {
        code = type.code
    }
}
