/*
 * Shows a hashtag's video set screen, with a header holding the name, count and description, a
 * two-tab pager of HashSetPageFragment pages, a trending entry bar, and a shoot button that opens
 * an upgrade prompt. The tag id comes from the "hash_tag_id" argument that newInstance sets, and
 * onCreate reads it before any view exists. onCreateView attaches the presenter, and onViewCreated
 * wires the clicks and the pager and starts the first load. Results come back through the
 * TrendHashTagView overrides, which fill the header, show or hide the trending bar, or switch the
 * StateLayout to loading, empty, network-error or exception states. onDestroyView detaches the
 * presenter and drops the cached pages.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.HashTagOutput
import `in`.mivanix.shortvideo.network.response.bean.TrendResultBean
import `in`.mivanix.shortvideo.presenter.HashTagPresenter
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.text.setStatusBarColor
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.ui.contract.TrendHashTagView
import `in`.mivanix.shortvideo.ui.view.VideoSetTabView
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.web.upgrade.UpgradeLauncher
import org.jetbrains.anko.bundleOf

class HashTagVideoSetFragment : LeakWatchBaseCommonFragment(), View.OnClickListener,
    StateEventListener, TrendHashTagView {
    /**
     * Set once in onCreate. A missing argument gives an empty string, so later loads and pages get
     * "" instead of hitting an uninitialised lateinit.
     */
    private lateinit var tagId: String

    /**
     * Cached pages that the pager adapter's getItem hands out. They are cleared in onDestroyView
     * so a rebuilt view creates fresh instances.
     */
    private var firstPage: HashSetPageFragment? = null
    private var secondPage: HashSetPageFragment? = null
    /**
     * Last trend result. It stays null until showTrendResult runs, and until then a tap on the
     * trending bar only logs the click.
     */
    private var trendResult: TrendResultBean? = null
    private val presenter = HashTagPresenter()
    /**
     * The formatted title set by showHashTags. It stays "" until then, and onResume logs whatever
     * value it holds at that moment as hashtag_id.
     */
    private var hashTagName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one newInstance writes.
        tagId = arguments?.getString("hash_tag_id") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_hash_tag_video, container, false)
        // Attached before onViewCreated starts the first load, and paired with detachView in
        // onDestroyView.
        presenter.attachView(this)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs first, so the StateLayout listener and the click handlers are in place
        // before loading switches any state.
        initViews()
        loadHashTag()
    }

    private fun initViews() {
        // The trending bar, back icon and shoot button all route to onClick.
        requireView().findViewById<View>(R.id.trending_bar).setOnClickListener(this)
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container).setStateEventListener(
            this
        )
        requireView().findViewById<ImageView>(R.id.tv_trans_toolbar_back_icon)
            .setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btn_shoot).setOnClickListener(this)
        val iv_header_image =
            requireView().findViewById<ImageView>(R.id.iv_header_image)
        // The context is null only when the fragment is detached, and then the header keeps the
        // image from its layout.
        context?.let {
            ImageLoader.loadResourceBlurred(
                it, R.mipmap.header_default_image_banner, iv_header_image, 25, 1
            )
        }
    }

    private fun loadHashTag() {
        // Not quiet, like the retry in onEventListener, so a failed load shows its state view.
        presenter.loadHashTags(tagId, false)
        // The scroll content is stretched to the viewport height, so the pager area fills the
        // screen even when a page has little content.
        requireView().findViewById<NestedScrollView>(R.id.nestedscrollview)
            .setFillViewport(true)
        context?.let {
            // The title bar starts with a solid background, and bindAppBarListener later sets that
            // drawable's alpha between 0 and 255.
            requireView().findViewById<View>(R.id.include_video_title)
                .setBackgroundColor(ContextCompat.getColor(it, R.color.mivanix_black_1f1c27))
        }
        setupPager()
    }

    private fun setupPager() {
        // childFragmentManager makes the pages children of this fragment, so they live and die
        // with it.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            object : FragmentStatePagerAdapter(
                childFragmentManager
            ) {
                // Each page is built once per view and then returned again on later calls.
                // getCount of 2 keeps positions other than 0 and 1, which would yield null,
                // from being asked.
                override fun getItem(position: Int): Fragment? {
                    // This stays null for any position other than 0 and 1.
                    var fragment: Fragment? = null
                    when (position) {
                        0 -> {
                            if (firstPage == null) {
                                firstPage = HashSetPageFragment.newInstance(tagId, 0)
                            }
                            fragment = firstPage
                        }
                        1 -> {
                            if (secondPage == null) {
                                secondPage = HashSetPageFragment.newInstance(tagId, 1)
                            }
                            fragment = secondPage
                        }
                    }
                    return fragment
                }

                override fun getCount(): Int {
                    return 2
                }

            }

        // The tab view is bound to the same pager under the "type_hash_tag" key.
        requireView().findViewById<VideoSetTabView>(R.id.tab_layout).setupWithPager(
            "type_hash_tag",
            requireView().findViewById(R.id.view_pager)
        )
    }

    /**
     * This runs on every start, so the status-bar colour is applied again after the user returns
     * from another screen.
     */
    override fun onStart() {
        super.onStart()
        context?.let {
            activity?.setStatusBarColor(
                ContextCompat.getColor(
                    it, R.color.transparent_20_black_color
                )
            )
        }
        requireView().findViewById<Toolbar>(R.id.title_follow_layout)?.let {
            // The safe cast gives null for any other params type, and the margins are then left
            // unchanged.
            val params = it.layoutParams as? FrameLayout.LayoutParams
            params?.setMargins(0, activity?.getStatusBarHeight() ?: 0, 0, 0)
        }
        requireView().findViewById<View>(R.id.include_video_title)
            .let {
                val params = it.layoutParams as? RelativeLayout.LayoutParams
                params?.setMargins(0, activity?.getStatusBarHeight() ?: 0, 0, 0)
            }
    }

    /**
     * Nulling the pages makes getItem build new fragments for the next view instead of reusing
     * ones tied to the old adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        firstPage = null
        secondPage = null
    }

    /**
     * Trends reload on each resume, so the trending bar follows the latest result.
     */
    override fun onResume() {
        super.onResume()
        presenter.loadTrends()
        Analytics.getInstance()
            .trackScreenFrom(activity, "u25", "u10")
        Analytics.getInstance().logEventWithParams(
            "u25",
            KeyValue("hashtag_id", hashTagName)
        )
    }

    /**
     * Back is always consumed: the whole activity finishes instead of popping the fragment.
     */
    override fun onBackPressedSupport(): Boolean {
        finishActivity()
        return true
    }

    private fun finishActivity() {
        activity?.finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_trans_toolbar_back_icon -> finishActivity()
            // The shoot button does not record anything here. It logs the click and then shows the
            // upgrade dialog.
            R.id.btn_shoot -> {
                Analytics.getInstance()
                    .logEvent("u25_SHTButton_Click")
                showUpgradeDialog()
            }
            R.id.trending_bar -> {
                openTrending()
            }
        }
    }

    private fun openTrending() {
        // Without a stored trend result nothing opens, but the click is still logged.
        trendResult?.let { UrlRouter.openUrl(context, it.scheme) }
        Analytics.getInstance()
            .logEvent("u25_TopEntrance_Click")
    }

    /**
     * The alert event is logged whenever the dialog is shown. Click_Upgrade is logged only from
     * the passed listener, after the upgrade page is opened.
     */
    private fun showUpgradeDialog() {
        Analytics.getInstance().logEventWithParams(
            "UpgradeFull_Alert",
            KeyValue("source", "hashtag_set")
        )
        DialogUtils.showTitledDialogColored(
            activity,
            R.string.mivanix_upgrade_now,
            R.string.mivanix_upgrade_content,
            R.string.mivanix_cancel,
            R.string.mivanix_upgrade,
            DialogInterface.OnClickListener { _, _ ->
                UpgradeLauncher.openUpgradePage(activity)
                Analytics.getInstance().logEventWithParams(
                    "Click_Upgrade",
                    KeyValue("source", "hashtag_set")
                )
            })
    }

    /**
     * The banned view hides the header image and head block and shows the ban text. showHashTags
     * returns before it binds the app bar listener, so no fading happens.
     */
    private fun showBannedState() {
        view?.findViewById<ImageView>(R.id.iv_header_image)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.rl_video_head)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.tv_hash_tag_baned)?.visibility = View.VISIBLE
    }

    // Fades the toolbar title in and the header out once the app bar is scrolled past half its range
    private fun bindAppBarListener() {
        requireView().findViewById<AppBarLayout>(R.id.app_bar)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // Example with totalScrollRange 400: the bound is 200. An offset of 100 keeps
                    // the title at 0, the head at 1 and the background at 0. An offset of 300
                    // gives t = 0.5, so the title and head are both 0.5 and the background is 127.
                    // An offset of 400 gives a background of 255.
                    val totalScrollRange = appBarLayout.totalScrollRange
                    val offset = Math.abs(verticalOffset)
                    val boundPixels = totalScrollRange.times(0.5f)
                    if (offset <= boundPixels) {
                        requireView().findViewById<TextView>(R.id.tv_toolbar_center_title).alpha =
                            0f
                        requireView().findViewById<View>(R.id.include_hash_video_head).alpha =
                            1f
                        activity?.findViewById<View>(R.id.include_video_title)?.background?.alpha =
                            0
                    } else if (totalScrollRange > 0) {
                        val transparencyOffset = (offset - boundPixels) / boundPixels
                        requireView().findViewById<TextView>(R.id.tv_toolbar_center_title).alpha =
                            transparencyOffset
                        requireView().findViewById<View>(R.id.include_hash_video_head).alpha =
                            1 - transparencyOffset
                        activity?.findViewById<View>(R.id.include_video_title)?.background?.alpha =
                            (transparencyOffset.times(255)).toInt()
                    }
                }
            })
    }

    /**
     * Only the first item is used. A null or empty list leaves the screen as it is.
     */
    override fun showHashTags(hashTagOutputs: List<HashTagOutput>?) {
        if (hashTagOutputs.isNullOrEmpty()) {
            return
        }
        val hashTagOutput = hashTagOutputs[0]
        // status 1 marks a banned hashtag
        if (hashTagOutput.status == 1) {
            showBannedState()
            return
        }
        bindAppBarListener()
        view?.findViewById<ImageView>(R.id.iv_header_image)?.visibility = View.VISIBLE
        hashTagName = if (!hashTagOutput.tagName.isNullOrEmpty()) {
            // The name is wrapped in the mivanix_topic format. An empty or null name gives an empty
            // title and an empty analytics value.
            getString(R.string.mivanix_topic, hashTagOutput.tagName)
        } else {
            ""
        }
        requireView().findViewById<TextView>(R.id.tv_hash_tag).text = hashTagName
        requireView().findViewById<TextView>(R.id.tv_toolbar_center_title).text = hashTagName
        // A null count is shown as 0, and a negative count leaves the earlier text in place.
        val videoCount = hashTagOutput.videoCount ?: 0L
        if (videoCount >= 0) {
            requireView().findViewById<TextView>(R.id.tv_user_people_number).text =
                getString(
                    R.string.mivanix_use_people_number,
                    TextUtils2.formatCount(videoCount)
                )
        }
        requireView().findViewById<TextView>(R.id.tv_hash_tag_describe).apply {
            // The description is hidden when it is null or empty.
            visibility =
                if (hashTagOutput?.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = hashTagOutput.description
        }
    }

    /**
     * The result is stored even when its status hides the bar. A status of null or false clears
     * the title and hides the bar.
     */
    override fun showTrendResult(result: TrendResultBean) {
        trendResult = result
        if (result.status == true) {
            requireView().findViewById<View>(R.id.trending_bar).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.trending_bar_title).text = result.title
            Analytics.getInstance().logEvent("u25_TopEntrance_Show")
        } else {
            requireView().findViewById<TextView>(R.id.trending_bar_title).text = ""
            requireView().findViewById<View>(R.id.trending_bar).visibility = View.GONE
        }
    }

    /**
     * The two calls run in order: a fresh EmptyState goes to switchToTag, then switchState picks
     * it by the name "EmptyState".
     */
    private fun showEmptyState() {
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
            .switchToTag(EmptyState())
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container).switchState(
            "EmptyState"
        )
    }

    override fun showLoading() {
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
            .switchToTag(LoadingState())
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container).switchState(
            "LoadingState"
        )
    }

    override fun dismissLoading() {
        // StateLayout.CORE_STATE brings back the normal content after loading.
        requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
            .switchState(StateLayout.CORE_STATE)
    }

    override fun error(e: Throwable) {
        if (e is ApiException) {
            when (e.code) {
                // The network error switches by name only, with no switchToTag call first, unlike
                // the other branches.
                ApiExceptionType.NETWORK_UNAVAILABLE.code -> requireView().findViewById<StateLayout>(
                    R.id.common_hash_tag_container
                ).switchState("NetErrorState")
                // A DATA_IS_NULL code is shown as the empty state, not as an error.
                ApiExceptionType.DATA_IS_NULL.code -> {
                    showEmptyState()
                }
                else -> {
                    requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
                        .switchToTag(ExceptionState())
                    requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
                        .switchState(
                            "ExceptionState"
                        )
                }
            }
        } else {
            requireView().findViewById<StateLayout>(R.id.common_hash_tag_container)
                .switchToTag(ExceptionState())
            requireView().findViewById<StateLayout>(R.id.common_hash_tag_container).switchState(
                "ExceptionState"
            )
        }
    }

    /**
     * A retry from any state view ignores the state and the view, and reloads the same tag with
     * the same flag as the first load.
     */
    override fun onEventListener(state: String?, view: View?) {
        presenter.loadHashTags(tagId, false)
    }

    companion object {

        /**
         * This is the only shown way to set hash_tag_id. A fragment built another way reads "" in
         * onCreate.
         */
        fun newInstance(tagId: String): HashTagVideoSetFragment {
            val args = bundleOf(
                "hash_tag_id" to tagId
            )
            val fragment = HashTagVideoSetFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
