/*
 * A view contract to show and dismiss a loading indicator and to report errors, with every method
 * marked for the UI thread.
 */
package `in`.mivanix.shortvideo.commonui.mvp

import android.support.annotation.UiThread

interface LoadingView : BaseView {

  @UiThread
  fun showLoading()

  @UiThread
  fun dismissLoading()

  @UiThread
  fun error(e: Throwable)

  companion object Defaults {
    private const val STATE_ONE = 0x00000001
    // Shifting 1 left by one bit gives 2, so the two states sit in separate bits.
    private const val STATE_TWO = 0x00000001 shl 1
  }

}
