/*
 * Opens the upgrade page at a fixed URL in WebActivity; a null activity does nothing.
 */
package `in`.mivanix.shortvideo.web.upgrade

import android.app.Activity
import `in`.mivanix.shortvideo.web.WebActivity

object UpgradeLauncher {
    fun openUpgradePage(activity: Activity?) {
        activity?.let { context ->
            WebActivity.start(context, "https://go.onelink.me/app/upgradeINlite")
        }
    }
}
