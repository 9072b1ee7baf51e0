/*
 * Runs the app's main screen: a bottom tab bar in a grid RecyclerView above a container whose
 * child fragment is swapped per tab. onActivityCreated builds the tab adapter, registers the
 * new-message receiver, attaches the count presenter and loads only the home tab. A tap goes from
 * onItemClickListener through handleTabClick and selectTab to showTabFragment, which creates and
 * caches the tab's fragment once. switchToTab then hides the current fragment and shows the
 * target. Badge counts arrive from the presenter (follow tab) and from local broadcasts (message
 * tab), and are mirrored into shared counters on AppGlobalConstant.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.badge.BadgeManager
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.login.LoginCallback
import `in`.mivanix.shortvideo.network.response.bean.HomeTabData
import `in`.mivanix.shortvideo.presenter.CountPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.ui.contract.IdView
import `in`.mivanix.shortvideo.ui.adapter.MainTabAdapter
import `in`.mivanix.shortvideo.ui.constant.AppGlobalConstant
import `in`.mivanix.shortvideo.ui.fragment.message.MessageFragment
import `in`.mivanix.shortvideo.ui.fragment.user.MyCenterFragment
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.web.upgrade.UpgradeLauncher
import kotlinx.android.synthetic.main.fragment_home.*
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.bundleOf
import java.util.LinkedHashMap

/**
 * Passed to MainTabAdapter as its item click listener, and attached to CountPresenter as the view
 * that receives counts through showCount.
 */
class HomeFragment : LeakWatchBaseCommonFragment(), OnItemClickListener, IdView {

    /**
     * Null until initBottomTab runs with a context; every later use goes through safe calls, so
     * selection and tip updates do nothing before then.
     */
    private var tabAdapter: MainTabAdapter? = null
    /**
     * Supplied by newInstance and used only when the message tab's fragment is created.
     */
    private var fragmentManager: FragmentManager? = null

