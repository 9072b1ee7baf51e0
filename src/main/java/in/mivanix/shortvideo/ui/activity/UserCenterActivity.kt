/*
 * Shows a user profile by hosting a UserCenterFragment in fl_container. The profile is chosen by
 * the followId extra, or the signed-in account when that extra is empty. launch packs followId,
 * from_page and the from-main-page flag into the intent. onCreate sets transparent system bars and
 * builds the fragment. onNewIntent swaps in the new intent and rebuilds the fragment only when
 * hasNextUrl is true, reading the flag as a string extra in that case. applyFullScreenLayout
 * stores fromMainPage, which also decides whether the base full-screen layout is applied.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.ui.fragment.UserCenterFragment
import `in`.mivanix.shortvideo.user.account.AccountSession

class UserCenterActivity : BaseActivity() {


    override fun initViews() {}
    override fun initData() {
        post(Runnable {
            navigate()
        })
    }

    override fun initData2() {}

    private var fragment: UserCenterFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)
        initFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent must be installed before parseIntent and initFragment, or both would read
        // the extras of the original launch.
        setIntent(intent)
        parseIntent()
        if (hasNextUrl) {
            initFragment()
        }
    }

    /**
     * Assigned only in applyFullScreenLayout; until that runs it keeps false, which is what
     * initFragment passes on the non-routed path.
     */
    private var fromMainPage: Boolean? = false
    private fun initFragment() {
        // An empty or absent followId falls back to the signed-in user, so launch with "" opens
        // the user's own profile.
        var followId = intent.getStringExtra("followId") ?: ""
        if (followId.isEmpty()) {
            followId = AccountSession.getInstance().userId
        }
        // launch may store a null fromPage, which reads back as null here and becomes "u9".
        val fromPage = intent.getStringExtra("from_page") ?: "u9"
        // String.toBoolean is true only for "true" in any case, so "TRUE" gives true while "yes"
        // or a missing extra gives false.
        fragment = if (hasNextUrl) {
            // A routed link carries the flag as a string extra.
            UserCenterFragment.newInstance(followId, fromPage, intent.getStringExtra(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false)
        } else {
            UserCenterFragment.newInstance(followId, fromPage, fromMainPage)
        }
        fragment?.activityFragmentManager = supportFragmentManager
        loadRootFragment(R.id.fl_container, fragment!!)
    }

    override fun applyFullScreenLayout() {
        fromMainPage = intent.getBooleanExtra(IntentConstants.INTENT_FROM_MAIN_PAGE, false)
        // Screens opened from the main page skip the base full-screen setup; every other entry
        // applies it.
        if (fromMainPage == false) {
            super.applyFullScreenLayout()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common
    }

    companion object {
        fun launch(
            activity: Activity?,
            followId: String,
            fromPage: String?,
            fromMainPage: Boolean? = false
        ) {
            val intent = Intent(activity, UserCenterActivity::class.java)
            intent.putExtra("followId", followId)
            intent.putExtra("from_page", fromPage)
            intent.putExtra(IntentConstants.INTENT_FROM_MAIN_PAGE, fromMainPage)
            // With a null activity the intent is built but nothing is started.
            activity?.startActivity(intent)
        }
    }
}
