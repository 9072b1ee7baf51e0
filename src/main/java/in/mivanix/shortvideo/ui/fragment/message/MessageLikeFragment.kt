/*
 * Shows the user's likes as a paged list, with paging keyed on the id of the last loaded like.
 * loadData asks the presenter for either the first page or the next page. The presenter answers
 * through onLikeListLoaded, which fills the adapter, switches the state layout and reports unread
 * likes. A tap on a user opens that user's page. A tap on an item goes to videoOpenListener, which
 * the owner of this fragment sets.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.statemanager.layout.StateLayout
import `in`.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView
import `in`.mivanix.shortvideo.network.response.bean.MessageLikeBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.message.LikePresenter
import `in`.mivanix.shortvideo.ui.contract.message.LikeView
import `in`.mivanix.shortvideo.ui.activity.UserCenterActivity
import `in`.mivanix.shortvideo.ui.adapter.message.MessageLikeAdapter
import `in`.mivanix.shortvideo.user.account.AccountSession

class MessageLikeFragment : MessageBaseFragment(), LikeView {
	/**
	 * While null, tapping a like item opens nothing.
	 */
	var videoOpenListener: MessageFragment.VideoOpenListener? = null

	private val likePresenter = LikePresenter()
	private var likeAdapter = MessageLikeAdapter(object : MessageLikeAdapter.OnLikeItemClickListener {
		override fun onUserClick(likeitem: MessageLikeBean) {
			Analytics.getInstance().logEvent("u31_LikeListClickto27_Amount")
			// An empty id is passed when the like has no user id.
			UserCenterActivity.launch(activity, likeitem.likeUserId
					?: "", "u31")
		}

		override fun onItemClick(likeitem: MessageLikeBean) {
			Analytics.getInstance().logEvent("u31_LikeListClickto11_Amount")
			videoOpenListener?.onVideoOpen(VideoSourceType.SOURCE_MESSAGE_LIKE, likeitem.mediaId
					?: "")
		}

	})

	/**
	 * With isLoadMore set, paging goes on after the id of the last loaded like. Otherwise the list
	 * starts again from the first page.
	 */
	override fun loadData(isLoadMore: Boolean) {
		val userId = AccountSession.getInstance().userId
		val stoken = AccountSession.getInstance().account?.stoken ?: ""

		if (isLoadMore) {
			// nextId is null when nothing is loaded yet.
			val nextId = likeAdapter.beans.lastOrNull()?.id
			likePresenter.loadLikes(userId, stoken, nextId, pageSize, isLoadMore)
		} else {
			// Passed to the presenter as its last argument. It is true when rows already show or
			// the empty state was the last one shown.
			val showState = likeAdapter.itemCount > 0 || lastState.equals("EmptyState")
			likePresenter.loadLikes(userId, stoken, null, pageSize, isLoadMore, showState)
		}

	}

	override fun onLikeListLoaded(isLoadMore: Boolean, result: List<MessageLikeBean>) {
		// More pages are assumed only when a full page came back. Example: with a pageSize of 20,
		// 20 results keep paging on and 7 stop it.
		requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setHasMore(pageSize == result.size)
		// An empty first page, or an empty next page on an empty list, shows the empty state. An
		// empty next page on a filled list keeps its rows.
		if (result.isEmpty() && (!isLoadMore || likeAdapter.itemCount == 0)) {
			likeAdapter.beans.clear()
			likeAdapter.notifyDataSetChanged()
			showEmptyState()
		} else {
			requireView().findViewById<StateLayout>(R.id.state_layout_message).switchState(StateLayout.CORE_STATE)
			lastState = StateLayout.CORE_STATE
			if (!isLoadMore) {
				likeAdapter.beans.clear()
			}
			likeAdapter.beans.addAll(result)
			// A first-page load may have replaced every row (the load-more wrapper relays only whole-list changes).
			likeAdapter.notifyDataSetChanged()
			// Runs even for an empty next page. The result then has no ids, so nothing is
			// reported.
			markMessagesRead(result)
		}

	}

	override fun initRecyclerView() {
		requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).setLinearLayoutManager()
		requireView().findViewById<LoadMoreRecyclerView>(R.id.recycler_view_message).adapter = likeAdapter
	}

	override fun attachPresenter() {
		likePresenter.attachView(this)
	}

	override fun detachPresenter() {
		likePresenter.detachView()
	}

	override fun getItemCount(): Int {
		return likeAdapter.itemCount
	}

	// Reports the ids of likes with status 1 as one message batch
	fun markMessagesRead(result: List<MessageLikeBean>) {
		val messageIds = ArrayList<String>()
		// map is used only for its side effect of collecting ids.
		result.map {
			if (it.status == 1 && it.id != null) messageIds.add(it.id.toString())
		}
		if (messageIds.isNotEmpty()) {
			// The ids go as the list's text form, for example ids 12 and 15 become "[12, 15]".
			PushMessageManager.scheduleApproveMessages(MessageType.LIKE, messageIds.toString())
		}
	}

	override fun onResume() {
		super.onResume()
		Analytics.getInstance().trackScreenFrom(activity, "u31", "u46")
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
