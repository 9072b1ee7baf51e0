/*
 * Sends the count to the Huawei launcher by calling "change_badge" on its settings content
 * provider. The bundle holds the package, the launch activity class and the count. Any exception
 * is printed and dropped.
 */
package `in`.mivanix.shortvideo.badge.impl

import android.content.Context
import android.net.Uri
import android.os.Bundle
import `in`.mivanix.shortvideo.badge.BadgeProvider

class HuaweiBadger : BadgeProvider() {

  override fun setBadgeCount(context: Context?,count: Int) {

    try {
      val bundle = Bundle()
      bundle.putString("package", context?.packageName)
      // Null when the context is null or the package has no launch intent; "class" is then stored
      // as null.
      val launchClassName = context?.let {
        val launchIntent = context.packageManager?.getLaunchIntentForPackage(context.packageName)
        launchIntent?.component?.className
      }
      bundle.putString("class", launchClassName)
      bundle.putInt("badgenumber", count)

      context?.contentResolver?.call(
          Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge",
          null, bundle)

    } catch (ex: Exception) {
      ex.printStackTrace()
    }

  }
}
