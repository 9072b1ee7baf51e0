/*
 * Keeps one shared client that assembles OkHttp and Retrofit for the API. Callers set the context
 * and endpoint with configure, optionally set the account with setAccount, and then call buildApi,
 * which rebuilds the OkHttp client and replaces retrofit and mApi. Reading mApi or retrofit before
 * the first buildApi throws, because both are lateinit. The OkHttp builder, the Retrofit builder
 * and the cache are created once and reused on every later build, so the base URL stays the one
 * present at the first build.
 */
package `in`.mivanix.shortvideo.network

import android.content.Context
import `in`.mivanix.shortvideo.network.interceptor.CommonParamsInterceptor
import `in`.mivanix.shortvideo.network.interceptor.LogInterceptor
import `in`.mivanix.shortvideo.network.interceptor.NetworkCheckInterceptor
import `in`.mivanix.shortvideo.network.response.bean.Account
import `in`.mivanix.shortvideo.util.StorageHelper
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MivanixHttpClient {
  companion object {
    private val DEFAULT_CONNECT_TIMEOUT = 20//20s
    private val DEFAULT_READ_TIMEOUT = 20//20s
    private val DEFAULT_WRITE_TIMEOUT = 20//20s
    var cacheMaxAge = 5 * 24 * 60 * 60L
      private set
    private var cacheSize = 100L * 1024 * 1024

    init {
      cacheMaxAge = 5 * 24 * 60 * 60L // second, = 5 days
      cacheSize = 100L * 1024 * 1024   // bytes, = 100 MB
    }

    /**
     * Holder creates the single instance the first time instance is read, and Kotlin's default
     * lazy initialisation is synchronized.
     */
    val instance by lazy { Holder.instance }

    private object Holder {
      val instance = MivanixHttpClient()
    }
  }

  lateinit var mApi: ShortVideoApi

  lateinit var retrofit: Retrofit

  var context: Context? = null
    private set

  private var account: Account? = null

  private var debugEnabled: Boolean = false

  var apiEndPoint: String = ""
    private set

  private var clientBuilder: OkHttpClient.Builder? = null
  private var retrofitBuilder: Retrofit.Builder? = null

  private var connectTimeout = DEFAULT_CONNECT_TIMEOUT
  private var readTimeout = DEFAULT_READ_TIMEOUT
  private var writeTimeout = DEFAULT_WRITE_TIMEOUT
  private val interceptors = ArrayList<Interceptor>()
  private var httpCache: Cache? = null

  fun configure(applicationContext: Context, apiEndPoint: String,
    shouldDebug: Boolean): MivanixHttpClient {
    this.context = applicationContext
    this.apiEndPoint = apiEndPoint
    this.debugEnabled = shouldDebug

    return this
  }

  fun setAccount(
    account: Account?
  ): MivanixHttpClient {
    this.account = account
    return this
  }

  fun buildApi() {
    if (this.clientBuilder == null) {
      this.clientBuilder = OkHttpClient.Builder()
    }
    // Clearing the list first keeps repeated builds from stacking duplicate interceptors; entries
    // from the interceptors list run before the three fixed ones added below.
    this.clientBuilder!!.interceptors().clear()

    for (interceptor in interceptors) {
      this.clientBuilder?.addInterceptor(interceptor)
    }

    val cacheFolder = File(StorageHelper.getHttpCacheDir(context))
    // The first Cache is kept and reused, because two Cache objects must not share one directory
    // at the same time.
    val cache = httpCache ?: Cache(cacheFolder, cacheSize).also { httpCache = it }

    this.clientBuilder!!.cache(cache)
      .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
      .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
      .writeTimeout(writeTimeout.toLong(), TimeUnit.SECONDS)
      .dns(Ipv4FirstDns())
      .addInterceptor(NetworkCheckInterceptor())
      .addInterceptor(CommonParamsInterceptor(context, account?.token))
      .addInterceptor(LogInterceptor())
    val client = this.clientBuilder!!.build()

    if (this.retrofitBuilder == null) {
      retrofitBuilder = createRetrofitBuilder()
    }

    // The reused Retrofit builder is pointed at the freshly built client on every build.
    this.retrofitBuilder!!.client(client)
    this.retrofit = retrofitBuilder!!.build()
    this.mApi = ShortVideoApiImpl(retrofit)
  }

  private fun createRetrofitBuilder(): Retrofit.Builder {
    return Retrofit.Builder()
      .baseUrl(this.apiEndPoint)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .addConverterFactory(GsonConverterFactory.create())
  }
}
