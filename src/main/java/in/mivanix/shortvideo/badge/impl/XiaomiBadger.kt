/*
 * Sets the count on Xiaomi through the notification, not directly. It uses reflection to read the
 * notification's declared "extraNotification" field and then calls that object's
 * setMessageCount(int).
 */
package `in`.mivanix.shortvideo.badge.impl

import android.app.Notification
import android.content.Context
import `in`.mivanix.shortvideo.badge.BadgeProvider

class XiaomiBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?,count: Int) {}

  override fun setBadgeCountWithNotification(context: Context?,count: Int, notification: Notification?) {
    try {

      // Looked up on the notification's runtime class; a missing field throws and is caught below,
      // and a null notification turns every step into a no-op.
      @Suppress("DiscouragedPrivateApi") val field = notification?.javaClass?.getDeclaredField("extraNotification")

      val extraNotification = field?.get(notification)

      val method = extraNotification?.javaClass?.getDeclaredMethod("setMessageCount", Int::class.javaPrimitiveType)

      method?.invoke(extraNotification, count)
    } catch (t: Exception) {
      t.printStackTrace()
    }

  }

}
