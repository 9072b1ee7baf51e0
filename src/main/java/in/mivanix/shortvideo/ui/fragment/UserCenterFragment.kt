/*
 * Shows one user's profile page: a collapsing header with avatar, gender, nick, bio and counts,
 * plus a pager of video collections. Arguments read in onCreate decide whose profile it is. A page
 * opened from the main page falls back to the logged-in id. onResume and later visibility ask
 * FollowPresenter2 for the profile, and its UserProfileView callbacks either fill the header or
 * switch the state layout to an error or empty view. Follow and unfollow requests go through the
 * same presenter, and each success is posted on EventBus so every registered instance can refresh
 * its buttons. Whether the page is the viewer's own (isMine) decides tab count, video sources,
 * visible buttons and analytics page names.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.statemanager.b.StateEventListener
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.commonui.statemanager.c.LoadingState
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.ProfileBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.RelationListType
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.FollowPresenter2
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.ui.activity.RelationActivity
import `in`.mivanix.shortvideo.ui.activity.SettingActivity
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.contract.UserProfileView
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.ui.view.UserCenterTabLayout
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.user.ui.UserProfileActivity
import `in`.mivanix.shortvideo.util.DeviceUtils
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ToastHelper
import `in`.mivanix.shortvideo.util.ViewMeasureHelper
import kotlinx.android.synthetic.main.fragment_user_center.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.onPageChangeListener
import org.litepal.crud.DataSupport

/**
 * Subclasses can reach profileBean, initProfileViews and showEmptyState, which are protected.
 */
open class UserCenterFragment : LeakWatchBaseCommonFragment(), StateEventListener, UserProfileView {

    /**
     * Used as the analytics channel in handleResume; a blank value falls back to "u9" there.
     */
    private var fromPage: String? = ""
    /**
     * Tab code applied once by openTabIfNeeded: "u14" selects likes, "u15" selects downloads.
     */
    private var openTab: String? = ""
    /**
     * Id of the profile shown. It is passed to the presenter, the tab fragments and the relation
     * screens, and matched against EventBus events.
     */
    private var followId: String = ""
    /**
     * Nullable, so every read compares it with == true; a null value behaves as false.
     */
    private var isFromMainPage: Boolean? = false
    /**
     * Lets openTabIfNeeded run only after the first successful profile load, or the first one
     * after setTabNeedSwitch.
     */
    private var isFirstTimeLoadProfile = true
    /**
     * Keeps the pager to a single page-change listener when initVideoViewPager runs again.
     * onDestroyView resets it because the recreated pager has no listener.
     */
    private var isPageListenerAdded = false
    private var isMine: Boolean = false
    /**
     * Attached in onCreateView and detached in onDestroyView; results come back through the
     * UserProfileView overrides.
     */
    private val presenter = FollowPresenter2()

    /**
     * Manager that owns the pager's child fragments. A host may set it before the view is built;
     * otherwise initVideoViewPager falls back to this fragment's fragmentManager.
     */
    var activityFragmentManager: FragmentManager? = null

    /**
     * Filled only when the adapter's getItem creates the page, so each stays null until then.
     * Refresh calls therefore go through ?. and do nothing earlier.
     */
    private var videosFragment: VideoCollectionFragment? = null
    private var likesFragment: VideoCollectionFragment? = null
    private var downloadsFragment: VideoCollectionFragment? = null

    /**
     * Own profile: followId is the logged-in id. From the main page that id may still be blank
     * (no account yet); elsewhere it must be non-blank.
     */
    private fun isMine(): Boolean {
        val selfId = AccountSession.getInstance().userId
        // From the main page with no account, both ids are "" and the result is true. Elsewhere
        // two blank ids give false.
        return selfId == followId && (isFromMainPage == true || TextUtils2.isNotBlank(selfId))
    }

    private var userCenterListener: UserCenterListener? = null

    /**
     * Switches the page to another user; a null or empty id is ignored. It touches app_bar, so it
     * needs the view to exist.
     */
    fun resetUserCenterFollowId(followId: String?) {
        if (followId != null && followId.isNotEmpty()) {
            this.followId = followId
            // scroll the collapsed header back to its expanded position
            val behavior = (app_bar.layoutParams as CoordinatorLayout.LayoutParams).behavior
            if (behavior is AppBarLayout.Behavior) {
                if (behavior.topAndBottomOffset != 0) {
                    behavior.topAndBottomOffset = 0
                }
            }
            // The profile is reloaded and the adapter rebuilt, so every tab fragment is created
            // again with the new id.
            getUserProfile()
            initVideoViewPager()
        }
    }

