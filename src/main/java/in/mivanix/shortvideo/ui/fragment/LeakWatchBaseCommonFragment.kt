/*
 * Fragment base that passes itself to the application's refWatcher, when present, after onDestroy,
 * so a retained instance can be reported.
 */
package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.fragment.BaseCommonFragment

open class LeakWatchBaseCommonFragment : BaseCommonFragment() {

    override fun onDestroy() {
        super.onDestroy()
        MivanixApplication.instance.refWatcher?.watch(this@LeakWatchBaseCommonFragment)
    }

}
