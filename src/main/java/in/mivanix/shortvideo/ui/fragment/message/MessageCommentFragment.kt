/*
 * Shows the comment message list with the same paging and state handling as the at-me list, but
 * through CommentPresenter and the adapter's comments list. MessageBaseFragment triggers loadData,
 * and results come back to onDataLoaded. onDataLoaded decides whether more pages exist, replaces
 * or appends comments, switches to the core or empty state and reports status-1 messages as
 * MessageType.COMMENT. Cover and item clicks open the same media id; only the item click passes
 * true as a third argument.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.presenter.message.CommentPresenter
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.ui.contract.message.CommentListener
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.message.MessageCommentAdapter
import `in`.mivanix.shortvideo.user.account.AccountSession

class MessageCommentFragment : MessageBaseFragment(), CommentListener {

    /**
     * While this is null, cover and item clicks only log analytics.
     */
    var callback: MessageFragment.VideoOpenListener? = null

    private val presenter = CommentPresenter()

    /**
     * The adapter and its comments belong to the fragment instance, so they persist across view
     * recreation.
     */
    private var adapter = MessageCommentAdapter(object : MessageCommentAdapter.OnCommentItemClickListener {

        override fun onUserClick(comment: MessageCommentBean) {
            Analytics.getInstance().logEvent("u33_CommentListClickto27_Amount")
            UserCenterActivity.launch(this@MessageCommentFragment.activity, comment.publishUserId ?: "", "u33")
        }

        override fun onVideoCoverClick(comment: MessageCommentBean) {
            Analytics.getInstance().logEvent("u31_CommentListClickto11_Amount")
            callback?.onVideoOpen(VideoSourceType.SOURCE_MESSAGE_COMMENT, comment.mediaId ?: "")
        }

        override fun onItemClick(comment: MessageCommentBean) {
            Analytics.getInstance().logEvent("u31_CommentListClickto11_Amount")
            callback?.onVideoOpen(VideoSourceType.SOURCE_MESSAGE_COMMENT, comment.mediaId ?: "", true)
        }
    })

    override fun loadData(isLoadMore: Boolean) {
        val userId = AccountSession.getInstance().userId
        val stoken = AccountSession.getInstance().account?.stoken ?: ""
        if (isLoadMore) {
            // next page, continuing after the last loaded item
            val comment = adapter.comments.lastOrNull()
            presenter.loadComments(userId, stoken, comment?.id, pageSize, isLoadMore)
        } else {
            // The final flag is true when comments are listed or the empty state was last shown,
            // and false on the initial load.
            presenter.loadComments(userId, stoken, null, pageSize, isLoadMore, adapter.itemCount > 0 || lastState == "EmptyState")
        }
    }

    override fun onDataLoaded(isLoadMore: Boolean, result: List<MessageCommentBean>) {
        // For example, 20 results keep load-more enabled, while 7 results disable it.
        requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setHasMore(pageSize == result.size)
        // An empty load-more page with comments already listed is not treated as empty. It takes
        // the else branch and leaves the list unchanged.
        if (result.isEmpty() && (adapter.itemCount == 0 || !isLoadMore)) {
            adapter.comments.clear()
            adapter.notifyDataSetChanged()
            showEmptyState()
        } else {
            requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState(StateLayout.CORE_STATE)
            lastState = StateLayout.CORE_STATE

            // Only a first-page load discards the current comments; load-more appends to them.
            if (!isLoadMore) {
                adapter.comments.clear()
            }
            adapter.comments.addAll(result)
            // A first-page load may have replaced every comment (the load-more wrapper relays only whole-list changes).
            adapter.notifyDataSetChanged()

            // Only the new batch is checked, so comments from earlier pages are not reported
            // twice.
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
    fun reportReadMessages(result: List<MessageCommentBean>) {
        // For example, status-1 ids 3 and 8 are sent as "[3, 8]". Null ids are skipped, and no
        // call is made when the list stays empty.
        val remoteIds = ArrayList<String>()
        result.forEach { msg ->
            if (msg.status == 1) {
                msg.id?.let { remoteIds.add(it.toString()) }
            }
        }
        if (remoteIds.isNotEmpty()) {
            PushMessageManager.scheduleApproveMessages(MessageType.COMMENT, remoteIds.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.getInstance().trackScreenFrom(activity, "u33", "u46")
    }

    /**
     * The base class's onDestroyView detaches the presenter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
