/*
 * Sets up process-wide services when the app starts and holds a few app-wide values read by other
 * code. onCreate runs in a fixed order. The database is migrated and LitePal opened first, then
 * INSTANCE is set. Outside the LeakCanary analyzer process, it then configures the HTTP client,
 * analytics, user tracking, downloads, the video player and the startup service, and queues the
 * push token uploads. initAnalytics must come before the push calls because PushMessageManager
 * takes its Application from AppInfo when first used.
 */
package `in`.mivanix.shortvideo

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.support.multidex.MultiDex
import android.view.WindowManager
import com.crashlytics.android.Crashlytics
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.meituan.android.walle.WalleChannelReader
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.download.DownloadManager
import `in`.mivanix.shortvideo.config.AppConfig
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.network.auth.LoginHandler
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.network.response.bean.Account
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.service.InitializeService
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSessionDelegate
import `in`.mivanix.shortvideo.util.DeviceUtils
import `in`.mivanix.shortvideo.util.LocaleUtils
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.video.togetuvideoplayer.VideoManager
import `in`.mivanix.video.togetuvideoplayer.model.VideoOption
import `in`.mivanix.video.togetuvideoplayer.logging.PlayerLogger
import `in`.mivanix.video.togetuvideoplayer.utils.GSYVideoType
import kotlin.properties.Delegates
import org.litepal.LitePal
import org.litepal.crud.DataSupport
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * INSTANCE is assigned in onCreate and is read through defaultUserId by initUserTracking.
 */
open class MivanixApplication : Application() {

    private var account: Account? = null
    var refWatcher: RefWatcher? = null
        private set
    private var channel: String = ""
    var mobileDataDownloadAllowed = false
    /**
     * These stay 0 until updateScreenSize runs, which in this class happens only on a
     * configuration change.
     */
    var screenWidth = 0
    var screenHeight = 0

    private var preloadEnabled = true

    fun isPreloadEnabled() = preloadEnabled

    /**
     * Falls back to the Android ID whenever channel is empty; reading it before onCreate sets
     * INSTANCE throws.
     */
    val channelOrAndroidId: String
        get() = if (channel.isEmpty()) DeviceUtils.getAndroidId(MivanixApplication.INSTANCE) else channel

    /**
     * The user id sent while nobody is logged in: channelOrAndroidId, the device's Android ID.
     */
    val defaultUserId: String
        get() = channelOrAndroidId

    fun isSupported(): Boolean {
        return true
    }

    /**
     * Any value other than 1 selects the exo type, but AppInfo records the raw argument i, so it
     * can differ from the type given to VideoManager.
     */
    private fun setVideoPlayerType(i: Int) {
        if (i == 1) {
            VideoManager.instance().setVideoType(this, 0)//ijk
            Logger.log("setVideoPlayerType ijk")
        } else {
            VideoManager.instance().setVideoType(this, 2)//exo
            Logger.log("setVideoPlayerType exo")
        }
        AppInfo.getInstance()?.setPlayerType(i)
    }

