/*
 * Lazy-loading fragment base that passes itself to the application's refWatcher, when present,
 * after onDestroy. It gives lazyLoad and onInvisible empty bodies that subclasses can override.
 */
package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.fragment.LazyLoadFragment

open class LeakWatchBaseLazyFragment : LazyLoadFragment() {

    override fun onDestroy() {
        super.onDestroy()
        MivanixApplication.instance.refWatcher?.watch(this@LeakWatchBaseLazyFragment)
    }

    override fun lazyLoad() {

    }

    override fun onInvisible() {

    }

}
