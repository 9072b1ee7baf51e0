package `in`.mivanix.shortvideo.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.text.getStatusBarHeight

/**
 * My drafts or my posts, as opened by MyStuffsActivity: a title bar over the signed-in user's
 * VideoCollectionFragment grid of that source type.
 */
class MyStuffsFragment : LeakWatchBaseCommonFragment() {

    private var stuffType: VideoSourceType? = null

    companion object {
        fun newInstance(stuffType: VideoSourceType): MyStuffsFragment {
            return MyStuffsFragment().apply {
                arguments = Bundle().apply { putSerializable("stuff_type", stuffType) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        stuffType = arguments?.getSerializable("stuff_type") as? VideoSourceType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_stuffs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view.findViewById<View>(R.id.tv_trans_toolbar_back_icon) as View).setOnClickListener { activity?.finish() }
        (view.findViewById<View>(R.id.tv_toolbar_center_title) as TextView).setText(
                if (stuffType == VideoSourceType.SOURCE_DRAFTS) R.string.mivanix_my_drafts_title else R.string.mivanix_my_posts_title)
        // A restored fragment manager brings the grid back by itself.
        val type = stuffType
        if (savedInstanceState == null && type != null) {
            // An empty followId makes the grid list the signed-in user's own videos.
            childFragmentManager.beginTransaction()
                    .add(R.id.fl_stuff_container, VideoCollectionFragment.newInstance(type, ""))
                    .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Keeps the title bar below the status bar.
        view?.setPadding(0, activity.getStatusBarHeight(), 0, 0)
    }
}
