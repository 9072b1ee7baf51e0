/*
 * Shows the at-me message list, paged through AtmePresenter inside the shared state layout of
 * MessageBaseFragment. The base class calls loadData on the first view creation, on retry clicks
 * and on load-more. The presenter answers through onDataLoaded or the base error handler.
 * onDataLoaded fills the adapter, chooses the core or empty state and reports status-1 messages.
 * Item clicks log an analytics event and then either open the publisher's user center or pass the
 * media id to callback.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.presenter.message.AtmePresenter
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.ui.contract.message.AtMeListener
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.message.MessageAtMeAdapter
import `in`.mivanix.shortvideo.user.account.AccountSession

class MessageAtMeFragment : MessageBaseFragment(), AtMeListener {

    /**
     * While this is null, item and reply clicks still log analytics but open no video.
     */
    var callback: MessageFragment.VideoOpenListener? = null

    private val presenter = AtmePresenter()

    /**
     * The adapter and its items belong to the fragment instance rather than the view, so
     * getItemCount still counts them after the view is recreated.
     */
    private var adapter = MessageAtMeAdapter(object : MessageAtMeAdapter.OnAtmeItemClickListener {
        override fun onUserClick(atme: MessageAtmeBean) {
            Analytics.getInstance().logEvent("u32_ListClickto27_Amount")
            UserCenterActivity.launch(this@MessageAtMeFragment.activity, atme.publishUserId ?: "", "u32")
        }

        override fun onItemClick(atme: MessageAtmeBean) {
            Analytics.getInstance().logEvent("u32_ListClickto11_Amount")
            callback?.onVideoOpen(VideoSourceType.SOURCE_MESSAGE_AT, atme.mediaId ?: "")
        }

        override fun onReplyClick(atme: MessageAtmeBean) {
            Analytics.getInstance().logEvent("u32_ListClickto11_Amount")
            callback?.onVideoOpen(VideoSourceType.SOURCE_MESSAGE_AT, atme.mediaId ?: "", true)
        }
    })

    override fun loadData(isLoadMore: Boolean) {
        val userId = AccountSession.getInstance().userId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        if (isLoadMore) {
            // next page, continuing after the last loaded item
            val atme = adapter.items.lastOrNull()
            presenter.loadAtme(userId, stoken, atme?.id, pageSize, isLoadMore)
        } else {
            // The first-page request takes a final flag. It is true when items are already listed
            // or the empty state was last shown, and false on the very first load, where the
            // adapter is empty and lastState is null.
            presenter.loadAtme(userId, stoken, null, pageSize, isLoadMore, adapter.itemCount > 0 || lastState == "EmptyState")
        }
    }

    override fun onDataLoaded(isLoadMore: Boolean, result: List<MessageAtmeBean>) {
        // Only a full page keeps load-more on: with pageSize 20, 20 results keep it on, while 19
        // or fewer end paging.
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setHasMore(pageSize == result.size)
        // The empty state appears only when nothing is listed or this is a first-page load. An
        // empty load-more page with items already shown falls to the else branch, which keeps the
        // list and adds nothing.
        if (result.isEmpty() && (adapter.itemCount == 0 || !isLoadMore)) {
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            showEmptyState()
        } else {
            requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState(StateLayout.CORE_STATE)
            lastState = StateLayout.CORE_STATE

            // A first-page load replaces the list, while load-more appends after the existing
            // items.
            if (!isLoadMore) {
                adapter.items.clear()
            }
            adapter.items.addAll(result)
            // A first-page load may have replaced every item (the load-more wrapper relays only whole-list changes).
            adapter.notifyDataSetChanged()

            // Only the batch just received is scanned, so earlier pages are not reported again.
            reportReadMessages(result)
        }
    }

    override fun initRecyclerView() {
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setLinearLayoutManager()
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setAdapter(adapter)
    }

    override fun attachPresenter() {
        presenter.attachView(this)
    }

    override fun detachPresenter() {
        presenter.detachView()
    }

    override fun getItemCount(): Int {
        return adapter.itemCount
    }

    // Reports the ids of the messages with status 1
    fun reportReadMessages(result: List<MessageAtmeBean>) {
        // For example, ids 5 and 9 with status 1 are sent as "[5, 9]", the ArrayList.toString
        // format. Items with a null id are skipped, and nothing is scheduled when none qualify.
        val remoteIds = ArrayList<String>()
        result.forEach { msg ->
            if (msg.status == 1) {
                msg.id?.let { remoteIds.add(it.toString()) }
            }
        }
        if (remoteIds.isNotEmpty()) {
            PushMessageManager.scheduleApproveMessages(MessageType.AT_ME, remoteIds.toString())
        }

    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(activity, "u32", "u46")
    }

    /**
     * The presenter is detached by the base class's onDestroyView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
