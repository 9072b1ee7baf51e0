package `in`.mivanix.shortvideo.badge.impl

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import `in`.mivanix.shortvideo.badge.BadgeProvider

/**
 * Writes the count into the launcher's badge table, one row per package: the row is updated, or
 * inserted when there is none. Failures are printed and swallowed.
 */
class SamsungBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?, count: Int) {
    try {
      val resolver = context?.contentResolver ?: return
      val uri = Uri.parse("content://com.sec.badge/apps")
      val values = ContentValues()
      values.put("package", context.packageName)
      values.put("class", getLauncherClassName(context))
      values.put("badgecount", count)

      if (resolver.update(uri, values, "package=?", arrayOf(context.packageName)) == 0) {
        resolver.insert(uri, values)
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }
  }
}
