/*
 * Shows a music detail screen: it loads one Song by the id passed to newInstance, fills a
 * collapsing header and a two-page pager from it, and plays the song's first play URL. onCreate
 * reads the id, onCreateView attaches the presenter and onViewCreated wires the views and asks the
 * presenter for the song. The SongView callbacks (showSong, showLoading, dismissLoading, error)
 * then fill the header or switch the state layout. The playback methods share three fields: song,
 * the playing flag and a lazily built player. The click handler, the lifecycle methods and the
 * player listener all read or change the playing flag.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.commonview.richtext.RichTextView
import `in`.mivanix.shortvideo.commonui.commonview.richtext.callback.SpanUserClickListener
import `in`.mivanix.shortvideo.commonui.commonview.richtext.model.UserModel
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.text.setStatusBarColor
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.presenter.MusicSongPresenter
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.Song
import `in`.mivanix.shortvideo.ui.contract.SongView
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.view.VideoSetTabView
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.text.isNetworkConnected
import `in`.mivanix.shortvideo.web.upgrade.UpgradeLauncher

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_music_video_set.*
import org.jetbrains.anko.bundleOf

/**
 * The fragment is its own click listener, state-retry listener and SongView, and it passes itself
 * to both pages as their MusicSetListener.
 */
class MusicVideoSetFragment : LeakWatchBaseCommonFragment(), View.OnClickListener, StateEventListener, SongView, MusicSetPageFragment.MusicSetListener {

    companion object {
        /**
         * The id is stored under "music_id", the same key onCreate reads, so a fragment built
         * without this method gets an empty musicId.
         */
        fun newInstance(tagId: String): MusicVideoSetFragment {
            val bundle = bundleOf("music_id" to tagId)
            val fragment = MusicVideoSetFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds an empty string when the argument is missing, and is passed as it is to the presenter
     * and to both pages.
     */
    private lateinit var musicId: String
    private lateinit var playImage: ImageView
    /**
     * Records whether playback was requested. It is set true just before play and cleared by a
     * pause click, completion, cancel or error. onResume restarts playback only while it is true.
     */
    private var playing = false
    private var song: Song? = null
    /**
     * The player is built on the first startPlayback and nulled in onDestroyView, so a recreated
     * view builds a fresh one.
     */
    private var player: MediaPlayerController? = null
    private var musicType: Int = 0
    private var firstPage:MusicSetPageFragment?=null
    private var secondPage:MusicSetPageFragment?=null

    /**
     * The presenter is attached in onCreateView and detached in onDestroyView, so it is only
     * attached while a view exists.
     */
    private var presenter = MusicSongPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        musicId = arguments?.getString("music_id") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_music_video_set, container, false)
        // Attaching here, before onViewCreated runs loadSong, makes sure the presenter has a view
        // to report to.
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because it sets the lateinit playImage, which showSong uses as
        // soon as the presenter answers.
        initViews()
        setupLayout()
    }

    private fun initViews() {
        common_music_container.setStateEventListener(this)
        // Looked up through the activity's hierarchy, not the fragment's view, so the id must
        // exist somewhere in the host layout.
        playImage = _mActivity.findViewById(R.id.iv_music_record_play)
        playImage.setOnClickListener(this)
        rl_record_cover.setOnClickListener(this)
        tv_trans_toolbar_back_icon.setOnClickListener(this)
        btn_shoot.setOnClickListener(this)
        // A blurred placeholder fills the header until showSong loads the real cover into the same
        // view.
        ImageLoader.loadResourceBlurred(context, R.mipmap.mivanix_default_music_icon, iv_header_image, 25, 1)
    }

