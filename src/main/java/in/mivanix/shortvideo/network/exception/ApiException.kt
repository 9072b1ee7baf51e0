package `in`.mivanix.shortvideo.network.exception

open class ApiException : RuntimeException {

    private var code: String? = null

    constructor(message: String?) : super(message)

    /**
     * A null message becomes an empty string. The code stays null when only a message is given.
     */
    constructor(resultCode: String?, message: String?) : this(message?:"") {
        code = resultCode
    }

    constructor(type: ApiExceptionType): this(type.getMessage()) {
        code = type.getCode()
    }

    fun getCode(): String? = code
}