    fun addUserCenterListener(listener: UserCenterListener) {
        this.userCenterListener = listener
    }

    protected var profileBean: ProfileBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Under a RouterActivity that has a next url, the main-page flag is read as a string and
        // parsed with toBoolean. Only "true", in any case, gives true.
        if (activity is RouterActivity && (activity as RouterActivity).isLoginRequired) {
            // The as? cast gives "" when the argument is missing or is not a String.
            this.followId = arguments?.get(EXTRA_FOLLOW_ID) as? String ?: ""
            this.isFromMainPage = arguments?.getString(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false
            this.fromPage = arguments?.getString(EXTRA_FROM_PAGE) ?: ""
        } else {
            this.followId = arguments?.get(EXTRA_FOLLOW_ID) as? String ?: ""
            // getBoolean returns false when the key is absent, for example in instances built by
            // newInstanceWithTab.
            this.isFromMainPage = arguments?.getBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE) ?: false
            this.fromPage = arguments?.getString(EXTRA_FROM_PAGE) ?: ""
        }
        // openTab is overwritten only when the argument is present.
        arguments?.getString(EXTRA_OPEN_TAB)?.let { this.openTab = it }

        // Must follow the argument reads, since it checks the just-read flag and id.
        setDefaultFollowID()
    }

    private fun setDefaultFollowID() {
        // Only a main-page instance with no id takes the account id. onResume calls this again, so
        // an id that appears after a later login is picked up.
        if (isFromMainPage == true && followId.isNullOrEmpty()) {
            this.followId = AccountSession.getInstance().userId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_center, container, false)
        // Attached before any load request; the first request is made in onResume, which runs
        // after view creation.
        presenter.attachView(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with the view and unregistered in onDestroyView, since the handler updates views.
        EventBus.getDefault().register(this)
        initView()
        bindClick()
        // Header, tabs and content stay invisible until showAllViews runs after the first
        // successful profile load.
        hideAllViews()
    }

    private fun initView() {
        // On the main page the back icon is INVISIBLE rather than GONE, so it keeps its space; the
        // placeholder view is shown instead.
        tv_trans_toolbar_back_icon.visibility = if (isFromMainPage == true) View.INVISIBLE else View.VISIBLE
        view_place_holder?.visibility = if (isFromMainPage == true) View.VISIBLE else View.GONE
        // Evaluated once at view creation; a later change of followId does not update it here.
        settings.visibility = if (isMine()) View.VISIBLE else View.GONE
        state_layout_profile.setStateEventListener(this)
        nestedscrollview.setFillViewport(true)
        app_bar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val totalScrollRange = appBarLayout?.totalScrollRange!!
                val currentScrollRange = kotlin.math.abs(verticalOffset)
                // Own profile only: the title relation button stays gone. Toolbar and title block
                // appear once the scroll reaches the toolbar's own height.
                if (isMine()) {
                    title_relation_button.visibility = View.GONE
                    if (currentScrollRange >= transparent_toolbar.height) {
                        transparent_toolbar.visibility = View.VISIBLE
                        title_follow_layout.visibility = View.VISIBLE
                    } else {
                        transparent_toolbar.visibility = View.GONE
                        title_follow_layout.visibility = View.GONE
                    }
                }


                // Title and title button stay hidden until the header is more than half collapsed.
                // Past that point alpha = (offset - range / 2) / (range / 2). With range 400 and
                // offset 201 that gives about 0, and at 400 it gives 1. The avatar head fades the
                // opposite way.
                if (currentScrollRange <= (totalScrollRange * 0.5)) {
                    tv_toolbar_center_title.alpha = 0F
                    title_relation_button.alpha = 0F
                    title_relation_button.isClickable = false
                    user_profile_head.alpha = 1F
                } else {
                    val alpha = (currentScrollRange - totalScrollRange * 0.5f) / (totalScrollRange * 0.5f)
                    tv_toolbar_center_title.alpha = alpha
                    title_relation_button.alpha = alpha
                    title_relation_button.isClickable = true
                    user_profile_head.alpha = 1 - alpha
                }
            }
        })

        initVideoViewPager()
    }

    /**
     * Builds a new adapter on every call. The pager is skipped entirely when no fragment manager
     * is available.
     */
    private fun initVideoViewPager() {
        if (activityFragmentManager == null) {
            activityFragmentManager = fragmentManager
        }
        if (activityFragmentManager == null) {
            return
        }
        if (isMine()) {
            // Only ever switches the tab layout to the own-profile mode; it is not switched back
            // here.
            tab_layout.setMine(true)
        }
        // With at most three pages and a limit of two on each side, every page stays alive once
        // created.
        view_pager.offscreenPageLimit = 2
        view_pager.adapter = object : FragmentStatePagerAdapter(activityFragmentManager) {
            override fun getItem(position: Int): Fragment {
                var fragment: Fragment? = null
                when (position) {
                    0 -> {
                        // The source type is chosen when the page is created: own posts or likes
                        // for the viewer, user-center sources for others.
                        videosFragment = VideoCollectionFragment.newInstance(if (isMine()) VideoSourceType.SOURCE_POSTS else VideoSourceType.SOURCE_USER_CENTER_VIDEO, followId)
                        videosFragment?.addListener(onVideoSelectListener)
                        fragment = videosFragment
                    }
                    1 -> {
                        likesFragment = VideoCollectionFragment.newInstance(if (isMine()) VideoSourceType.SOURCE_LIKES else VideoSourceType.SOURCE_USER_CENTER_LIKES, followId)
                        likesFragment?.addListener(onVideoSelectListener)
                        fragment = likesFragment
                    }
                    2 -> {
                        downloadsFragment = VideoCollectionFragment.newInstance(VideoSourceType.SOURCE_DOWNLOAD, followId)
                        downloadsFragment?.addListener(onVideoSelectListener)
                        fragment = downloadsFragment
                    }
                }
                return fragment!!
            }

            override fun getCount(): Int {
                // The downloads tab exists only on the viewer's own profile.
                return if (isMine()) 3 else 2
            }
        }
        if (!isPageListenerAdded) {
        isPageListenerAdded = true
        view_pager.onPageChangeListener {
            // Own-profile tabs refresh when selected, and events use "u28" for own and "u27" for
            // others. Page 2 exists only on the own profile, so its event is fixed to "u28".
            onPageSelected { position ->
                when (position) {
                    0 -> {
                        if (isMine()) videosFragment?.refresh()
                        Analytics.getInstance().logEvent(if (isMine()) "u28_videos" else "u27_videos")
                    }
                    1 -> {
                        if (isMine()) likesFragment?.refresh()
                        Analytics.getInstance().logEvent(if (isMine()) "u28_likes" else "u27_likes")
                    }
                    2 -> {
                        if (isMine()) {
                            downloadsFragment?.refresh()
                            updateDownloadsTabTitle()
                        }
                        Analytics.getInstance().logEvent("u28_downloads")
                    }
                }
            }
        }
        }
        tab_layout.bindPager(view_pager)
    }

    private fun updateDownloadsTabTitle() {
        // The count is the number of Video rows stored locally through LitePal's DataSupport.
        tab_layout.setDownloadsNo(DataSupport.count(Video::class.java))
        tab_layout.refreshTitles()
    }

    private fun bindClick() {
        settings.onClick {
            SettingActivity.start(_mActivity, "u28")
        }
        tv_trans_toolbar_back_icon.onClick {
            // A host listener takes priority; otherwise the hosting activity is finished.
            if (userCenterListener != null) {
                userCenterListener?.onBack()
            } else if (_mActivity != null) {
                _mActivity!!.finish()
            }
        }
        img_avatar.onClick {
            // Own avatar opens the profile editor. For others a full-screen preview opens, but
            // only once the profile has loaded.
            if (isMine()) {
                UserProfileActivity.start(_mActivity, "u28")
            } else if (profileBean != null) {
                if (profileBean?.avatar == null) {
                    // With no avatar url, AvatarHelper is given "" for the preview.
                    AvatarHelper.showAvatar(requireContext(), "", avatar_full_screen_preview)
                } else {

                    ImageLoader.loadWithPlaceholder(requireContext(), profileBean?.avatar ?: "", avatar_full_screen_preview, R.mipmap.mivanix_user_avatar_placehold)
                }
                avatar_full_screen_preview.visibility = View.VISIBLE
            }
        }
        // The preview closes on tap, and also on back through onBackPressedSupport.
        avatar_full_screen_preview.onClick {
            avatar_full_screen_preview.visibility = View.GONE
        }
        like_no_layout.onClick {
            Analytics.getInstance().logEvent("u27_Likes_Click")
            // Fills the format string with the nick and the formatted likes count; both are null
            // before the profile loads.
            val likeMsg = String.format(resources.getString(R.string.mivanix_user_likes_msg), profileBean?.nick, this@UserCenterFragment.profileBean?.likesNum?.let { TextUtils2.formatCount(it) })
            DialogUtils.showSingleButtonDialog(requireContext(), likeMsg, R.string.ok, DialogInterface.OnClickListener { _, _ -> })
        }
        following_no_layout.onClick {
            Analytics.getInstance().logEvent("u27_FollowingClickto35_Amount")
            // Plain id comparison, unlike isMine, which also checks the main-page flag and blank
            // ids.
            val page = when (AccountSession.getInstance().userId) {
                followId -> "u28"
                else -> "u27"
            }
            RelationActivity.startRelation(activity, RelationListType.FOLLOWING, followId, page)
        }
        fans_no_layout.onClick {
            Analytics.getInstance().logEvent("u27_FansClickto36_Amount")
            val page = when (AccountSession.getInstance().userId) {
                followId -> "u28"
                else -> "u27"
            }
            RelationActivity.startRelation(activity, RelationListType.FANS, followId, page)
        }
        // One listener serves both relation buttons. A logged-out user is sent to login, and
        // success only reloads the profile; no follow request is sent then.
        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ProfileSession.getInstance().isLoggedIn) {
                    onFollowClick()
                } else {
                    ProfileSession.getInstance().login("user_center_follow", object : LoginCallback {
                        override fun onLoginSuccess() {
                            getUserProfile()
                        }

                        override fun onLoginFail() {
                        }
                    })
                }
            }
        }
        relation_button.setOnClickListener(clickListener)
        title_relation_button.setOnClickListener(clickListener)
    }

    /**
     * A blank id loads nothing, so the state layout keeps whatever state it shows.
     */
    private fun getUserProfile(showLoading: Boolean = true) {
        if (TextUtils2.isNotBlank(followId)) {
            presenter.loadUserProfile(followId, showLoading)
        }
    }

    /**
     * Statuses are compared as decimal strings of RelationType.type. STRANGER and MY_FANS lead to
     * follow, while FOLLOW and FRIENDS lead to unfollow.
     */
    private fun onFollowClick() {
        val followStatus = profileBean?.followStatus

        val userId = AccountSession.getInstance().userId
        val account = AccountSession.getInstance().getAccount()
        val stoken = account?.stoken ?: ""
        // This calls the base class's loading indicator, not this class's state-layout override.
        // followSucceed and unFollowSucceed dismiss it the same way.
        super.showLoading()

        if (followStatus == RelationType.STRANGER.type.toString()) {
            Analytics.getInstance().logEvent("u27_Follow_Click")
            presenter.follow(userId, followId, stoken)
        } else if (followStatus == RelationType.MY_FANS.type.toString()) {
            Analytics.getInstance().logEvent("u27_Follow_Click")
            presenter.follow(userId, followId, stoken)
        } else if (followStatus == RelationType.FOLLOW.type.toString()) {
            Analytics.getInstance().logEvent("u27_Following_Click")
            presenter.unfollow(userId, followId, stoken)
        } else if (followStatus == RelationType.FRIENDS.type.toString()) {
            Analytics.getInstance().logEvent("u27_Friend_Click")
            presenter.unfollow(userId, followId, stoken)
        }
    }

    /**
     * Stores the result first, because initProfileViews and the click handlers read profileBean.
     */
    override fun getUserProfileSucceed(result: ProfileBean, inBackground: Boolean) {
        profileBean = result
        initProfileViews()
    }

    protected fun initProfileViews() {
        // The avatar is reloaded only when the tag under imageloader_uri is blank or differs from
        // the new url. An unchanged avatar is not loaded again.
        val tag = img_avatar.getTag(R.id.imageloader_uri) as? String
        val remoteAvatarUrl = profileBean?.avatar
        if (TextUtils2.isBlank(tag) || tag != remoteAvatarUrl) {
            AvatarHelper.showAvatar(requireContext(), profileBean?.avatar, img_avatar)
        }
        // Only "m" and "f" show a gender icon; any other value, or null, hides it.
        when (profileBean?.sex) {
            "m" -> {
                img_gender.visibility = View.VISIBLE
                img_gender.setImageResource(R.mipmap.mine_type_male)
            }
            "f" -> {
                img_gender.visibility = View.VISIBLE
                img_gender.setImageResource(R.mipmap.mine_type_female)
            }
            else -> {
                img_gender.visibility = View.GONE
            }
        }
        tv_toolbar_center_title.text = profileBean?.nick
        nick_text.text = profileBean?.nick
        if (TextUtils.isEmpty(profileBean?.personalDesc)) {
            bio_text.setText(R.string.mivanix_no_bio_yet)
        } else {
            bio_text.text = profileBean?.personalDesc
        }
        // A missing or non-positive count shows "0"; positive counts go through formatCount. The
        // same holds for following and fans below.
        val likesNum = profileBean?.likesNum ?: 0L
        if (likesNum <= 0) {
            like_no_text.text = "0"
        } else {
            like_no_text.text = TextUtils2.formatCount(likesNum)
        }

        val followingNum = profileBean?.followingNum ?: 0L
        if (followingNum <= 0) {
            following_no_text.text = "0"
        } else {
            following_no_text.text = TextUtils2.formatCount(followingNum)
        }

        val fansNum = profileBean?.fansNum ?: 0L
        if (fansNum <= 0) {
            fans_no_text.text = "0"
        } else {
            fans_no_text.text = TextUtils2.formatCount(fansNum)
        }

        tab_layout.setVideosNo(profileBean?.videoNum ?: 0L)
        tab_layout.setLikesNo(profileBean?.likeVideoNum ?: 0L)
        tab_layout.setDownloadsNo(DataSupport.count(Video::class.java))
        // On the own profile, when the downloads tab is showing, that list is refreshed as well.
        if (isMine()) {
            if (view_pager?.currentItem == 2) {
                updateDownload()
            }
        }
        tab_layout.refreshTitles()
        updateFollowStatus()
        // This first reveal undoes hideAllViews from onViewCreated.
        showAllViews()

        if (isFirstTimeLoadProfile) {
            isFirstTimeLoadProfile = false
            openTabIfNeeded()
        }
    }

    /**
     * The switch is deferred with post. "u14" maps to 1, "u15" to 2, and any other non-blank code
     * to 0.
     */
    private fun openTabIfNeeded() {
        if (TextUtils2.isNotBlank(openTab)) {
            post {
                val curItem = when (openTab) {
                    "u14" -> {
                        1
                    }
                    "u15" -> {
                        2
                    }
                    else -> {
                        0
                    }
                }
                view_pager.currentItem = curItem
            }
        }
    }

    /**
     * 1 maps to "u14" and 2 to "u15"; anything else clears the tab. Resetting the first-load flag
     * makes the next successful profile load apply it.
     */
    fun setTabNeedSwitch(tabId: Int) {
        isFirstTimeLoadProfile = true
        openTab = when (tabId) {
            1 -> "u14"
            2 -> "u15"
            else -> ""
        }
    }

    override fun followSucceed(succeed: Boolean, result: FollowResultBean?) {
        super.dismissLoading()
        if (succeed && result != null) {
            // The local status takes the server's new relation, so the buttons update without a
            // reload.
            profileBean?.followStatus = result.relation.toString()
            updateFollowStatus()
            postRelationChangeEvent()
        } else {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_follow_msg)
        }
    }

    /**
     * Mirrors followSucceed, with its own failure message.
     */
    override fun unFollowSucceed(succeed: Boolean, result: FollowResultBean?) {
        super.dismissLoading()
        if (succeed && result != null) {
            profileBean?.followStatus = result.relation.toString()
            updateFollowStatus()
            postRelationChangeEvent()
        } else {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_unfollow_msg)
        }
    }

    private fun postRelationChangeEvent() {
        val event = ValueEvent()
        //value is user id.
        event.setText(followId)
        //value is relation type
        event.setCount(profileBean?.followStatus?.toIntOrNull())
        // Every registered instance receives this, including the sender itself.
        EventBus.getDefault().post(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) {
        if (TextUtils2.isBlank(followId)) {
            return
        }
        if (followId == event.getText()) {
            val oldValue = profileBean?.followStatus
            profileBean?.followStatus = event.getCount().toString()
            updateFollowStatus()
        }
        getUserProfile(false)
    }

    private fun updateFollowStatus() {
        val followStatus = profileBean?.followStatus
        // Both relation buttons get the same status. The title button's visibility is left to the
        // scroll listener.
        arrayOf(relation_button, title_relation_button).forEach {
            it.setRelation(followStatus)
        }
        relation_button.visibility = if (isMine()) View.GONE else View.VISIBLE
    }

    /**
     * Retry runs only from the network-error and exception states; the empty state has no retry.
     */
    override fun onEventListener(state: String?, view: View?) {
        if ("NetErrorState" == state
                || "ExceptionState" == state) {
            getUserProfile()
        }
    }

    protected fun showEmptyState() {
        // The tag is set before switching to the state by name; showLoading and error follow the
        // same order.
        state_layout_profile?.switchToTag(EmptyState())
        state_layout_profile?.switchState("EmptyState")
    }

    override fun showLoading() {
        state_layout_profile?.switchToTag(LoadingState())
        state_layout_profile?.switchState("LoadingState")
    }

    override fun dismissLoading() {
        state_layout_profile?.switchState(StateLayout.CORE_STATE)
    }

    private fun hideAllViews() {
        user_profile_head.visibility = View.INVISIBLE
        tab_layout.visibility = View.INVISIBLE
        nestedscrollview.visibility = View.INVISIBLE
    }

    private fun showAllViews() {
        user_profile_head.visibility = View.VISIBLE
        tab_layout.visibility = View.VISIBLE
        nestedscrollview.visibility = View.VISIBLE
    }

    /**
     * NETWORK_UNAVAILABLE leads to NetErrorState and DATA_IS_NULL to the empty state. Every other
     * ApiException, and any other throwable, leads to ExceptionState.
     */
    override fun error(e: Throwable) {
        super.error(e)
        if (e is ApiException) {
            if (e.code == ApiExceptionType.NETWORK_UNAVAILABLE.code) {
                state_layout_profile?.switchState("NetErrorState")
            } else if (e.code == ApiExceptionType.DATA_IS_NULL.code) {
                showEmptyState()
            } else {
                state_layout_profile?.switchToTag(ExceptionState())
                state_layout_profile?.switchState("ExceptionState")
            }
        } else {
            state_layout_profile?.switchToTag(ExceptionState())
            state_layout_profile?.switchState("ExceptionState")
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Back closes the avatar preview first, then defers to a host listener, and only then
        // falls back to the default.
        if (avatar_full_screen_preview.visibility == View.VISIBLE) {
            avatar_full_screen_preview.visibility = View.GONE
            return true
        } else if (this.userCenterListener != null) {
            userCenterListener?.onBack()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
        EventBus.getDefault().unregister(this)
        // Cleared so that the pager rebuilt with the next view gets its listener again.
        isPageListenerAdded = false
    }

    /**
     * Pushes the title block, toolbar and header down by the status bar height.
     */
    override fun onStart() {
        super.onStart()
        val layoutParams = title_follow_layout?.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(0, activity?.let { getStatusBarHeight(it) } ?: 0, 0, 0)
        val relationButtonLayoutParams = title_relation_button?.layoutParams as? RelativeLayout.LayoutParams
        relationButtonLayoutParams?.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        // Centres the title button on the title block, 15dp from the right. With a 72px status
        // bar, a 150px block and 14dp = 42px, the top margin is 72 + 75 - 42 = 105.
        relationButtonLayoutParams?.setMargins(0, (activity?.let { getStatusBarHeight(it) } ?: 0) + ViewMeasureHelper.measureHeight(title_follow_layout) / 2 - ViewUtils.dpToPx(14), ViewUtils.dpToPx(15), 0)
        val toolbarLayoutParams = transparent_toolbar?.layoutParams as RelativeLayout.LayoutParams
        toolbarLayoutParams.setMargins(0, activity?.let { getStatusBarHeight(it) } ?: 0, 0, 0)

        user_profile_head?.setPadding(0, activity?.let { getStatusBarHeight(it) } ?: 0, 0, 0)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        handleResume()
    }

    /**
     * Tracks the screen each time the page becomes visible, recording the page owner and the
     * device's Android id.
     */
    private fun handleResume() {
        val page = when (AccountSession.getInstance().userId) {
            followId -> "u28"
            else -> "u27"
        }
        if (_mActivity != null) {
            val channel = when (TextUtils2.isNotBlank(fromPage)) {
                true -> fromPage
                else -> "u9"
            }
            Analytics.getInstance().trackScreenWithParams(_mActivity, page, channel,
                    KeyValue("personal_home_page_owner", followId),
                    KeyValue("viewer", DeviceUtils.getAndroidId(activity))
            )
        }
        refreshMyInfoAndCurrentTab()
    }

    override fun onResume() {
        super.onResume()
        setDefaultFollowID()
        // The loading state is shown only if the layout is not already showing content.
        getUserProfile(state_layout_profile.state != StateLayout.CORE_STATE)
    }

    /**
     * The first visibility skips the profile reload and tab refresh; later ones do both.
     */
    private var isFirstEnter = true

    private fun refreshMyInfoAndCurrentTab() {
        // The download count is refreshed on every visibility, including the first.
        updateDownloadsTabTitle()
        if (!isFirstEnter) {
            getUserProfile(state_layout_profile.state != StateLayout.CORE_STATE)
            refreshCurrentTab()
        } else {
            isFirstEnter = false
        }
    }

    /**
     * Only the own profile refreshes its current tab; other users' tabs are left as they are.
     */
    private fun refreshCurrentTab() {
        if (isMine()) {
            when (view_pager?.currentItem) {
                0 -> {
                    videosFragment?.refresh()
                }
                1 -> {
                    likesFragment?.refresh()
                }
                2 -> {
                    updateDownload()
                }
            }
        }
    }

    private fun updateDownload() {
        downloadsFragment?.refresh()
        updateDownloadsTabTitle()
    }

    interface UserCenterListener {
        fun onBack()
    }

    /**
     * Before the player opens, the current follow status is copied onto the videos owned by this
     * user.
     */
    val onVideoSelectListener: VideoCollectionFragment.VideoSourceListener = object : VideoCollectionFragment.VideoSourceListener {
        override fun onVideoSelected(source: VideoSourceType?, data: List<Video>, position: Int) {
            try {
                profileBean?.followStatus?.toInt()?.let { followStatus ->
                    data.filter {
                        followId == it.owner.toString()
                    }.forEach {
                        it.followStatus = followStatus
                    }
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            VideoPlayListActivity.startFromActivity(_mActivity, source, data, position, followId)
        }

        override fun onSourceTypeChanged(source: VideoSourceType?) {
            // Only the downloads source updates the tab title, since its count comes from local
            // storage.
            if (source == VideoSourceType.SOURCE_DOWNLOAD) {
                updateDownloadsTabTitle()
            }
        }
    }

    companion object {
        const val EXTRA_FOLLOW_ID = "followId"
        const val EXTRA_FROM_PAGE = "from_page"
        const val EXTRA_OPEN_TAB = "open_tab"

        /**
         * The main-page flag is stored as a Boolean, which matches the getBoolean read outside
         * router activities.
         */
        fun newInstance(followid: String?, from_page: String?, isFromMainPage: Boolean? = false) = UserCenterFragment().apply {
            arguments = bundleOf(EXTRA_FOLLOW_ID to followid, EXTRA_FROM_PAGE to from_page, IntentConstants.INTENT_FROM_MAIN_PAGE to isFromMainPage)
        }

        /**
         * No main-page flag is stored, so such an instance shows the back icon and no placeholder.
         */
        fun newInstanceWithTab(followid: String?, from_page: String?, openTab: String?) = UserCenterFragment().apply {
            arguments = bundleOf(EXTRA_FOLLOW_ID to followid, EXTRA_FROM_PAGE to from_page, EXTRA_OPEN_TAB to openTab)
        }

    }

}

// Call forms used above, mapped onto the current APIs.
private val RouterActivity.isLoginRequired: Boolean get() = hasNextUrl()
/**
 * The tab layout's count properties are Long values.
 */
private fun UserCenterTabLayout.setVideosNo(count: Long) { videosNo = count }
private fun UserCenterTabLayout.setLikesNo(count: Long) { likesNo = count }
/**
 * The LitePal count is an Int and is widened here.
 */
private fun UserCenterTabLayout.setDownloadsNo(count: Int) { downloadsNo = count.toLong() }
/**
 * ValueEvent carries the user id as text and the relation type as count.
 */
private fun ValueEvent.setText(value: String?) { text = value }
private fun ValueEvent.getText(): String? = text
private fun ValueEvent.setCount(value: Int?) { count = value }
private fun ValueEvent.getCount(): Int? = count
