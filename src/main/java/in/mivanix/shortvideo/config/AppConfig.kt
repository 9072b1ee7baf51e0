/*
 * Wraps one Firebase Remote Config client behind a process-wide singleton and exposes typed
 * readers for share texts, a web base URL, upgrade info and player settings. The constructor
 * applies the settings and in-app XML defaults, so every getter returns those defaults until
 * fetchRemoteConfig has fetched and activated newer values. The getters read whatever set is
 * active when they are called, so their results can change once a fetch completes.
 * getPlayerSetting turns a JSON string value into PlayerSetting through Gson.
 */
package `in`.mivanix.shortvideo.config

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.R

class AppConfig private constructor() {

    private val firebaseRemoteConfig: FirebaseRemoteConfig

    init {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        firebaseRemoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build())

        // Defaults must be in place before any getter runs; keys missing from the resource fall
        // back to Remote Config's static values, an empty string for getString and false for
        // getBoolean.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
    }

    /**
     * The holder's instance is built on first access through class initialization, which the JVM
     * runs once, so concurrent first calls share one AppConfig.
     */
    private object SingletonHolder {

        private val instance = AppConfig()

        fun getInstance(): AppConfig {
            return instance
        }
    }

    companion object {

        fun getInstance(): AppConfig {
            return SingletonHolder.getInstance()
        }

        /** Same as getInstance, in the form MivanixApplication calls. */
        fun instance(): AppConfig = getInstance()
    }

    fun getFacebookShareVideoText(): String {
        return firebaseRemoteConfig.getString("facebook_share_video_text")
    }

    fun getWhatsappShareVideoText(): String {
        return firebaseRemoteConfig.getString("whatsapp_share_video_text")
    }

    fun getInstagramShareText(): String {
        return firebaseRemoteConfig.getString("instagram_share_text")
    }

    fun getTwitterShareVideoText(): String {
        return firebaseRemoteConfig.getString("twitter_share_video_text")
    }

    fun getSystemShareText(): String {
        return firebaseRemoteConfig.getString("system_share_text")
    }

    fun getH5BaseUrl(): String {
        return firebaseRemoteConfig.getString("h5_base_url")
    }

    fun fetchRemoteConfig() {
        val settings = firebaseRemoteConfig.info
                .configSettings

        // in developer mode the fetched values are not cached
        val cacheExpiration: Long = if (settings.isDeveloperModeEnabled) {
            0
        } else {
            3600
        }

        // With the settings applied in init, developer mode is off, so values fetched within the
        // last 3600 seconds (one hour) are served from cache instead of the network.
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(object : OnCompleteListener<Void> {

                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            // Activation makes the fetched values visible to the getters; a failed
                            // fetch leaves the previously active or default values in place.
                            firebaseRemoteConfig.activateFetched()
                            val playerSettingStr: String = firebaseRemoteConfig.getString("video_player_setting")

                            Logger.logDebug("use_exo_player_device_list: $playerSettingStr")
                        }
                    }
                })
    }

    /**
     * Builds a new object on each call from three separate keys; the version code is kept as a
     * string and is not parsed.
     */
    fun getAppUpgradeInfo(): AppUpgradeInfo {
        val appUpgradeInfo = AppUpgradeInfo()
        appUpgradeInfo.downloadUrl = firebaseRemoteConfig.getString("downloadUrl")
        appUpgradeInfo.forceUpgrade = firebaseRemoteConfig.getBoolean("forceUpgrade")
        appUpgradeInfo.versionCode = firebaseRemoteConfig.getString("versionCode")

        return appUpgradeInfo
    }

    /**
     * Returns null when the value is empty or Gson cannot parse it; fields absent from the JSON
     * keep their initializer values, so {"deviceList":[]} yields defaultPlayer 1 with an empty
     * list.
     */
    fun getPlayerSetting(): PlayerSetting? {
        val playerSettingStr: String? = firebaseRemoteConfig.getString("video_player_setting")
        if (playerSettingStr.isNullOrEmpty())
            return null

        var playerSetting: PlayerSetting? = null
        try {
            playerSetting = Gson().fromJson(playerSettingStr, object : TypeToken<PlayerSetting>() {}.type)
        } catch (e: Exception) {
            // malformed setting is treated as absent
        }

        return playerSetting
    }

    class AppUpgradeInfo() {

        var downloadUrl: String = ""
        var forceUpgrade : Boolean = false
        var versionCode : String = ""

        override fun toString(): String {
            return "AppUpgradeInfo(downloadUrl='$downloadUrl', forceUpgrade=$forceUpgrade, versionCode='$versionCode')"
        }
    }

    class PlayerSetting() {

        var defaultPlayer : Int = 1

        var deviceList : List<Device>? = null

        override fun toString(): String {
            return "PlayerSetting(default=$defaultPlayer, deviceList=$deviceList)"
        }

        class Device {

            var brand: String? = ""
            var model: String? = ""
            var player: Int = 1

            override fun toString(): String {
                return "Device(brand=$brand, model=$model, player=$player)"
            }
        }
    }
}
