/*
 * Hosts a MyStuffsFragment for one VideoSourceType, read once on first creation either from a
 * link's string extra or from a serializable extra. When the configuration changes in full-screen
 * mode, it stretches the content view to the screen metrics. It releases the video player on
 * destroy.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.ui.fragment.MyStuffsFragment
import `in`.mivanix.video.togetuvideoplayer.VideoManager

class MyStuffsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_common

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)
        // The fragment is loaded only on first creation, since a recreated screen gets it back
        // from saved state.
        if (savedInstanceState == null) {
            var stuffType: VideoSourceType
            if (hasNextUrl) {
                // From a link, stuff_type is a VideoSourceType code string (4 is SOURCE_DRAFTS); a
                // missing or non-numeric value falls back to code 4. An unknown code throws.
                stuffType = VideoSourceType.values().first { it.code ==
                        (intent.getStringExtra("stuff_type")?.toIntOrNull() ?: 4)
                }
            } else {
                // Callers that start this screen directly must put a VideoSourceType under
                // "stuff_type", or the non-null cast fails.
                stuffType = intent.getSerializableExtra("stuff_type") as VideoSourceType
            }
            loadRootFragment(R.id.fl_container, MyStuffsFragment.newInstance(stuffType))
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (fullScreen) {
            resizeContent()
        }
    }

    /**
     * Walks from the decor view to its first child, then to that child's second child, and gives
     * it LinearLayout params sized to the screen metrics. Any exception from a different view
     * tree, such as a failed cast or a missing child, is logged and the layout is left unchanged.
     */
    private fun resizeContent() {
        try {
            val w = ContextUtils.getMetricsWidth(this)
            val h = ContextUtils.getMetricsHeight(this)

            val decorView = window.decorView
            val view = decorView as ViewGroup
            val childAt = view.getChildAt(0)
            val viewGroup = childAt as ViewGroup
            val childAt1 = viewGroup.getChildAt(1)
            val layoutParams = LinearLayout.LayoutParams(w, h)
            childAt1.layoutParams = layoutParams
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    override fun initViews() {}
    override fun initData() {}
    override fun initData2() {}

    override fun onDestroy() {
        super.onDestroy()
        VideoManager.release()
    }
}
