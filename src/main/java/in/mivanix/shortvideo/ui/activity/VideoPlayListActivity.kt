/*
 * Opens a full-screen video player that hosts one VideoContainerFragment, and offers static
 * launchers that pack the playback context into intent extras. The list launchers store the video
 * list in VideoListCache under a millisecond timestamp key and send only that key as
 * trans_videos_key, so the list itself never travels in the intent. On create, setupFragment picks
 * how the fragment is built: a scheme video id builds it for that one video, otherwise the whole
 * extras bundle goes to the fragment factory.
 */
package `in`.mivanix.shortvideo.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.e.VideoListCache
import `in`.mivanix.shortvideo.commonui.activity.BaseActivity
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.setTransparentSystemBars
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.ui.fragment.VideoCollectionFragment
import `in`.mivanix.shortvideo.ui.fragment.VideoContainerFragment
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.FileUtils
import `in`.mivanix.shortvideo.util.StorageHelper
import org.jetbrains.anko.bundleOf

class VideoPlayListActivity : BaseActivity() {

    /**
     * Set in setupFragment and again in showFragment; stays null when the activity starts without
     * an intent or extras.
     */
    private var videoContainer: VideoContainerFragment? = null
    private var statusBarHeight = 0
    private var paused = false

    override fun onPause() {
        super.onPause()
        paused = true
        // Each time the player leaves the foreground, the app's DCIM directory from StorageHelper
        // is passed to FileUtils.scanDirectory.
        FileUtils.scanDirectory(this, StorageHelper.getDcimMivanixDir())
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun getLayoutId() = R.layout.activity_common

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentSystemBars(this)
        setupFragment()
    }

    private fun setupFragment() {
        // With no intent or no extras, nothing is loaded into fl_container.
        intent?.apply {
            extras?.apply {
                val schemeId = getString("scheme_video_id")
                // A non-empty scheme_video_id, as startWithSchemeVideoId writes it, takes priority
                // over any cached list; otherwise the extras Bundle itself (this inside
                // extras.apply) is passed on, with its position, cache key and filter ids.
                videoContainer = if (TextUtils2.isNotEmpty(schemeId)) VideoContainerFragment.newInstanceForVideo(schemeId, VideoSourceType.SOURCE_SCHEME)
                else VideoContainerFragment.newInstanceFromArguments(this)
                showFragment(videoContainer!!)
            }
        }
    }

    override fun initViews() {
        statusBarHeight = ContextUtils.getScreenHeight(this)
    }

    override fun initData() {
    }

    override fun initData2() {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Keeps the field in step with the fragment that is actually loaded into fl_container of
     * activity_common.
     */
    private fun showFragment(fm: VideoContainerFragment) {
        videoContainer = fm
        loadRootFragment(R.id.fl_container, videoContainer!!)
    }

    companion object {

        // The video list is handed over through the cache under a timestamp key
        fun startFromActivity(activity: Activity?, sourceType: VideoSourceType?, videos: List<Video>, listStartPosition: Int, followId: String?) {
            // A null activity makes the call do nothing, so no list is cached and no key is
            // created.
            activity?.apply {
                val key = "${System.currentTimeMillis()}"

                VideoListCache.instance.put(key, videos)
                // A null sourceType falls back to SOURCE_FEED, while a null followId is stored as
                // it is.
                val bundle = bundleOf(
                        "video_source" to (sourceType ?: VideoSourceType.SOURCE_FEED),
                        "video_list_start_position" to listStartPosition,
                        "trans_videos_key" to key,
                        "followId" to followId)
                val intent = Intent(activity, VideoPlayListActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        /**
         * This is the same cache hand-off as startFromActivity, but followId is always the
         * signed-in user's id from AccountSession. The player is started for a result, so
         * requestCode comes back to the fragment along with it.
         */
        fun startForResultFromFragment(fragment: VideoCollectionFragment?, sourceType: VideoSourceType?, videos: List<Video>, listStartPosition: Int, requestCode: Int) {
            fragment?.apply {
                val key = "${System.currentTimeMillis()}"

                VideoListCache.instance.put(key, videos)
                val bundle = bundleOf(
                        "video_source" to (sourceType ?: VideoSourceType.SOURCE_FEED),
                        "video_list_start_position" to listStartPosition,
                        "trans_videos_key" to key,
                        "followId" to AccountSession.getInstance().userId)
                val intent = Intent(context, VideoPlayListActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, requestCode)
            }
        }

        /**
         * Starts the player for a single video by id with no cached list, also carrying the
         * open_comment and from-main-page flags.
         */
        fun startWithSchemeVideoId(activity: Activity?, schemeVideoId: String? = "", sourceType: VideoSourceType = VideoSourceType.SOURCE_FEED, openComment: Boolean = false, fromMainPage: Boolean? = false) {
            activity?.apply {
                val bundle = bundleOf(
                        "video_source" to sourceType,
                        "scheme_video_id" to schemeVideoId,
                        "open_comment" to openComment,
                        IntentConstants.INTENT_FROM_MAIN_PAGE to fromMainPage
                )
                val intent = Intent(activity, VideoPlayListActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        /**
         * This cache-backed launcher also carries hash tag, music and comment options. The
         * nullable position and musicType values go into the bundle as they are.
         */
        fun startWithFilters(activity: Activity?,
                             sourceType: VideoSourceType,
                             videos: List<Video>? = null,
                             listStartPosition: Int? = 0,
                             followId: String? = "",
                             hashId: String? = "",
                             musicId: String? = "",
                             musicType: Int? = 0,
                             openComment: Boolean = false,
                             fromMainPage: Boolean? = false) {
            activity?.apply {
                val key = "${System.currentTimeMillis()}"
                // The put happens even when videos is null, so trans_videos_key is always present
                // in the extras.
                VideoListCache.instance.put(key, videos)
                val bundle = bundleOf(
                        "video_source" to sourceType,
                        "trans_videos_key" to key,
                        "video_list_start_position" to listStartPosition,
                        "followId" to followId,
                        "hashId" to hashId,
                        "musicId" to musicId,
                        "musicType" to musicType,
                        "open_comment" to openComment,
                        IntentConstants.INTENT_FROM_MAIN_PAGE to fromMainPage)
                val intent = Intent(activity, VideoPlayListActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

    }

}