    private fun setupLayout() {
        presenter.loadSong(musicId, false)
        nestedscrollview.isFillViewport = true
        context?.let {
            include_video_title.setBackgroundColor(ContextCompat.getColor(it, R.color.mivanix_black_1f1c27))
        }

        // The offset is zero when the bar is expanded and goes negative as it collapses, hence the
        // abs. If totalScrollRange is 0, abs is also 0, so the first branch runs and the division
        // below never sees a zero range.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val totalScrollRange = appBarLayout.totalScrollRange
            val abs = Math.abs(i)
            if (abs <= 0.5 * totalScrollRange) {
                tv_toolbar_center_title.alpha = 0f
                include_music_video_head.alpha = 1f
                // During the first half of the collapse the title stays hidden, the header stays
                // opaque and the bar background is fully transparent.
                _mActivity?.findViewById<View>(R.id.include_video_title)?.background?.alpha = 0
            } else {
                // Example: range 400 and offset 300 give f = 100 / 200 = 0.5. The title alpha
                // becomes 0.5, the header alpha 0.5 and the background alpha 127.
                val f = (abs - 0.5f * totalScrollRange) / (0.5f * totalScrollRange)
                tv_toolbar_center_title.alpha = f
                include_music_video_head.alpha = 1 - f
                _mActivity?.findViewById<View>(R.id.include_video_title)?.background?.alpha = (255 * f).toInt()
            }
        })
    }

    private fun setupPager(musicType:Int) {
        // The pages are cached in fields for this adapter; each new adapter from a later showSong
        // builds fresh pages with the current musicType.
        firstPage = null
        secondPage = null
        // The pages are children of childFragmentManager. getItem hands back the cached page, so
        // repeated calls for a position reuse one instance. getCount is 2, so the else branch
        // never runs.
        view_pager.adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment? {
                return when (position) {
                    0 -> {
                        if (firstPage==null){
                            firstPage = MusicSetPageFragment.newInstance(musicId, musicType, 0, this@MusicVideoSetFragment)
                        }
                        firstPage
                    }
                    1 -> {
                        if (secondPage==null){
                            secondPage = MusicSetPageFragment.newInstance(musicId,musicType, 1, this@MusicVideoSetFragment)
                        }
                        secondPage
                    }
                    else -> null
                }
            }

            override fun getCount(): Int {
                return 2
            }
        }

        // Runs after the adapter is set, so the tab strip is bound to a pager that already has its
        // two pages.
        tab_layout.setupWithPager("type_music", view_pager)
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // The status bar colour is set again on every start, because the host activity may
            // have changed it while the fragment was stopped.
            it.setStatusBarColor(ContextCompat.getColor(requireContext(), R.color.transparent_20_black_color))
        }
        // Both title bars are pushed down by the status-bar height. A null activity gives a margin
        // of 0, and layout params of another type are left alone.
        val params = title_follow_layout?.layoutParams as? FrameLayout.LayoutParams
        if (params != null) {
            params.setMargins(0, activity?.let { it.getStatusBarHeight() } ?: 0, 0, 0)
        }

        val params2 = include_video_title.layoutParams as? RelativeLayout.LayoutParams
        if (params2 != null) {
            params2.setMargins(0, activity?.let { it.getStatusBarHeight() } ?: 0, 0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // onPause pauses the player but leaves playing true, so coming back from the background
        // restarts a song that was playing.
        if (song != null && playing) {
            startPlayback(song)
        }
        Analytics.getInstance().trackScreenFrom(activity, "u26", "u10")
    }

    override fun onPause() {
        super.onPause()
        try {
            // The player is paused only once it reports ready. Any exception is logged and not
            // rethrown, so pausing never breaks the lifecycle.
            player?.let { if (it.isReady) it.pause() }
        } catch (e: Exception) {
            Logger.logException(e)
        }
    }

    override fun onDestroyView() {
        try {
            // The player is stopped and released before super.onDestroyView. Nulling it makes a
            // later startPlayback build a new one.
            player?.cancel()
            player?.release()
            player = null
        } catch (e: Exception) {
            Logger.logException(e)
        }
        super.onDestroyView()
        presenter.detachView()
    }

    override fun onBackPressedSupport(): Boolean {
        // Back finishes the whole host activity and returns true to consume the event.
        finishHostActivity()
        return true
    }

    private fun finishHostActivity() {
        activity?.finish()
    }

     /**
      * A retry from a state view reloads with false as the second argument, like the first load
      * in setupLayout, so a failed load shows its state view.
      */
     override fun onEventListener(state: String?, view: View?) {
        presenter.loadSong(musicId, false)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_shoot -> {
                // The shoot button only logs and shows an upgrade dialog. Its positive button
                // opens the upgrade page and logs a second event.
                Analytics.getInstance().logEventWithParams("UpgradeFull_Alert", KeyValue("source", "music_set"))
                DialogUtils.showTitledDialogColored(
                        activity, R.string.mivanix_upgrade_now, R.string.mivanix_upgrade_content,
                        R.string.mivanix_cancel, R.string.mivanix_upgrade, DialogInterface.OnClickListener { _, _ ->
                    UpgradeLauncher.openUpgradePage(activity)
                    Analytics.getInstance().logEventWithParams("Click_Upgrade", KeyValue("source", "music_set"))
                })
            }

            // Every one of these ids toggles playback. Nothing happens before a song has loaded.
            R.id.iv_header_image, R.id.rl_record_cover, R.id.iv_music_record_play, R.id.include_video_title -> {
                val songEntity = song
                if (songEntity != null) {
                    val playUrlList = songEntity.playUrlList
                    // An empty URL list returns early. A null list falls through, and
                    // startPlayback then sets playing to false.
                    if (playUrlList != null && playUrlList.isEmpty()) {
                        return
                    }
                    if (playing) {
                        player?.pause()
                        playing = false
                        playImage.setImageResource(R.mipmap.record_play)
                    } else {
                        Analytics.getInstance().logEvent("u26_MusicPlay_Click")
                        startPlayback(songEntity)
                        // playing is checked again because startPlayback can leave it false. For
                        // example, with no network only a toast appears and no spinner is shown.
                        if (playing) {
                            showBuffering()
                        }
                    }
                }
            }

            R.id.tv_trans_toolbar_back_icon -> {
                finishHostActivity()
            }
        }
    }

    /**
     * If the player is already playing, the stop icon is shown; otherwise a spinner replaces the
     * play button until buffering or onReady calls showPlayingState.
     */
    private fun showBuffering() {
        if (player?.isPlaying == true) {
            showPlayingState()
        } else {
            music_loading_pb?.visibility = View.VISIBLE
            playImage.visibility = View.GONE
        }
    }

    private fun showPlayingState() {
        music_loading_pb?.visibility = View.GONE
        playImage.visibility = View.VISIBLE
        playImage.setImageResource(R.mipmap.record_stop)
    }

    private fun showPausedState() {
        music_loading_pb?.visibility = View.GONE
        playImage.visibility = View.VISIBLE
        playImage.setImageResource(R.mipmap.record_play)
    }

    /**
     * The network is checked before the song. Only the first URL is played. The listener is
     * created once with the player and reused for every later play.
     */
    private fun startPlayback(song: Song?) {
        if (context.isNetworkConnected()) {
            if (song == null) return
            val playUrlList = song.playUrlList
            if (playUrlList != null && playUrlList.isNotEmpty()) {
                val s1 = playUrlList[0]
                if (player == null) {
                    player = MediaPlayerController(object : MediaPlayerController.PlayerListener {
                        override fun onPlaybackCompleted() {
                            playing = false
                            showPausedState()
                        }

                        override fun onReady() {
                            showPlayingState()
                        }

                        override fun onCancel() {
                            playing = false
                            val toast = Toast.makeText(MivanixApplication.INSTANCE, R.string.mivanix_music_load_failed, Toast.LENGTH_SHORT)
                            toast.show()
                            showPausedState()
                        }

                        // Buffering updates change the UI only while playback is requested. At 100
                        // the stop icon shows; below it showBuffering picks the spinner unless the
                        // player already reports playing.
                        override fun onBufferingUpdate(percent: Int) {
                            if (playing) {
                                if (percent == 100) {
                                    showPlayingState()
                                } else {
                                    showBuffering()
                                }
                            }
                        }

                        override fun onError() {
                            playing = false
                            val toast = Toast.makeText(MivanixApplication.INSTANCE, R.string.mivanix_music_load_failed, Toast.LENGTH_SHORT)
                            toast.show()
                            showPausedState()
                        }

                    })
                }
                try {
                    // playing is set before play and checked after it, so a listener that clears
                    // the flag during play (for example onError) keeps the stop icon from being
                    // shown.
                    playing = true
                    player?.play(s1)
                    if (playing) {
                        playImage.setImageResource(R.mipmap.record_stop)
                    }
                } catch (e: IOException) {
                }

            } else {
                // A song whose URL list is null or empty cannot play, so the flag is cleared.
                playing = false
            }
        } else {
            val toast = Toast.makeText(MivanixApplication.INSTANCE, R.string.mivanix_net_unavailable_desc, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * userName is added as a UserModel with the same value for both fields, so the RichTextView
     * can make that name a coloured, clickable span inside the text.
     */
    private fun bindMusicInfo(string: String, userName: String) {
        val tvMusicInfo = include_music_video_head.findViewById<RichTextView>(R.id.tv_music_info)
        tvMusicInfo.setAtColor(ContextCompat.getColor(requireContext(), R.color.mivanix_yellow_ffdd00))
        tvMusicInfo.setSpanAtUserCallBackListener(object : SpanUserClickListener {
            override fun onUserClick(view: View, userModel: UserModel?) {
                // The click uses the owner of the song held at click time, not the clicked
                // UserModel, and does nothing when ownerId is null.
                var ownerId = song?.ownerId
                if (ownerId != null) {
                    Analytics.getInstance().logEvent("u26_UserClick_Click")
                    UserCenterActivity.launch(_mActivity, ownerId, "u26")
                }
            }
        })
        val userModels = ArrayList<UserModel>()
        userModels.add(UserModel(userName, userName))
        tvMusicInfo.setRichText(string, userModels, ArrayList())
    }

    /**
     * The play button stays hidden unless the status is exactly 1. A null or other status shows
     * the offline text, empties the toolbar title and leaves playback out of reach from the
     * header.
     */
    override fun showSong(song: Song?) {
        this.song = song
        playImage.visibility = View.GONE
        if (song != null) {
            // A null musicType is treated as 0, and the same value goes to the pager.
            musicType = song.musicType ?: 0

            // A new adapter is built on each showSong, so the pages always carry the latest
            // musicType.
            setupPager(musicType)

            val stringBuffer = StringBuffer()
            // A blank title becomes an empty string. The author is first checked for blankness and
            // then for null, so it is always non-null for trim and bindMusicInfo.
            val title = if (TextUtils2.isBlank(song.title)) "" else song.title
            val author = if (TextUtils2.isBlank(song.author)) "" else song.author ?: ""
            val status = song.status
            if (status == null || status != 1) {
                tv_toolbar_center_title.text = ""
                stringBuffer.append(getString(R.string.mivanix_music_has_offline))
            } else {
                playImage.visibility = View.VISIBLE
                if (song.musicType == 20) {//如果是原创音乐，tv_toolbar_center_title直接显示作者
                    tv_toolbar_center_title.text = author
                    stringBuffer.append(getString(R.string.mivanix_music_original_song, author))
                    Analytics.getInstance().logEventWithParams("u26", KeyValue("sound_type", "users"), KeyValue("sound_id", this.song?.id ?: ""))
                } else {
                    tv_toolbar_center_title.text = title
                    stringBuffer.append(getString(R.string.mivanix_music_head_info_title, title?.trim(), author.trim()))
                    Analytics.getInstance().logEventWithParams("u26", KeyValue("sound_type", "official"), KeyValue("sound_id", this.song?.id ?: ""))
                }
            }
            val info = stringBuffer.toString()
            bindMusicInfo(info, author)

            // A null count becomes 0, which still shows the text; only a negative count leaves the
            // view unchanged.
            val videoCount = song.videoCount ?: 0L
            if (videoCount >= 0) {
                tv_user_people_number.text = getString(R.string.mivanix_music_use_people_number, TextUtils2.formatCount(videoCount))
            }
            // The cover loads only while the fragment has a context. A null coverUrl becomes an
            // empty string, and the default icon covers it.
            context?.let {
                val coverUrl = song.coverUrl ?: ""
                ImageLoader.loadRounded(it, coverUrl, iv_music_record_cover, R.mipmap.mivanix_default_music_icon, R.mipmap.mivanix_default_music_icon, 6)
                ImageLoader.loadBlurred(it, coverUrl, iv_header_image, 0, R.mipmap.mivanix_default_music_icon, 25, 1)
            }
        } else {
            // With no song the pager is still built, using type 0, so the pages can load.
            setupPager(0)
        }
    }

    private fun showEmptyState(){
        // The EmptyState tag is registered first, and then the layout switches to it by name.
        common_music_container.switchToTag(EmptyState())
        common_music_container.switchState("EmptyState")
    }

    override fun showLoading() {
        common_music_container.switchToTag(LoadingState())
        common_music_container.switchState("LoadingState")
    }

    override fun dismissLoading() {
        // CORE_STATE brings back the normal content and hides any loading, empty or error view.
        common_music_container.switchState(StateLayout.CORE_STATE)
    }

    /**
     * A network-unavailable code switches to NetErrorState without registering it here. A
     * null-data code shows the empty state. Every other ApiException, and every other Throwable,
     * shows ExceptionState.
     */
    override fun error(e: Throwable) {
        if (e is ApiException) {
            val code = e.code
            if (code == ApiExceptionType.NETWORK_UNAVAILABLE.code) { common_music_container.switchState("NetErrorState") }
            else if(code==ApiExceptionType.DATA_IS_NULL.code){
                showEmptyState()
            }else {
                common_music_container.switchToTag(ExceptionState())
                common_music_container.switchState("ExceptionState")
            }
        } else {
            common_music_container.switchToTag(ExceptionState())
            common_music_container.switchState("ExceptionState")
        }
    }

    override fun onItemClick() {
        // A click in a page pauses the player through onPause but leaves playing true, so the next
        // onResume restarts playback.
        onPause()
    }

}