    /**
     * switchToTab hides the fragment cached under this id, so it must name a key already present
     * in tabFragments.
     */
    private var currentTabId = AppGlobalConstant.HomeTabConfig.HOME.tabId
    /**
     * Set directly on the instance by newInstance, not stored in the arguments Bundle, and copied
     * into every tab fragment's arguments under "scheme_video_id".
     */
    private var schemeVideoId: String? = ""
    /**
     * Maps a tab id to its child fragment. Only showTabFragment adds entries and onDestroy clears
     * them, so a tab missing here cannot be switched to.
     */
    private val tabFragments = LinkedHashMap<String, SupportFragment>()
    companion object {
        var debounceMillis = 2000L
            private set
        // Number of grid cells per row in the bottom tab bar.
        private var spanCount = 5

        // The arguments Bundle stays empty; the video id and manager are kept in fields only.
        fun newInstance(manager: FragmentManager?, schemeVideoId: String): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            fragment.schemeVideoId = schemeVideoId
            fragment.setFragmentManager(manager)
            return fragment
        }
    }

    fun setFragmentManager(fragmentManager: FragmentManager?) {
        this.fragmentManager = fragmentManager
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBottomTab()
        registerReceivers()
        // Other tabs get their fragments only when first selected.
        showTabFragment(AppGlobalConstant.HomeTabConfig.HOME.tabId)
    }

    private fun initBottomTab() {
        rv_bottom_tab?.layoutManager = GridLayoutManager(context, spanCount)
        // A change duration of zero applies selection and tip-count updates without a change
        // animation.
        rv_bottom_tab?.itemAnimator?.changeDuration = 0

        context?.run {
            // Both shared tip counters are zeroed before the adapter exists, so a new bar does not
            // inherit counts from an earlier instance.
            AppGlobalConstant.followTipCount = 0L
            AppGlobalConstant.pendingTipCount = 0L
            tabAdapter = MainTabAdapter(
                this,
                MainTabAdapter.initialPosition,
                AppGlobalConstant.createHomeTabs(),
                this@HomeFragment
            )

            rv_bottom_tab?.adapter = tabAdapter
        }
    }


    private fun registerReceivers() {
        context?.run {
            LocalBroadcastManager.getInstance(this).registerReceiver(
                messageReceiver,
                IntentFilter(PushMessageManager.actionNewMessage)
            )
        }
        // Detached in onDestroy; the receiver registered above is removed in onDestroyView.
        presenter.attachView(this)
    }

    private fun showTabFragment(tabId: String) {
        // Makes repeated calls harmless: each tab's fragment is created at most once per
        // HomeFragment instance.
        if (tabFragments[tabId] != null) return

        val isFromMainPage = (activity as? RouterActivity)?.hasNextUrl == true
        val arguments = bundleOf(
            IntentConstants.INTENT_FROM_MAIN_PAGE to if (isFromMainPage) "true" else true,
            "scheme_video_id" to schemeVideoId
        )

        when (tabId) {
            AppGlobalConstant.HomeTabConfig.HOME.tabId -> {
                // Child fragment transactions are skipped while this fragment is not attached.
                if (!isAdded) return
                // Reuses a child of this class already held by the child fragment manager, so
                // restoring state does not put a second copy into fl_container.
                var fragment = findChildFragment(VideoContainerFragment::class.java)
                if (fragment == null) {
                    fragment = VideoContainerFragment().apply { this.arguments = arguments }
                    // With a single fragment passed, show position 0 makes it the visible one.
                    loadMultipleRootFragment(R.id.fl_container, 0, fragment)
                }
                tabFragments[tabId] = fragment
            }

            AppGlobalConstant.HomeTabConfig.FOLLOW.tabId -> {
                if (!isAdded) return
                var fragment = findChildFragment(FollowFragment::class.java)
                if (fragment == null) {
                    fragment = FollowFragment().apply { this.arguments = arguments }
                    loadMultipleRootFragment(R.id.fl_container, 0, fragment)
                }
                tabFragments[tabId] = fragment
            }

            AppGlobalConstant.HomeTabConfig.MESSAGE.tabId -> {
                if (!isAdded) return
                var fragment = findChildFragment(MessageFragment::class.java)
                if (fragment == null) {
                    fragment = MessageFragment.newInstance(fragmentManager).apply { this.arguments = arguments }
                    loadMultipleRootFragment(R.id.fl_container, 0, fragment)
                }
                tabFragments[tabId] = fragment
            }

            AppGlobalConstant.HomeTabConfig.MY.tabId -> {
                if (!isAdded) return
                var fragment = findChildFragment(MyCenterFragment::class.java)
                if (fragment == null) {
                    fragment = MyCenterFragment().apply { this.arguments = arguments }
                    loadMultipleRootFragment(R.id.fl_container, 0, fragment)
                }
                tabFragments[tabId] = fragment
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With showTip false, a count is only requested when the follow tab is not selected.
        updateFollowState(false)
        activity?.run {
            Analytics.getInstance().trackScreenFrom(this, "u9", "open app")
        }
    }

    override fun onDestroyView() {
        context?.run {
            Logger.log("unregister message receiver")
            // Unregistering here matches the registration in onActivityCreated, which runs again
            // each time the view is recreated.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        tabFragments.clear()
        presenter.detachView()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration or any orientation other than portrait hides the bar.
        val isPortrait = newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT
        rv_bottom_tab?.visibility = if (isPortrait) View.VISIBLE else View.GONE
    }


    /**
     * Checks run in order. Home always switches. Shot never switches and shows the upgrade dialog.
     * Other tabs switch at once when logged in; otherwise the switch waits for a login callback.
     */
    private fun handleTabClick(data: HomeTabData?, position: Int) {
        val tab = data ?: return
        when {
            AppGlobalConstant.HomeTabConfig.HOME.tabId == tab.id -> {
                selectTab(tab, position, true)
            }

            AppGlobalConstant.HomeTabConfig.SHOT.tabId == tab.id -> {
                showUpgradeDialog()
            }

            ProfileSession.getInstance().isLoggedIn -> {
                selectTab(tab, position, false)
            }

            else -> {
                // The selection is retried only after a successful login; a failed login leaves
                // the current tab showing.
                ProfileSession.getInstance().addLoginCallback(object : LoginCallback {
                    override fun onLoginSuccess() {
                        selectTab(tab, position, false)
                    }

                    override fun onLoginFail() {}
                })
            }
        }
    }

    /**
     * Follows the same path as a tap, but does not clear the tab's tip or refresh the follow
     * count.
     */
    fun onTabSelected(data: HomeTabData?, pos: Int) {
        handleTabClick(data, pos)
    }

    private fun showUpgradeDialog() {
        Analytics.getInstance().logEventWithParams(
            "UpgradeFull_Alert",
            KeyValue("source", "bottom_tab")
        )
        // Click_Upgrade is logged only when the positive button is pressed, after the upgrade page
        // is opened.
        DialogUtils.showTitledDialogColored(
            activity,
            R.string.mivanix_upgrade_now,
            R.string.mivanix_upgrade_content,
            R.string.mivanix_cancel,
            R.string.mivanix_upgrade,
            DialogInterface.OnClickListener { _, _ ->
                UpgradeLauncher.openUpgradePage(activity)
                Analytics.getInstance()
                    .logEventWithParams("Click_Upgrade", KeyValue("source", "bottom_tab"))
            }
        )
    }

    private fun selectTab(data: HomeTabData?, position: Int, fromHome: Boolean) {
        val tab = data ?: return

        // Repeats the login check because this can also run from the login callback or from
        // onTabSelected.
        if (AppGlobalConstant.HomeTabConfig.HOME.tabId != tab.id) {
            if (!ProfileSession.getInstance().isLoggedIn) {
                return
            }
        }

        // A null id stops here before anything changes. The fragment is created first so that
        // switchToTab can find it in the cache.
        showTabFragment(tab.id ?: return)

        // The shot tab never reaches switchToTab, so both the visible fragment and the bar
        // selection stay unchanged.
        if (AppGlobalConstant.HomeTabConfig.SHOT.tabId == tab.id) {
            if (tab.schemeBundle != null) {
                openShotScheme(tab)
            } else {
                showUpgradeDialog()
            }
            return
        }

        // When the tab has its own schemeBundle, that Bundle object is changed in place to carry
        // the flag.
        val bundle = tab.schemeBundle ?: Bundle()
        bundle.putBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE, true)
        switchToTab(tab.id, bundle)
        // The bar selection moves even if switchToTab returned without switching.
        tabAdapter?.setSelectedPosition(position)
    }

    /**
     * Page id of the visible tab, reset by switchToTab through pageIdForTab.
     */
    private var pageId = "u10"

    private fun switchToTab(tabId: String?, bundle: Bundle?) {
        val target = tabFragments[tabId]
        val current = tabFragments[currentTabId]
        // If either fragment is not cached, nothing changes, and currentTabId and pageId keep
        // their old values.
        if (target == null || current == null) return

        // The sub tab is applied before the target is shown.
        applySubTab(target, bundle)
        showHideFragment(target, current)
        // A null tabId falls back to the home tab id.
        currentTabId = tabId ?: AppGlobalConstant.HomeTabConfig.HOME.tabId
        pageId = pageIdForTab(tabId)
    }

    private fun applySubTab(target: SupportFragment, bundle: Bundle?) {
        when (target) {
            is MessageFragment -> {
                // "subTabId" is read as a string and parsed. For example, "2" gives 2, while a
                // missing or non-numeric value such as "x" gives -1.
                target.initTabLayout(bundle?.getString("subTabId")?.toIntOrNull() ?: -1)
            }
            is UserCenterFragment -> {
                target.setTabNeedSwitch(bundle?.getString("subTabId")?.toIntOrNull() ?: -1)
            }
        }
    }

    private fun pageIdForTab(tabId: String?): String {
        // Any id not listed, including null, maps to "u9".
        return when (tabId) {
            AppGlobalConstant.HomeTabConfig.HOME.tabId -> "u10"
            AppGlobalConstant.HomeTabConfig.FOLLOW.tabId -> "u38"
            AppGlobalConstant.HomeTabConfig.MESSAGE.tabId -> "u46"
            AppGlobalConstant.HomeTabConfig.MY.tabId -> "u28"
            else -> "u9"
        }
    }

    /**
     * Returning false leaves back handling to the host.
     */
    override fun onBackPressedSupport(): Boolean = false

    private var presenter = CountPresenter()
    /**
     * When logged in and the follow tab is not selected, it requests loadCount(-1). When the
     * follow tab is selected and showTip is true, it requests loadCount(0). When logged out,
     * nothing happens.
     */
    private fun updateFollowState(showTip: Boolean) {
        val data = tabAdapter?.selectedTab
        if (ProfileSession.getInstance().isLoggedIn) {
            // The elvis operator binds tighter than !=, so a null selected tab is compared as "".
            if (AppGlobalConstant.HomeTabConfig.FOLLOW.tabId != data?.id ?: "") {
                presenter.loadCount(-1)
            } else if (showTip) {
                presenter.loadCount(0)
            }
        }
    }

    /**
     * Runs for each local new-message broadcast and refreshes the message badge.
     */
    private var messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateMessageBadge()
        }
    }

    override fun onItemClickListener(v: View, pos: Int) {
        val data = tabAdapter?.getTab(pos)
        if (data != null) {
            handleTabClick(data, pos)
            // The tapped tab's tip is cleared even when the switch is still waiting for login.
            tabAdapter?.updateTipCount(data.id, 0)
            updateFollowState(true)
        }
    }

    override fun showCount(num: Long) {
        // Counts that arrive while the follow tab is selected are dropped and not stored in
        // followTipCount.
        if (AppGlobalConstant.HomeTabConfig.FOLLOW.tabId != tabAdapter?.selectedTab?.id ?: "") {

            tabAdapter?.updateTipCount(AppGlobalConstant.HomeTabConfig.FOLLOW.tabId, num)
            AppGlobalConstant.followTipCount = num
        }
    }

    fun updateMessageBadge() {
        // Tells whether the message tab is the selected one; this decides the branch below and is
        // passed to the message fragment.
        val equal =
            AppGlobalConstant.HomeTabConfig.MESSAGE.tabId == tabAdapter?.selectedTab?.id ?: ""

        if (equal) {
            // With the message tab selected, no tip is set on the tab; the total is stored and the
            // app badge is refreshed with null.
            AppGlobalConstant.pendingTipCount =
                PushMessageManager.getTotalMessageCount()
            BadgeManager.updateBadge(context, null)
        } else {
            tabAdapter?.updateTipCount(
                AppGlobalConstant.HomeTabConfig.MESSAGE.tabId,
                PushMessageManager.getTotalMessageCount()
            )
            AppGlobalConstant.pendingTipCount =
                PushMessageManager.getTotalMessageCount()
        }

        // The message fragment is notified only when the total is above zero and the fragment has
        // already been created.
        if (PushMessageManager.getTotalMessageCount() > 0) {
            (tabFragments[AppGlobalConstant.HomeTabConfig.MESSAGE.tabId] as? MessageFragment)
                ?.onNewMessageReceived(equal)
        }
    }

    private fun openShotScheme(data: HomeTabData) {
    }
}
