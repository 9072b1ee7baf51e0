/*
 * Shows the message screen by loading a MessageFragment as the root of the common container in
 * initViews, while initData just calls navigate.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.ui.fragment.message.MessageFragment

class MessageActivity : BaseActivity() {

    override fun initData() = navigate()
    override fun initData2() {}

    override fun getLayoutId(): Int = R.layout.activity_common
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun initViews() {
        loadRootFragment(R.id.fl_container, MessageFragment.newInstance(supportFragmentManager))
    }

}
