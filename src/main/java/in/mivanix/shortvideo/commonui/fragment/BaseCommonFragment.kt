/*
 * A BaseBackFragment whose swipe-back gesture is turned off in onCreate, with all other behaviour
 * inherited.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.os.Bundle

open class BaseCommonFragment : BaseBackFragment() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setSwipeBackEnable(false)
  }

}
