/*
 * Shows either a hash-tag video set page or a music video set page in the shared activity_common
 * container, chosen by the video_set_type extra when the activity is first created.
 */
package `in`.mivanix.shortvideo.ui.activity

import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.ui.fragment.HashTagVideoSetFragment
import `in`.mivanix.shortvideo.ui.fragment.MusicVideoSetFragment

class VideoSetActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_common

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)

        // A recreated activity keeps the set page its fragment manager restored.
        if (savedInstanceState != null) return
        val type = intent.getStringExtra("video_set_type") ?: ""
        // Only the exact string type_hash_tag selects the hash tag page; a missing or any other
        // type falls through to the music page.
        if ("type_hash_tag" == type) {
            // Missing ids become empty strings before they reach the fragment factories.
            val hashTagID = intent.getStringExtra("hash_tag_id") ?: ""
            loadRootFragment(R.id.fl_container, HashTagVideoSetFragment.newInstance(hashTagID))
        } else {
            val musicId = intent.getStringExtra("music_id") ?: ""
            loadRootFragment(R.id.fl_container, MusicVideoSetFragment.newInstance(musicId))
        }
    }
    override fun initViews() {
    }
    override fun initData() {
        navigate()
    }
    override fun initData2() {
    }

    companion object
}
