/*
 * Chooses a launcher badge writer by comparing Build.MANUFACTURER, ignoring case, against the
 * names in Manufacturers, then passes it the count. Xiaomi devices get the count through the
 * notification path, and every other matched maker gets setBadgeCount. An unmatched maker leaves
 * the badger null, so nothing is sent.
 */
package `in`.mivanix.shortvideo.badge

import android.app.Notification
import android.content.Context
import android.os.Build
import `in`.mivanix.shortvideo.badge.impl.HuaweiBadger
import `in`.mivanix.shortvideo.badge.impl.LauncherNotificationBadger
import `in`.mivanix.shortvideo.badge.impl.LgBadger
import `in`.mivanix.shortvideo.badge.impl.OppoBadger
import `in`.mivanix.shortvideo.badge.impl.SamsungBadger
import `in`.mivanix.shortvideo.badge.impl.XiaomiBadger

object BadgeManager {

  /**
   * Sends a count of 0; on Oppo this goes out as -1.
   */
  fun updateBadge(context: Context?, notification: Notification? = null) {
    updateBadge(context, 0, notification)
  }

  fun updateBadge(context: Context?, count: Int, notification: Notification?) {
    val manufacturer = Build.MANUFACTURER

    var badger: BadgeProvider? = null
    if (Manufacturers.huaweiName.equals(manufacturer, true)) {
      badger = HuaweiBadger()
    } else if (Manufacturers.xiaomiName.equals(manufacturer, true)) {
      // Use notification delegate for Xiaomi

      badger = XiaomiBadger()
    } else if (Manufacturers.samsungName.equals(manufacturer, true)) {
      badger = SamsungBadger()
    } else if (Manufacturers.lgName.equals(manufacturer, true)) {
      badger = LgBadger()
    } else if (Manufacturers.oppoName.equals(manufacturer, true)) {
      badger = OppoBadger()
    } else if (Manufacturers.vivoName.equals(manufacturer, true)) {
      badger = LauncherNotificationBadger()
    }

    // This must test the same maker as the Xiaomi branch above, because XiaomiBadger.setBadgeCount
    // does nothing.
    if (Manufacturers.xiaomiName.equals(manufacturer, true)) {
      badger?.setBadgeCountWithNotification(context, count, notification)
    } else {
      badger?.setBadgeCount(context, count)
    }
  }

}
