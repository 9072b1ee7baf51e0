/*
 * Defers loading until the fragment both has a created view and is marked visible to the user
 * through setUserVisibleHint. Either event can arrive first, so both call tryLoadData, and
 * lazyLoad runs whenever the second one completes the pair, possibly more than once.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.os.Bundle

abstract class LazyLoadFragment : BaseCommonFragment() {

  private var viewCreated = false
  private var userVisible = false

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    viewCreated = true
    tryLoadData()
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // onInvisible fires only on a visible-to-hidden change; a false hint that arrives while
    // already hidden does nothing.
    if (userVisible && !isVisibleToUser) {
      onInvisible()
    }
    userVisible = isVisibleToUser
    if (isVisibleToUser) {
      tryLoadData()
    }
  }

  private fun tryLoadData() {
    if (userVisibleHint && viewCreated)
      lazyLoad()
  }

  protected abstract fun lazyLoad()

  protected abstract fun onInvisible()

  override fun onDestroyView() {
    super.onDestroyView()
    viewCreated = false
  }

}
