package `in`.mivanix.shortvideo.ui.fragment.message

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.network.response.bean.MessageOfficialBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.presenter.message.OfficialPresenter
import `in`.mivanix.shortvideo.ui.adapter.message.MessageOfficialAdapter
import `in`.mivanix.shortvideo.ui.contract.message.OfficialMessageView
import `in`.mivanix.shortvideo.user.account.AccountSession
import kotlinx.android.synthetic.main.fragment_message_base.*

class MessageOfficialFragment : MessageBaseFragment(), OfficialMessageView {

    private val presenter = OfficialPresenter()

    private var adapter = MessageOfficialAdapter(object : MessageOfficialAdapter.OnItemClickListener {
        override fun onItemClick(msgBean: MessageOfficialBean) {
            // A null clickAction is passed to the router as an empty string.
            val url = msgBean.clickAction ?: ""
            UrlRouter.instance.openUrl(activity, url)
        }
    })

    override fun loadData(isLoadMore: Boolean) {
        val clientUid = AccountSession.getInstance().userId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        if (isLoadMore) {
            // Load-more pages are keyed by the id of the last listed message; this is null when
            // the list is empty.
            val msgId = adapter.messages.lastOrNull()?.id
            presenter.loadOfficial(clientUid, stoken, msgId, pageSize, isLoadMore)
        } else {
            // True when rows or the empty state are already on screen.
            val sameState = (adapter.itemCount > 0) || (lastState == "EmptyState")
            presenter.loadOfficial(clientUid, stoken, null, pageSize, isLoadMore, sameState)
        }
    }

    override fun initRecyclerView() {
        recycler_view_message.setLinearLayoutManager()
        recycler_view_message.setAdapter(adapter)
    }

    override fun attachPresenter() = presenter.attachView(this)

    override fun detachPresenter() = presenter.detachView()

    override fun showMessages(isLoadMore: Boolean, result: List<MessageOfficialBean>) {
        // A full page (result size equals pageSize) means more may follow; a shorter page ends
        // paging.
        recycler_view_message.setHasMore(pageSize == result.size)
        // The empty state shows when this page is empty and is a first page or nothing is listed
        // yet, so an empty load-more page keeps the existing rows.
        if (result.isEmpty() && (adapter.itemCount == 0 || !isLoadMore)) {
            adapter.messages.clear()
            adapter.notifyDataSetChanged()
            showEmptyState()
        } else {
            state_layout_message.switchState(StateLayout.CORE_STATE)
            lastState = StateLayout.CORE_STATE

            if (!isLoadMore) {
                // A refresh replaces the listed messages instead of appending to them.
                adapter.messages.clear()
            }

            result.forEach {

                //filter u18
                if (it.clickAction?.contains("/app/mainTab") == true && it.clickAction?.contains("u18") == true) {
                } else {
                    // Messages whose clickAction matches these patterns are never added to the
                    // list.
                    if (it.clickAction?.contains("/user/draft") == true) {
                    } else {
                        adapter.messages.add(it)
                    }
                }

            }

            // A refresh may have replaced every row (the load-more wrapper relays only whole-list changes).
            adapter.notifyDataSetChanged()

            markMessagesRead(result)
        }
    }

    override fun getItemCount() = adapter.itemCount

    private fun markMessagesRead(list: List<MessageOfficialBean>) {
        val unreadIds = arrayListOf<String>()
        list.map {
            // Only messages with status 1 are collected, and messages without an id are skipped.
            if (it.status == 1) {
                it.id?.let {
                    unreadIds.add(it.toString())
                }
            }
        }
        if (unreadIds.isNotEmpty()) {
            // The ids go out as one string in the list's toString form, e.g. ids 12 and 15 become
            // "[12, 15]".
            PushMessageManager.scheduleApproveMessages(MessageType.OFFICIAL, unreadIds.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(activity, "u30", "u46")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
