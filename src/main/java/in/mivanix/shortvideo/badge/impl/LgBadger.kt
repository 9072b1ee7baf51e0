package `in`.mivanix.shortvideo.badge.impl

import android.content.Context
import android.content.Intent
import `in`.mivanix.shortvideo.badge.BadgeProvider

/**
 * Sends the launcher's badge broadcast with the package and the launcher activity's class name.
 * With a null context nothing is sent.
 */
class LgBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?, count: Int) {
    try {
      val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
      intent.putExtra("badge_count", count)
      intent.putExtra("badge_count_package_name", context?.packageName)
      intent.putExtra("badge_count_class_name", getLauncherClassName(context))

      context?.sendBroadcast(intent)
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }
}
