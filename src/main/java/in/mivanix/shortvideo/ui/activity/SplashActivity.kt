/*
 * Shows the splash layout for about a second and then opens HomeNewActivity, closing itself. The
 * delay is a Runnable posted to a Handler in onPostCreate, and onDestroy removes it, so leaving
 * early does not launch home afterwards.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.os.Bundle
import android.os.Handler
import com.appsee.Appsee
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    private val handler = Handler()
    companion object Launcher

    override fun initViews() {


        // we no need init views.
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Appsee.start()
    }

    private val  navigateRunnable = Runnable{navigateToHome()}

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
        //we no need to do network and other things.
    }

    override fun initData2() {
        //we also no need to do any other things.
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        scheduleNavigation(1000)
    }

    private fun navigateToHome() {
        startActivity<HomeNewActivity>()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(navigateRunnable)
    }

    private fun scheduleNavigation(timeoutMs: Int) {
        // Removing the callback before posting keeps at most one navigation pending if scheduling
        // happens again.
        handler.removeCallbacks(navigateRunnable)
        handler.postDelayed(navigateRunnable, timeoutMs.toLong())
    }
}