    /**
     * MultiDex.install runs here so classes from secondary dex files can load before onCreate.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before anything touches the database: it puts the old file in place and then
        // initializes LitePal, which resetUploadStatus and later LitePal users need.
        migrateDatabase()
        LoginHandler.init(ProfileSessionDelegate())
        INSTANCE = this

        // The LeakCanary analyzer process stops here, so it gets the migrated database and
        // INSTANCE but none of the network, analytics or push setup.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        refWatcher = LeakCanary.install(this)

        applyAccount(account)
        initAppUpdate()
        initAnalytics()

        initUserTracking()

        DownloadManager.init(this)

        initVideoPlayer()

        InitializeService.start(this)

        // Each call queues an upload only if the current Firebase token differs from the one
        // stored under its own key.
        PushMessageManager.scheduleTokenUpdate()
        PushMessageManager.scheduleDeviceTokenUpdate()
    }

    private fun initVideoPlayer() {
        // Defaults applied before remote settings: the ijk type with player type 1, kept when
        // AppConfig has no player setting.
        VideoManager.instance().setVideoType(this, 0)//ijk
        AppInfo.getInstance()?.setPlayerType(1)

        AppConfig.instance().getPlayerSetting()?.let {
            setVideoPlayerType(it.defaultPlayer)

            // A device entry for this exact brand and model overrides the default. For example,
            // defaultPlayer 2 with a matching entry whose player is 1 ends with ijk. Entries that
            // repeat the default are skipped.
            val device = it.deviceList?.find { device ->
                device.brand == android.os.Build.BRAND
                        && device.model == android.os.Build.MODEL
                        && device.player != it.defaultPlayer
            }
            device?.let {
                setVideoPlayerType(it.player)
            }
        }

        val options = listOf<VideoOption>(
                VideoOption(1, "analyzemaxduration", 100),
                VideoOption(4, "packet-buffering", 0),
                VideoOption(1, "buffer_size", 1316),
                VideoOption(1, "probesize", 10240),
                VideoOption(4, "framedrop", 60),
                VideoOption(4, "enable-accurate-seek", 1)
        )
        // Media codec is turned on only when the stored enable_mediacodec flag is true; it
        // defaults to off.
        if (SpUtils.getValue(this, "enable_mediacodec", false) as Boolean) {
            GSYVideoType.enableMediaCodec()
            GSYVideoType.enableMediaCodecTexture()
        }
        VideoManager.instance().setOptionModelList(options)
        PlayerLogger.setLogLevel(6)
    }

    private fun initAnalytics() {
        // The channel read from the APK goes to AppInfo and Analytics; this local value is not
        // stored in the channel field.
        val channel = WalleChannelReader.getChannel(applicationContext)
        AppInfo.init(this, channel)
        Analytics.getInstance().init(applicationContext, channel, DeviceUtils.getUtdid(this))
    }

    private fun migrateDatabase() {
        try {
            // Copies only when the old file under the external files dir exists and no internal
            // database exists yet, so an existing internal database is never overwritten.
            val dbPath = applicationContext.getExternalFilesDir("").toString() + "/databases/acmevid.db"
            val file = File(dbPath)
            val fileP = applicationContext.getDatabasePath("acmevid.db")
            val fileP2 = File(fileP.absolutePath)
            if (file.exists()) {
                if (!fileP2.exists()) {
                    try {
                        val fis = FileInputStream(file)
                        fis.use {
                            val fos = FileOutputStream(fileP2)
                            fos.use {
                                val `in` = fis.channel
                                val out = fos.channel
                                out.transferFrom(`in`, 0, `in`.size())
                                `in`.close()
                                out.close()
                            }
                        }
                    } catch (ex: Exception) {
                        // A partly written internal copy is deleted so a later launch can retry.
                        // The rethrow skips deleting the source, and the outer catch only prints
                        // it.
                        fileP2.delete()
                        throw ex
                    }
                    // The source is removed only after a successful copy.
                    file.delete()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Runs whether or not the copy failed.
        LitePal.initialize(this);
        resetUploadStatus()
    }

    private fun resetUploadStatus() {
        val values = ContentValues()
        // Every upload row with status 1 is set to status 2 at startup; both values are bound as
        // strings.
        values.put("status", 2.toString())
        DataSupport.updateAll(UploadVideoBean::class.java, values, "status = ?", 1.toString())
    }

    private fun applyAccount(account: Account?) {
        this.account = account
        // The "Server Setting" screen saves the host as api_host; without one the fixed host is used.
        val apiHost = (SpUtils.getValue(this, "api_host", "") as String).ifBlank { "https://api2.acmevid.example/" }
        MivanixHttpClient.instance
                .configure(this, apiHost, false)
                .setAccount(this.account)
                .buildApi()
    }

    private fun initAppUpdate() {
        LocaleUtils.applyLocale(this)
    }

    private fun initUserTracking() {
        var id: String? = AccountSession.getInstance().userId
        // Without a user id, "_" plus defaultUserId is used for Crashlytics and the analytics "id"
        // property. The analytics user id is always the utdid.
        if (id.isNullOrEmpty()) {
            // For example, with no logged-in user and defaultUserId abc, id becomes _abc and the
            // analytics id property becomes AcmeVid__abc.
            val channel = "_" + defaultUserId
            id = channel
        }
        val name: String? = AccountSession.getInstance().nickname
        // FirebaseApp is initialized before the Firebase calls that follow.
        FirebaseApp.initializeApp(this)
        AppConfig.instance().fetchRemoteConfig()

        FirebaseAnalytics.getInstance(this).setUserId(DeviceUtils.getUtdid(this))
        FirebaseAnalytics.getInstance(this).setUserProperty("name", name)
        FirebaseAnalytics.getInstance(this).setUserProperty("id", "AcmeVid_" + id)

        Crashlytics.setUserIdentifier(id)
        Crashlytics.setUserName(name)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.log("GGG--onConfigurationChanged----- newConfig $newConfig")

        updateScreenSize()
    }

    private fun updateScreenSize() {
        val point = Point()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(point)
        screenWidth = point.x
        screenHeight = point.y
    }

    companion object {
        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException;
         * only this class can set it.
         */
        var INSTANCE: MivanixApplication by Delegates.notNull()
            private set

        /**
         * The one accessor for the application; Java reads it as getInstance().
         */
        @JvmStatic
        val instance: MivanixApplication
            get() = INSTANCE
    }


}
