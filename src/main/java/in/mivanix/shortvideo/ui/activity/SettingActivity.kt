/*
 * Drives the settings screen: it shows the bound phone number, the app version and the cache size,
 * and it turns row clicks into actions. Rows report clicks through SettingEventDispatcher, and
 * onEvent sends each one on by view id. The listener is added in onResume and removed in onStop,
 * so clicks are handled only while the screen is showing. Measuring and clearing the cache run on
 * an io thread with RxJava, and the results come back on the main thread to update the
 * settings_clear_cache row. Logout sends a server request, clears the local login, and restarts
 * the app at HomeNewActivity in a fresh task.
 */
package `in`.mivanix.shortvideo.ui.activity

import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.widget.settings.SettingItemView
import `in`.mivanix.shortvideo.commonui.widget.settings.event.SettingEventDispatcher
import `in`.mivanix.shortvideo.commonui.widget.settings.event.SettingEventListener
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.login2.LoginManager
import `in`.mivanix.shortvideo.user.ui.LoginActivity
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.user.ui.UserProfileActivity
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.FileUtils
import `in`.mivanix.shortvideo.web.WebActivity
import `in`.mivanix.shortvideo.web.WebUrls
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity(), SettingEventListener {
    companion object Launcher {
        /**
         * A null activity is ignored without any error. fromPage travels as the "fromPage" extra,
         * and nothing in this class reads it.
         */
        fun start(activity: Activity?, fromPage: String?) {
            if (activity != null) {
                val intent = Intent(activity, SettingActivity::class.java)
                intent.putExtra("fromPage", fromPage)
                activity.startActivity(intent)
            }
        }

    }

    override fun initData() {
        navigate()
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(this, "u47", "u28")
        // Running this again on every resume keeps the phone row up to date after returning from
        // the bind or change flow that LoginActivity starts in onPhoneSettingClick.
        refreshPhoneSetting()
        // This is paired with removeListener in onStop, which keeps the dispatcher from sending
        // clicks to a screen that is not showing.
        SettingEventDispatcher.instance.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        SettingEventDispatcher.instance.removeListener(this)
    }

    override fun initViews() {
        setTransparentSystemBars(this)
        refreshPhoneSetting()
        findViewById<TextView>(R.id.tv_toolbar_center_title).text = getString(R.string.mivanix_settings)
        findViewById<ImageView>(R.id.tv_trans_toolbar_back_icon).onClick {
            finish()
        }
        // The nullable lookup and ?. mean a layout without settings_logout skips wiring the click
        // rather than throwing.
        findViewById<TextView?>(R.id.settings_logout)?.setOnClickListener {
            showLogoutDialog()
        }
        val versionName = AppInfo.getInstance().versionName
        val versionView = findViewById<TextView>(R.id.settings_bottom_version_info)
        val formatStr = getString(R.string.mivanix_settings_version)
        // The version name fills the placeholder in the mivanix_settings_version string resource.
        val versionInfo = String.format(formatStr, versionName)
        versionView.text = versionInfo
        loadCacheSize()
    }

    /**
     * A missing account, a null mobile and an empty mobile all count as unbound. Such a row gets
     * the connect title and the add icon. A bound row shows the number as its subtitle with a next
     * arrow.
     */
    private fun refreshPhoneSetting() {
        val mobile = AccountSession.getInstance().account?.mobile
        if (mobile.isNullOrEmpty()) {
            // 未绑定手机号
            findViewById<SettingItemView>(R.id.settings_phone).setTitle(getString(R.string.mivanix_settings_connect_phone))
            findViewById<SettingItemView>(R.id.settings_phone).setRightIcon(R.mipmap.add_phone)
        } else {
            // 已绑定手机号
            findViewById<SettingItemView>(R.id.settings_phone).setTitle(getString(R.string.mivanix_settings_phone))
            findViewById<SettingItemView>(R.id.settings_phone).setSubTile(mobile)
            findViewById<SettingItemView>(R.id.settings_phone).showRightNextIcon()
        }
    }

    /**
     * getCacheSize runs on the io scheduler because of subscribeOn. The byte count it emits is
     * turned into a readable size by Formatter.formatFileSize on the main thread before it is set
     * as the row subtitle.
     */
    private fun loadCacheSize() {
        Observable.create(ObservableOnSubscribe<Long> { emitter ->
            val cacheSize = FileUtils.getCacheSize(this)
            emitter.onNext(cacheSize)
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(Consumer<Long> {
                    findViewById<SettingItemView>(R.id.settings_clear_cache).setSubTile(Formatter.formatFileSize(this, it))
                })

    }

    /**
     * id is the view id of the clicked settings row. Ids not listed here are ignored, and view and
     * obj are not used.
     */
    override fun onEvent(id: Int, view: View?, obj: Any?) {
        when (id) {
            R.id.settings_about_us -> {
                openAbout()
            }
            R.id.settings_feedback -> {
                openFeedback()
            }
            R.id.settings_edit_profile -> {
                openEditProfile()
            }
            R.id.settings_clear_cache -> {
                clearCache()
            }
            R.id.settings_languages -> {
                openLanguages()
            }

            R.id.settings_phone -> {
                onPhoneSettingClick()
            }
        }
    }

    private fun onPhoneSettingClick() {
        val mobile = AccountSession.getInstance().account?.mobile
        // This uses the same null-or-empty test as refreshPhoneSetting, so the click always
        // matches what the row shows. An unbound number goes straight to LoginActivity with
        // "bind_mobile". A bound one first asks for confirmation before "change_mobile".
        if (mobile.isNullOrEmpty()) {
            Analytics.getInstance().logEvent("ST_BindMobile_Click")
            LoginActivity.startWithType(this, "bind_mobile", 1)
        } else {
            Analytics.getInstance().logEvent("ST_ChangeMobile_Click")
            //更换手机号
            showChangeMobileDialog()
        }
    }

    private fun openEditProfile() {
        startActivity<UserProfileActivity>()
    }

    private fun openLanguages() {
        startActivity<SwitchLanguageActivity>()
    }

    private fun openFeedback() {
        Analytics.getInstance().logEvent("ST_Feedback_Click")
        // A logged-in user goes straight to the feedback page. Otherwise login is requested, and
        // the URL is built only on success so it carries the userId set by that login. On failure
        // nothing happens.
        if (ProfileSession.getInstance().isLoggedIn()) {
            val feedbackUrl = WebUrls.buildFeedbackUrl(AccountSession.getInstance().userId)
            WebActivity.start(this, feedbackUrl)
        } else {
            ProfileSession.getInstance().login("feedback", object : LoginCallback {
                override fun onLoginSuccess() {
                    val feedbackUrl = WebUrls.buildFeedbackUrl(AccountSession.getInstance().userId)
                    WebActivity.start(this@SettingActivity, feedbackUrl)
                }

                override fun onLoginFail() {

                }
            })
        }
    }

    private fun openAbout() {
        Analytics.getInstance().logEvent("ST_About_Click")
        WebActivity.start(this, WebUrls.buildAboutUrl())
    }


    private fun showChangeMobileDialog() {
        // The positive button dismisses the dialog and then opens LoginActivity in "change_mobile"
        // mode.
        DialogUtils.showMessageDialog(this,
                R.string.mivanix_change_mobile,
                R.string.mivanix_cancel,
                R.string.mivanix_yes,
                DialogInterface.OnClickListener { dialog: DialogInterface?, _ ->
                    dialog?.dismiss()
                    LoginActivity.startWithType(this, "change_mobile", 1)
                })
    }

    private fun clearCache() {
        // The size sent is the subtitle shown at click time, that is, the size before clearing.
        Analytics.getInstance()
                .logEventWithParams("ST_ClearCache_Click", KeyValue("size", findViewById<SettingItemView>(R.id.settings_clear_cache).subTitle))
        clearCacheAsync()
    }

    private fun clearCacheAsync() {
        // The emitted 0 only signals that clearCache has finished. The subscriber does not measure
        // again: it writes the cache-size string formatted with 0. The toast uses the application
        // instance as its context, so it does not depend on this activity.
        Observable.create(ObservableOnSubscribe<Int> { emitter ->
            FileUtils.clearCache(this)
            emitter.onNext(0)
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .subscribe(Consumer<Int> {
                    findViewById<SettingItemView>(R.id.settings_clear_cache).setSubTile(getString(R.string.mivanix_cache_size, 0))

                    Toast.makeText(MivanixApplication.INSTANCE, R.string.mivanix_cache_clear_success, Toast.LENGTH_SHORT).apply {
                        show()
                    }


                })


    }

    private fun showLogoutDialog() {
        // The click is logged when the dialog opens, before the user confirms.
        Analytics.getInstance().logEvent("ST_Logout_Click")
        DialogUtils.showMessageDialog(
                this,
                R.string.mivanix_log_out_msg, R.string.mivanix_cancel, R.string.mivanix_yes,
                DialogInterface.OnClickListener { _, _ ->
                    performLogout()
                })
    }

    private fun performLogout() {
        // logoutFromServer reads isLoggedIn, userId and session from ProfileSession at call time,
        // so it is called before LoginManager.logout runs.
        logoutFromServer()
        LoginManager.getInstance().logout()
        val intent = Intent(this, HomeNewActivity::class.java)
        // CLEAR_TASK with NEW_TASK makes HomeNewActivity the root of a new task, which takes this
        // screen and everything beneath it off the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun logoutFromServer() {
        // The request is sent only while logged in. It is subscribed on io and observed on the
        // main thread, and its outcome goes to LogoutObserver.
        if (ProfileSession.getInstance().isLoggedIn) {
            MivanixHttpClient.instance.mApi
                    .logout(
                            ProfileSession.getInstance().userId,
                            ProfileSession.getInstance().session)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(LogoutObserver())
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_layout
    }

    override fun initData2() {
    }

    /**
     * Every callback is empty, so the server response and any error are dropped. Because onError
     * is overridden, a failed request is consumed here instead of reaching RxJava's global error
     * handler.
     */
    class LogoutObserver : DisposableObserver<String>() {
        override fun onComplete() {
        }

        override fun onNext(value: String) {
        }

        override fun onError(e: Throwable) {

        }

    }
}
