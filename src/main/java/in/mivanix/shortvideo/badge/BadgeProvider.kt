/*
 * Base for the maker-specific badge writers: setBadgeCount is required, while
 * setBadgeCountWithNotification does nothing unless a subclass overrides it.
 */
package `in`.mivanix.shortvideo.badge

import android.app.Notification
import android.content.Context
import android.content.Intent

abstract class BadgeProvider {

  abstract fun setBadgeCount(context: Context?, count: Int)
  open fun setBadgeCountWithNotification(context: Context?, count: Int, notification: Notification?) {}

  /**
   * Asks for this package's ACTION_MAIN activities in CATEGORY_LAUNCHER and returns the first
   * one's class name; a null context gives a null query result and so an empty string.
   */
  fun getLauncherClassName(context: Context?): String? {
    val pm = context?.packageManager

    val intent = Intent(Intent.ACTION_MAIN)
    intent.setPackage(context?.packageName)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)

    var resolveInfos = pm?.queryIntentActivities(intent, 0)
    resolveInfos?.iterator()?.run {
      val resolveInfo = next()
      if (resolveInfo != null) {
        return resolveInfo.activityInfo.name
      }
    }

    return ""
  }
}
