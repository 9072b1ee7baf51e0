/*
 * Fails fast before any network call: when NetworkMonitor reports no connection it throws
 * ApiException with NETWORK_UNAVAILABLE, otherwise it passes the request on unchanged.
 */
package `in`.mivanix.shortvideo.network.interceptor

import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkCheckInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        if (chain == null) throw IOException()
        if (!NetworkMonitor.instance.isConnected) {
            throw ApiException(ApiExceptionType.NETWORK_UNAVAILABLE)
        }
        return chain.proceed(chain.request())
    }
}
