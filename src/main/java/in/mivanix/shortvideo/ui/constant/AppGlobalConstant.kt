/*
 * Builds the home screen's bottom tabs and holds process-wide tab badge counts. createHomeTabs
 * returns five HomeTabData entries in a fixed order: home, follow, shot, message, my. Each entry
 * takes its id from HomeTabConfig. The follow badge is read from followTipCount when the tabs are
 * built, so updateFollowTipCount must run first for a count to show. The message badge comes from
 * PushMessageManager, and only when it reports a new message tip.
 */
package `in`.mivanix.shortvideo.ui.constant

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.HomeTabData

object AppGlobalConstant {
    // video feed
    private val videoFeedFragmentName = "in.mivanix.shortvideo.ui.fragment.VideoFeedFragment"
    private val followFragmentName = "in.mivanix.shortvideo.ui.fragment.FollowFragment"
    private val messageFragmentName = "in.mivanix.shortvideo.ui.fragment.message.MessageFragment"
    private val myCenterFragmentName = "in.mivanix.shortvideo.ui.fragment.user.MyCenterFragment"

    /**
     * Copied into the follow tab at creation, so a later update does not change tabs that were
     * already built.
     */
    var followTipCount: Long = 0L
    var pendingTipCount: Long = 0L

    fun updateFollowTipCount(count: Long) {
        followTipCount = count
    }

    fun currentFollowTipCount(): Long = followTipCount ?: 0L

    fun updatePendingTipCount(count: Long) {
        pendingTipCount = count
    }

    /**
     * Each entry pairs the tab id used in HomeTabData with a fragment class name held as a string.
     */
    enum class HomeTabConfig(val id: String, private val value: String) {
        HOME("u10", videoFeedFragmentName),
        FOLLOW("u38", followFragmentName),
        SHOT("u18", ""),
        MESSAGE("u46", messageFragmentName),
        MY("u28", myCenterFragmentName);

        val tabId: String
            get() = id

        companion object
    }

    fun createHomeTabs(): ArrayList<HomeTabData> {
        val bottomTabs = ArrayList<HomeTabData>()

        // Home is the only tab created in the selected state.
        var tab1 = HomeTabData().apply {
            id = HomeTabConfig.HOME.id
            imageNormal = R.mipmap.main_tab_home_normal
            imagePress = R.mipmap.main_tab_home_pre
            isSelected = true
        }
        bottomTabs.add(tab1)

        tab1 = HomeTabData().apply {
            id = HomeTabConfig.FOLLOW.id
            imageNormal = R.mipmap.main_tab_follows_normal
            imagePress = R.mipmap.main_tab_follows_pre
            tipCount = followTipCount
        }
        bottomTabs.add(tab1)

        // The shot tab gets only an id, with no images and no badge.
        tab1 = HomeTabData().apply {
            id = HomeTabConfig.SHOT.id;
        }
        bottomTabs.add(tab1)


        tab1 = HomeTabData().apply {
            id = HomeTabConfig.MESSAGE.id
            imageNormal = R.mipmap.main_tab_notice_normal
            imagePress = R.mipmap.main_tab_notice_pre
            // tipCount keeps HomeTabData's own default unless a new message tip exists.
            if(PushMessageManager.hasNewMessageTip()){
                Logger.log("initTabData hasNewMessageTip ${PushMessageManager.getTotalMessageCount()}")
                tipCount = PushMessageManager.getTotalMessageCount()
            }

        }
        bottomTabs.add(tab1)

        tab1 = HomeTabData().apply {
            id = HomeTabConfig.MY.id
            imageNormal = R.mipmap.main_tab_personal_normal
            imagePress = R.mipmap.main_tab_personal_pre
        }
        bottomTabs.add(tab1)

        return bottomTabs
    }
}
