package `in`.mivanix.shortvideo.ui.activity

import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.ui.fragment.IpChangeFragment
import `in`.mivanix.shortvideo.ui.fragment.RouterTestFragment

/**
 * Hosts the two debug screens that nothing else opens: the extra "page" = "router" shows the link
 * tester (RouterTestFragment), anything else the "Server Setting" screen (IpChangeFragment).
 */
class DebugActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_common

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, if ("router" == intent.getStringExtra("page")) RouterTestFragment() else IpChangeFragment.newInstance())
        }
    }

    override fun initViews() {}
    override fun initData() {}
    override fun initData2() {}
}
