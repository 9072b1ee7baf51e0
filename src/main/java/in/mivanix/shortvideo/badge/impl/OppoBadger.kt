/*
 * Writes the count on Oppo devices after turning 0 into -1. If any broadcast receiver resolves the
 * "com.oppo.unsettledevent" intent, the count is broadcast under two extras. Otherwise it goes to
 * the "setAppBadgeCount" call of a badge content provider. Provider errors are printed, and any
 * other exception is dropped silently.
 */
package `in`.mivanix.shortvideo.badge.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import `in`.mivanix.shortvideo.badge.BadgeProvider

/**
 * This is the implementation code for devices with Oppo operating system.
 */
class OppoBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?,count: Int) {
    try {
      var count = count
      // For example, BadgeManager's one-argument overload passes 0, which goes out as -1 under
      // "number", "upgradeNumber" and "app_badge_count".
      if (count == 0) {
        count = -1
      }

      val intent = Intent("com.oppo.unsettledevent")

      intent.putExtra("packageName", context?.packageName)
      intent.putExtra("number", count)
      intent.putExtra("upgradeNumber", count)

      if (isReceiverRegistered(context, intent)) {
        context?.sendBroadcast(intent)

      } else {
        try {
          val bundle = Bundle()
          bundle.putInt("app_badge_count", count)
          context?.contentResolver?.call(
              Uri.parse("content://com.android.badge/badge"),
              "setAppBadgeCount", null, bundle)

        } catch (t: Throwable) {
          t.printStackTrace()
        }

      }
    } catch (ignore: Exception) {
    }

  }

  /**
   * True only for a non-null, non-empty receiver list; a null context yields false, which sends
   * the count down the provider path.
   */
  private fun isReceiverRegistered(context: Context?,intent: Intent): Boolean {
    val packageManager = context?.packageManager
    val receivers = packageManager?.queryBroadcastReceivers(intent, 0)

    return receivers != null && receivers.size > 0
  }
}
