/*
 * Hosts the app's home fragment and routes incoming links to tabs, video playlists or other
 * screens. onCreate registers with EventBus, restores or creates the HomeFragment, then posts
 * selectTab. selectTab maps the "tabId" extra to a tab position, asks for login first for most
 * tabs, and then calls navigate. Other links go through handleIntent: id-carrying video or home
 * links open the playlist, and anything else is handed to AppNavigator after a delay. onNewIntent
 * takes the same two routes, and a second back press within HomeFragment.debounceMillis exits.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.appsee.Appsee
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.commonui.helper.NotificationHelper
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.commonui.widget.dialog.NotifyDialog
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.response.bean.HomeTabData
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.scheme.AppNavigator
import `in`.mivanix.shortvideo.scheme.SchemeAction
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.ui.constant.AppGlobalConstant
import `in`.mivanix.shortvideo.ui.event.NoopEvent
import `in`.mivanix.shortvideo.ui.fragment.HomeFragment
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.SpUtils
import `in`.mivanix.shortvideo.videoplayer.ijk.MivanixPlayerManager
import `in`.mivanix.video.togetuvideoplayer.VideoManager
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeNewActivity : BaseActivity() {

    companion object {
        private var homeUrl = "clips.example"
        private var videoUrl = "clips.example/video"
    }
    /**
     * Stays null until it is restored or initHomeFragment runs; every tab call uses ?., so tab
     * selection does nothing while it is null.
     */
    var homeFragment: HomeFragment? = null
        private set

    /**
     * Kept as a field so the accept callback can hide the same dialog it belongs to.
     */
    var dialog: NotifyDialog? = null
        private set
    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A mainTab link that starts the screen gets its extras from the link, as in onNewIntent,
        // before parseIntent reads them.
        intent?.dataString?.let { if (it.contains("/app/mainTab")) intent.putExtras(UrlRouter.buildExtras(it)) }
        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)

        // Needed for onVideoPublishEvent, and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        // A recreated screen takes back its restored home fragment and does not handle its link
        // again. handleIntent returns true only after it has created the home fragment itself, so
        // this covers every other case.
        if (savedInstanceState != null) {
            homeFragment = supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) as? HomeFragment
            homeFragment?.setFragmentManager(supportFragmentManager)
        }
        if (savedInstanceState != null || !handleIntent(intent)) {
            initHomeFragment("")
        }

        post(Runnable {
            selectTab()
        })

        Appsee.start()
    }

    override fun initData() {}
    override fun initData2() {}

    override fun initViews() {
        showNotificationDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        MivanixPlayerManager.releaseAll()
        VideoManager.release()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    /**
     * Shows the dialog only when notifications are off and the "has_notified" flag is still false.
     */
    fun showNotificationDialog() {
        if (!NotificationHelper.isNotificationEnabled(this)) {
            val hasNotify = SpUtils
                .getValue(this, "has_notified", false) as Boolean

            if (!hasNotify) {
                dialog = NotifyDialog(this, 0, object : NotifyDialog.NotifyListener {
                    override fun onAccept() {
                        NotificationHelper.openNotificationSettings(this@HomeNewActivity)
                        dialog?.hideDialog()
                    }

                    override fun onDeny() {

                    }
                })
                dialog?.showDialog()
                // The flag is written as soon as the dialog is shown, not on accept, so denying
                // also stops it from ever showing again.
                SpUtils.putValue(this, "has_notified", true)
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val url = intent?.dataString
        // setIntent must come before parseIntent so that the new link's extras are the ones read;
        // selectTab then acts on them with the existing home fragment.
        if (url?.contains("/app/mainTab") == true || url?.contains("clipsapp://app/mainTab") == true) {
            intent?.putExtras(UrlRouter.buildExtras(url))
            setIntent(intent)
            parseIntent()
            selectTab()
        } else {
            handleIntent(intent, true)
        }
    }


    /**
     * Creates the fragment at most once, and later calls are no-ops; path is used only at
     * creation, and both callers pass "".
     */
    private fun initHomeFragment(path: String) {
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance(supportFragmentManager, path).also {
                loadRootFragment(R.id.fl_container, it)
            }
        }
    }

    /**
     * A tabId of u10 selects position 0 with no login, u38 selects 1, u19 and u18 select 2, u46
     * selects 3 and u28 selects 4, all behind login. Any other id only calls navigate. For
     * example, "u46" while logged out prompts a login, and only on success selects tab 3 and
     * navigates.
     */
    private fun selectTab() {
        if (!hasNextUrl) return

        // RouterActivity.parseIntent keeps the "tabId" extra in params.iconUrl.
        val tabId = params.iconUrl
        val homeTabData = HomeTabData().apply {
            id = tabId
            // The selected tab receives the link's own parameters through this bundle.
            schemeBundle = UrlRouter.buildExtras(nextUrl)
        }

        when (tabId) {
            "u28" -> {
                showTabAfterLogin(homeTabData, 4)
                return
            }
            "u19" -> {
                homeTabData.schemeBundle = UrlRouter.buildExtras(nextUrl)
                showTabAfterLogin(homeTabData, 2)
                return
            }

            "u38" -> {
                showTabAfterLogin(homeTabData,  1)
                return
            }

            "u46" -> {
                showTabAfterLogin(homeTabData, 3)
                return
            }
          "u10" -> {
              homeFragment?.onTabSelected(homeTabData, 0)
              navigate()
              return
          }
          "u18" -> {
              homeTabData.schemeBundle = UrlRouter.buildExtras(nextUrl)
              showTabAfterLogin(homeTabData, 2)
              return
          }
        }

        navigate()
    }

    /**
     * On a failed login, neither the tab nor navigate is touched, so the link is dropped.
     */
    private fun showTabAfterLogin(data: HomeTabData, pos: Int) {
        val isLogin = ProfileSession.getInstance().isLoggedIn()

        if (isLogin) {
            homeFragment?.onTabSelected(data, pos)
            navigate()
        } else {
            ProfileSession.getInstance().login(object : LoginCallback {
                override fun onLoginSuccess() {
                    homeFragment?.onTabSelected(data, pos)
                    navigate()
                }
                override fun onLoginFail() {
                }
            })
        }
    }

    /**
     * Returns true only for a link whose non-empty id parameter sits on the video or home URL. An
     * id on any other host returns false without navigating. A link without an id goes to
     * AppNavigator after 300 ms and also returns false, so onCreate builds the home fragment.
     */
    private fun handleIntent(intent: Intent?, afterLogin: Boolean = false): Boolean {
        val uri = intent?.data ?: return false
        var videoId: String? = null
        // On Android, getQueryParameter throws for non-hierarchical URIs; the catch leaves videoId
        // null, which sends the link down the AppNavigator path.
        try {
            videoId = uri.getQueryParameter(SchemeAction.KEY_ID)
        } catch (e: Exception) {
        }

        if (!videoId.isNullOrEmpty()) {
            val uriText = uri.host + uri.path
            if (uriText == videoUrl || uriText == homeUrl) {
                // The home fragment is created first, so it exists beneath the playlist screen it
                // opens.
                initHomeFragment("")
                openVideoPlaylist(videoId)
                return true
            }
            return false
        }

        Handler().postDelayed({
            AppNavigator.handleUrl(this@HomeNewActivity, uri.toString(), object :
                AppNavigator.AppNavigatorListener {
                override fun needLogin(needLoginAfter: Boolean) {
                    // When AppNavigator reports that login is needed, the same URL is retried
                    // through openUrl with its login flag.
                    openUrl(uri.toString(), needLoginAfter)
                }
            })
        }, 300)

        return false
    }

    /**
     * Handles the URL at once when no login is required or the user is already logged in.
     * Otherwise it waits for a successful login, and a failed login drops the URL.
     */
    private fun openUrl(path: String, afterLogin: Boolean) {
        if (!afterLogin || ProfileSession.getInstance().isLoggedIn()) {
            AppNavigator.handleUrl(this@HomeNewActivity, path, null)
        } else {
            ProfileSession.getInstance().login(object : LoginCallback {
                override fun onLoginSuccess() {
                    AppNavigator.handleUrl(this@HomeNewActivity, path, null)
                }

                override fun onLoginFail() {

                }
            })
        }

    }

    private fun openVideoPlaylist(videoId: String?) {
        VideoPlayListActivity.startWithSchemeVideoId(
            this, videoId,
            VideoSourceType.SOURCE_SCHEME
        )
    }

    /**
     * Any NoopEvent posted on the bus switches the home fragment, on the main thread, to position
     * 0 with the HOME tab id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoPublishEvent(event: NoopEvent) {
        val homeTabData = HomeTabData().apply {
            id = AppGlobalConstant.HomeTabConfig.HOME.tabId
        }
        homeFragment?.onTabSelected(homeTabData, 0)
    }

    /**
     * Starts at 0, so the first back press is always far outside the window and only shows the
     * toast.
     */
    private var lastBackPressTime = 0L

    override fun onBackPressedSupport() {
        val now = System.currentTimeMillis()

        // A press later than the window restarts it and shows the toast again; only a second press
        // inside the window logs the event and closes the screen.
        if (now - lastBackPressTime > HomeFragment.debounceMillis) {
            lastBackPressTime = now
            val mToast = Toast.makeText(MivanixApplication.INSTANCE, R.string.mivanix_click_back_again, Toast.LENGTH_SHORT)
            mToast.show()
        } else {
            // fire analytics
            Analytics.getInstance().logEvent("VP_Exit_Click")

            super.onBackPressedSupport()
            finish()
        }
    }
}
