/*
 * Broadcasts the count in an action intent that also carries the package name and launch activity
 * class, for launchers listening for it. BadgeManager uses it for vivo devices, and errors are
 * printed.
 */
package `in`.mivanix.shortvideo.badge.impl

import android.content.Context
import android.content.Intent
import `in`.mivanix.shortvideo.badge.BadgeProvider

class LauncherNotificationBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?,count: Int) {

    try {
      val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")

      intent.putExtra("packageName", context?.packageName)
      intent.putExtra("className",  context?.packageManager?.getLaunchIntentForPackage(context.packageName)?.component?.className)
      intent.putExtra("notificationNum", count)

      context?.sendBroadcast(intent)
    } catch (ignore: Exception) {
      ignore.printStackTrace()
    }
  }
}
