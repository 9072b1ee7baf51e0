/*
 * Rewrites each outgoing request and its response around OkHttp's cache. When NetworkMonitor
 * reports no connection, the request is forced to be served from cache. In every case a fixed set
 * of device, app and locale query parameters plus the given token is appended to the URL. After
 * the call returns, connectivity is read again and the response's Cache-Control header is
 * rewritten. The cache then stores or serves the response by MivanixHttpClient.cacheMaxAge or by
 * the request's own directives.
 */
package `in`.mivanix.shortvideo.network.interceptor

import android.content.Context
import android.os.Build
import android.text.TextUtils
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.util.DeviceUtils
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CommonParamsInterceptor(
    private val context: Context?,
    private val token: String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        // A null chain cannot be proceeded, so it is reported as an I/O failure.
        if (chain == null) throw IOException()
        var request: Request = chain.request()
        // 无网络时给 request 设置 cacheControl，强制使用缓存
        if (!NetworkMonitor.instance.isConnected) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }

        // Parameters are appended, not replaced, so a URL that already has one of these names ends
        // up with both values.
        val httpUrl: HttpUrl = request.url().newBuilder()
            // 追加业务层通用的 query 参数
            .addQueryParameter("time", System.currentTimeMillis().toString())
            .addQueryParameter("sign", token)
            .addQueryParameter("deviceId", AppInfo.getInstance()?.deviceInfo)
            .addQueryParameter("lang", AppInfo.getInstance()?.locale)
            .addQueryParameter("ChannelId", AppInfo.getInstance()?.channel)
            .addQueryParameter("AppVersion", "${AppInfo.getInstance()?.versionCode}")
            .addQueryParameter("OSVersion", "${Build.VERSION.SDK_INT}")
            .addQueryParameter("OSVersionName", Build.VERSION.RELEASE.toString())
            .addQueryParameter("versionName", AppInfo.getInstance()?.versionName)
            .addQueryParameter("playerType", AppInfo.getInstance()?.playerName)
            .addQueryParameter("deviceBrand", Build.BRAND)
            .addQueryParameter("deviceModel", Build.MODEL)
            .addQueryParameter("uniqueId", DeviceUtils.getUtdid(context))
            .addQueryParameter("DeviceType", "Android")
            .addQueryParameter("appName", "mivaNix_Lite")
            .addQueryParameter("appCode", "101")
            .build()

        request = request.newBuilder()
            .url(httpUrl)
            .build()

        var response: Response = chain.proceed(request)
        // This is empty when the request set no cache directives. In that case the max-age from
        // MivanixHttpClient.cacheMaxAge is applied.
        val cacheControl: String = request.cacheControl().toString()
        // Connectivity is read again after the call, so this branch follows the state when the
        // response arrives. Example: with cacheMaxAge 60 and no request directives the header
        // becomes public, max-age=60.
        response = if (NetworkMonitor.instance.isConnected) {
            if (TextUtils.isEmpty(cacheControl)) {
                response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + MivanixHttpClient.cacheMaxAge)
                    .build()
            } else {
                response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build()
            }
        } else {
            // Offline responses are marked only-if-cached and stay usable for up to cacheMaxAge
            // seconds past staleness.
            response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, only-if-cached, max-stale=" + MivanixHttpClient.cacheMaxAge)
                .build()
        }
        return response
    }
}
