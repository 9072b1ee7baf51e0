/*
 * Shows the list of users who followed the current account, pages it through FansPresenter and
 * lets each row follow or unfollow that user. loadData sends a request, and the presenter answers
 * through showFansList, which fills the adapter and reports unread rows as approved. A follow or
 * unfollow click stores the row in selectedFans before calling the presenter. The result callback
 * writes the new relation into that row and posts a ValueEvent. This fragment stays registered on
 * EventBus from onCreate to onDestroy, so it receives that event and hands it to
 * adapter.updateRelation.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import android.os.Bundle
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.presenter.message.FansPresenter
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.MessageFansBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.ui.contract.message.FansView
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.message.MessageFansAdapter
import `in`.mivanix.shortvideo.ui.event.ValueEvent
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.util.ToastHelper
import kotlinx.android.synthetic.main.fragment_message_base.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFansFragment : MessageBaseFragment(), FansView {
    private val presenter = FansPresenter()

    /**
     * Row taps open the user page with the row's followId, or an empty string when it is null, and
     * pass the same "u30" tag that onResume tracks.
     */
    private var adapter = MessageFansAdapter(object : MessageFansAdapter.FansItemClickListener {
        override fun onItemClick(fans: MessageFansBean) {
            UserCenterActivity.launch(activity, fans.followId ?: "", "u30")
        }

        override fun onFollowClick(fans: MessageFansBean) {
            followUser(fans)
        }

        override fun onUnfollowClick(fans: MessageFansBean) {
            unfollowUser(fans)
        }

    })

    /**
     * The row most recently sent to follow or unfollow, read back when the result arrives; it is
     * set only for rows whose followId is not null.
     */
    private var selectedFans: MessageFansBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun loadData(isLoadMore: Boolean) {
        val userId = AccountSession.getInstance().userId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        if (isLoadMore) {
            // The id of the last shown row is the paging cursor; with no rows it is null, just as
            // on a refresh.
            val sinceFans = adapter.fans.lastOrNull()
            presenter.loadFans(userId, stoken, sinceFans?.id, pageSize, isLoadMore)
        } else {
            // A refresh asks for the cache flag when rows are already shown or the last state was
            // empty.
            val showCache = adapter.itemCount > 0 || lastState == "EmptyState"
            presenter.loadFans(userId, stoken, null, pageSize, isLoadMore, showCache)
        }
    }

    private fun followUser(fans: MessageFansBean) {
        val userId = AccountSession.getInstance().userId
        val followId = fans.followId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        // A row without followId is ignored: no spinner, no request, and selectedFans keeps its
        // old value.
        if (followId != null) {
            showLoadingBase()
            selectedFans = fans
            presenter.follow(userId, followId, stoken)
        }
    }

    private fun unfollowUser(fans: MessageFansBean) {
        val userId = AccountSession.getInstance().userId
        val followId = fans.followId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        if (followId != null) {
            showLoadingBase()
            selectedFans = fans
            presenter.unfollow(userId, followId, stoken)
        }
    }

    override fun showFansList(isLoadMore: Boolean, result: List<MessageFansBean>) {
        // More pages are assumed only when the page came back full: with pageSize 20, 20 rows keep
        // paging on and 13 rows stop it.
        recycler_view_message.setHasMore(pageSize == result.size)
        // The empty state is shown only when nothing remains to display. An empty load-more page
        // keeps the current rows.
        if (!isLoadMore) {
            adapter.fans.clear()
        }
        if (result.isEmpty() && adapter.itemCount == 0) {
            adapter.notifyDataSetChanged()
            showEmptyState()
            return
        }
        state_layout_message.switchState(StateLayout.CORE_STATE)
        lastState = StateLayout.CORE_STATE
        adapter.fans.addAll(result)
        // A refresh may have replaced every row (the load-more wrapper relays only whole-list changes).
        adapter.notifyDataSetChanged()

        // Only the newly received page is reported, not the whole list.
        reportFansExposure(result)
    }

    override fun onFollowResult(success: Boolean, followResult: FollowResultBean?) {
        dismissLoadingBase()
        // A missing result bean counts as a failure even when success is true.
        if (!success || followResult == null) {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_follow_msg)
        } else {
            // The relation is kept as text and parsed back to an Int when the event is built.
            selectedFans?.relation = followResult.relation.toString()
            postRelationChangeEvent()
        }
    }

    override fun onUnfollowResult(success: Boolean, followResult: FollowResultBean?) {
        dismissLoadingBase()
        if (success && followResult != null) {
            selectedFans?.relation = followResult.relation.toString()
            postRelationChangeEvent()
        } else {
            ToastHelper.showShortResToast(context, R.string.mivanix_failed_to_unfollow_msg)
        }
    }

    private fun postRelationChangeEvent() {
        val event = ValueEvent()
        // An empty followId or a non-numeric relation reaches subscribers as "" and null.
        event.text = selectedFans?.followId ?: ""
        event.count = selectedFans?.relation?.toIntOrNull()
        EventBus.getDefault().post(event)
    }

    override fun initRecyclerView() {
        recycler_view_message.setLinearLayoutManager()
        recycler_view_message.adapter = adapter
    }

    override fun attachPresenter() = presenter.attachView(this)

    override fun detachPresenter() = presenter.detachView()

    override fun getItemCount(): Int = adapter.itemCount

    fun reportFansExposure(result: List<MessageFansBean>) {
        // Ids of messages with status 1 are reported for the FOLLOW message type
        val unreads = arrayListOf<String>()
        for (bean in result) {
            // Only rows with status 1 and a non-null id are collected.
            if (bean.status == 1) {
                bean.id?.let {
                    unreads.add(it.toString())
                }
            }
        }
        if (unreads.isNotEmpty()) {
            // The ids are joined by ArrayList.toString, so ids 12 and 34 are sent as "[12, 34]".
            PushMessageManager.scheduleApproveMessages(MessageType.FOLLOW, unreads.toString())
        }
    }

    /**
     * Runs on the main thread because it changes adapter rows, including events posted from other
     * screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationChangeEvent(event: ValueEvent) = adapter.updateRelation(event.text, event.count)

    // Paired with the register in onCreate, so a rebuilt view keeps receiving events.
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first display.
        Analytics.getInstance().trackScreenFrom(activity, "u30", "u46")
    }
}
