/*
 * Logs each HTTP exchange through Logger at the level held in the level field, which starts at
 * BODY and is not reassigned anywhere in this class. A request is logged before it is sent: its
 * start line, then headers and a text body if the level allows. The response is logged after
 * proceed returns, with status, duration, headers and a text body. Bodies are printed only when
 * they are not content-encoded and isPlainText judges them text. An IOException from the rest of
 * the chain is rethrown as an ApiException with NETWORK_UNAVAILABLE.
 */
package `in`.mivanix.shortvideo.network.interceptor

import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer

class LogInterceptor @JvmOverloads constructor(): Interceptor {

    companion object {
        private val utf8 = Charset.forName("UTF-8")

        /**
         * Guesses whether a buffer holds text by copying at most its first 64 bytes and decoding
         * up to 16 code points from the copy; any control character other than whitespace means
         * binary. The source buffer is left unread. Example: a body whose third character is
         * U+0000 returns false, while a JSON object returns true.
         */
        fun isPlainText(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                val byteCount = if (buffer.size() < 64) buffer.size() else 64L
                buffer.copyTo(prefix, 0, byteCount)
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }

        }
    }

    @Volatile
    private var level: Level = Level.BODY

    override fun intercept(chain: Interceptor.Chain): Response {
        // The volatile field is read once so a single exchange uses one level throughout.
        val level = this.level

        val request = chain.request()
        if (level == Level.NONE) {
            return chain.proceed(request)
        }
        val logBody = level == Level.BODY
        val logHeaders = logBody || level == Level.HEADERS
        val requestBody = request.body()
        val hasRequestBody = requestBody != null
        val connection = chain.connection()
        // Application-level chains have no connection, so the start line then shows HTTP/1.1.
        val protocol = if (connection != null) connection.protocol() else Protocol.HTTP_1_1
        var requestStartMessage = (
                "--> "
                        + "${request.method()} ${request.url()}"
                        + ' '.toString() + protocol)
        // With headers off the size goes on the start line; an unknown length shows as -1.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += (
                    " (" + "${requestBody?.contentLength()}"
                    ) + "-byte body" + ')'
        }
        Logger.logDebug(requestStartMessage)
        if (logHeaders) {
            if (hasRequestBody) {
                // Log the request body's own headers explicitly (when available).
                if (requestBody?.contentType() != null) {
                    Logger.logDebug(
                            "Content-Type: " + "${requestBody?.contentType()}"
                    )
                }
                if (requestBody != null && requestBody?.contentLength() != -1L) {
                    Logger.logDebug(
                             "Content-Length: " + "${requestBody?.contentLength()}"
                    )
                }
            }
            val headers = request.headers()
            for (i in 0..headers.size() - 1) {
                val name = headers.name(i)
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                    Logger.logDebug(name + ": " + headers.value(i))
                }
            }
            if (!logBody || !hasRequestBody) {
                Logger.logDebug("--> END " + "${request.method()}")
            } else if (bodyEncoded(request.headers())) {
                Logger.logDebug("--> END " + "${request.method()}" + " (encoded body omitted)")
            } else {
                // The request body is written into a separate buffer for logging; the charset
                // falls back to UTF-8 when the content type names none.
                val buffer = Buffer()
                requestBody?.writeTo(buffer)
                var charset: Charset? = utf8
                val contentType = requestBody?.contentType()
                if (contentType != null) {
                    charset = contentType.charset(utf8)
                }
                Logger.logDebug("")
                if (isPlainText(buffer)) {
                    Logger.logDebug(buffer.readString(charset))
                    Logger.logDebug(
                            "--> END " + "${request.method()}"
                                    + " (" + "${requestBody?.contentLength()}"
                                    + "-byte body)")
                } else {
                    Logger.logDebug(
                            "--> END " + "${request.method()}"
                                    + " (binary "
                                    + "${requestBody?.contentLength()}" + "-byte body omitted)")
                }
            }
        }

        val startNs = System.nanoTime()
        val response: Response
        // Only IOException is translated; any other exception is logged and rethrown unchanged, so
        // callers see ApiException for network failures.
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            Logger.logDebug("<-- HTTP FAILED: $e")
            if (e is IOException) {
                throw ApiException(ApiExceptionType.NETWORK_UNAVAILABLE)
            }
            throw e
        }

        // The duration covers only the proceed call, not the request logging above.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val responseBody = response.body()!!
        val contentLength = responseBody.contentLength()
        // Example: a length of 512 logs as 512-byte; -1, meaning unknown, logs as unknown-length.
        val bodySize = if (contentLength != -1L) contentLength.toString() + "-byte" else "unknown-length"
        Logger.logDebug(("<-- ${response.code()}"
                + ' '.toString() + "${response.message()}"
                + ' '.toString() + "${response.request().url()}"
                + " (" + "$tookMs" + "ms"
                + (if (!logHeaders) ", $bodySize body" else "") + ')'))
        if (logHeaders) {
            val headers = response.headers()
            for (i in 0..headers.size() - 1) {
                Logger.logDebug(headers.name(i) + ": " + headers.value(i))
            }
            // hasBody is false for responses such as HEAD replies or 204 and 304 statuses, which
            // then end without a body section.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                Logger.logDebug("<-- END HTTP")
            } else if (bodyEncoded(response.headers())) {
                Logger.logDebug("<-- END HTTP (encoded body omitted)")
            } else {
                val source = responseBody.source()
                // Requesting Long.MAX_VALUE bytes buffers the whole body inside the source without
                // consuming it, so the caller can still read the body after logging; the clone
                // below prints a copy for the same reason.
                source.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                var charset: Charset? = utf8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    try {
                        charset = contentType.charset(utf8)
                    } catch (e: UnsupportedCharsetException) {
                        Logger.logDebug("")
                        Logger.logDebug("Couldn't decode the response body; charset is likely malformed.")
                        Logger.logDebug("<-- END HTTP")
                        return response
                    }

                }
                if (!isPlainText(buffer)) {
                    Logger.logDebug("")
                    Logger.logDebug("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)")
                    return response
                }
                // A declared length of 0 skips printing; an unknown length of -1 still prints the
                // buffered text.
                if (contentLength != 0L) {
                    Logger.logDebug("")
                    Logger.logDebug(buffer.clone().readString(charset))
                }
                Logger.logDebug("<-- END HTTP (" + buffer.size() + "-byte body)")
            }
        }
        return response
    }

    /**
     * True when Content-Encoding is present and not identity, for example gzip.
     */
    private fun bodyEncoded(headers: Headers): Boolean {
        val contentEncoding = headers.get("Content-Encoding")
        return contentEncoding != null && !contentEncoding.equals("identity", ignoreCase = true)
    }

    enum class Level {
        NONE,       // No logs.
        /**
         * Logs only the request and response lines, with body sizes appended since headers are
         * off.
         */
        BASIC,
        HEADERS,// Logs request and response lines and their respective headers.
        BODY        // Logs request and response lines and their respective headers and bodies (if present).
    }
}
