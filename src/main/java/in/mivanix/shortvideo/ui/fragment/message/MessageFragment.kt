/*
 * Shows the message screen as a pager of message pages with a tab bar. A click on a video in a
 * page goes through this fragment to a presenter that fetches the video by id, and a successful
 * fetch opens a playlist with just that video. The fragment manager handed to newInstance backs
 * both the pager adapter and the loading dialog. A tab asked for before the tab bar exists is held
 * in index until a later initTabLayout call finds it. New push messages refresh the tab counts
 * and, when the user is in this tab, reload the visible page.
 */
package `in`.mivanix.shortvideo.ui.fragment.message

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.activity.RouterActivity
import `in`.mivanix.shortvideo.commonui.widget.dialog.LoadingDialog
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.presenter.message.VideoByIdPresenter
import `in`.mivanix.shortvideo.scheme.IntentConstants
import `in`.mivanix.shortvideo.text.getStatusBarHeight
import `in`.mivanix.shortvideo.ui.contract.message.VideoByIdView
import `in`.mivanix.shortvideo.ui.activity.VideoPlayListActivity
import `in`.mivanix.shortvideo.ui.adapter.message.MessagePageAdapter
import `in`.mivanix.shortvideo.ui.fragment.LeakWatchBaseCommonFragment
import `in`.mivanix.shortvideo.ui.view.MessageTabLayout

class MessageFragment : LeakWatchBaseCommonFragment(), VideoByIdView {

	private val presenter = VideoByIdPresenter()
	/**
	 * Set only by newInstance in this code. While it is null, initData builds no pager and
	 * showLoading shows no dialog.
	 */
	var supportFragmentManager: FragmentManager? = null
	private var adapter: MessagePageAdapter? = null
	private var loadingDialogFragment: LoadingDialog? = null
	private var isFromMainPage: Boolean = false


	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Routed launches carry the flag as a string argument
		isFromMainPage = if (activity is RouterActivity && (activity as RouterActivity).isRouted) {
			// toBoolean is true only for "true" in any letter case, so a missing or any other
			// value gives false.
			arguments?.getString(IntentConstants.INTENT_FROM_MAIN_PAGE)?.toBoolean() ?: false
		} else {
			arguments?.getBoolean(IntentConstants.INTENT_FROM_MAIN_PAGE) ?: false
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.activity_message, container, false)
		// Attached here and detached in onDestroyView, so presenter callbacks reach this fragment
		// only while its view exists.
		presenter.attachView(this)
		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		initView()
		initData()
	}

	fun initView() {
		requireView().findViewById<View>(R.id.view_place_holder)?.visibility = if (isFromMainPage) View.VISIBLE else View.GONE
		(requireView().findViewById(R.id.tv_trans_toolbar_back_icon) as ImageView).visibility = View.GONE
		requireView().findViewById<TextView>(R.id.tv_toolbar_center_title).setText(R.string.mivanix_notification)
	}

	/**
	 * The tab waiting to be selected, or -1 when there is none.
	 */
	private var index = -1

	fun initData() {
		supportFragmentManager?.let {
			adapter = MessagePageAdapter(it)
			// Page adapters report clicks here so that the video can be loaded by id.
			adapter?.setVideoOpenListener(object : VideoOpenListener {
				override fun onVideoOpen(sourceType: VideoSourceType, mediaId: String, openComment: Boolean) {
					this@MessageFragment.onVideoOpen(sourceType, mediaId, openComment)
				}
			})
			requireView().findViewById<ViewPager>(R.id.viewpager_message).adapter = adapter
			// Called with the default of -1, so it applies any tab kept by an earlier call.
			initTabLayout()
		}

	}

	// Without a tab layout yet, the requested tab is kept for a later call
	fun initTabLayout(messageIndex: Int = -1) {
		// A requested tab replaces one kept earlier.
		if (messageIndex >= 0) index = messageIndex
		// Example: initTabLayout(3) before the view exists keeps 3. The later initTabLayout() from
		// initData keeps 3, finds the tab layout, selects tab 3 and resets index to -1.
		if (view?.findViewById<MessageTabLayout>(R.id.tablayout_message) != null) {
			requireView().findViewById<MessageTabLayout>(R.id.tablayout_message)?.setupViewPager(requireView().findViewById(R.id.viewpager_message), index)
			Analytics.getInstance().logEvent("u46")
			index = -1
		}else{
			index = messageIndex
		}

	}

	fun onVideoOpen(sourceType: VideoSourceType, mediaId: String, openComment: Boolean) {
		// The result comes back through getVideoByIdSuccess.
		presenter.loadVideo(mediaId, sourceType, openComment)
	}

	override fun getVideoByIdSuccess(result: Video, sourceType: VideoSourceType, openComment: Boolean) {
		val videos = ArrayList<Video>()
		videos.add(result)
		// Wraps the single video in a list and starts playback at position 0.
		VideoPlayListActivity.startWithFilters(activity, sourceType, videos, 0, openComment = openComment)
	}

	override fun error(e: Throwable) {

	}

	override fun dismissLoading() {
		try {
			// Dismissing while allowing state loss avoids an exception after the state is saved.
			// Nulling the field makes the next showLoading create a new dialog.
			loadingDialogFragment?.dismissAllowingStateLoss()
			loadingDialogFragment = null
		} catch (e: Exception) {
			Logger.instance.logException(e)
		}

	}

	override fun showLoading() {
		try {
			if (loadingDialogFragment == null) {
				loadingDialogFragment = LoadingDialog.create("")
			}
			// Runs transactions that are still pending so isAdded counts a show made just before,
			// and the same dialog is not shown twice.
			supportFragmentManager?.executePendingTransactions()
			loadingDialogFragment?.let { dialog ->
				if (dialog.isVisible) return
				if (!dialog.isAdded && supportFragmentManager != null) {
					dialog.show(supportFragmentManager!!, "LoadingDialog")
				}
			}
		} catch (e: Exception) {
			Logger.instance.logException(e)
		}
	}

	override fun onStart() {
		super.onStart()
		// Pads the top by the status bar height so the content starts below the status bar.
		requireView().findViewById<LinearLayout>(R.id.layout_message).setPadding(0, getStatusBarHeight(activity), 0, 0)
	}

	override fun onDestroyView() {
		super.onDestroyView()
		presenter.detachView()
	}

	fun onNewMessageReceived(inMsgTab: Boolean) {
		(view?.findViewById(R.id.tablayout_message) as MessageTabLayout?)?.refreshMsgNos()
		adapter?.refresh()
		// Page reloads and counter resets happen only when the user is in the message tab.
		if (inMsgTab) {
			refreshItemByPosition()
		}
	}

	private fun refreshItemByPosition() {
		// Each page position has its own stored counter: 0 official, 1 fans, 2 at-me, 3 comments,
		// 4 likes. A null counter counts as 0. Example: on page 3 with commentsNum 2, page 3
		// reloads, its badge is hidden and commentsNum becomes 0.
		val bean = PushMessageManager.getLastMessageCount()
		val viewpager = requireView().findViewById<ViewPager>(R.id.viewpager_message)
		if (viewpager.currentItem == 0) {
			if ((bean.officialNum ?: 0) > 0) {
				refreshItemData(0)
				bean.officialNum = 0
			}
		}
		if (viewpager.currentItem == 1) {
			if ((bean.fansNum ?: 0) > 0) {
				refreshItemData(1)
				bean.fansNum = 0
			}
		}
		if (viewpager.currentItem == 2) {
			if ((bean.atMeNum ?: 0) > 0) {
				refreshItemData(2)
				bean.atMeNum = 0
			}
		}
		if (viewpager.currentItem == 3) {
			if ((bean.commentsNum ?: 0) > 0) {
				refreshItemData(3)
				bean.commentsNum = 0
			}
		}
		if (viewpager.currentItem == 4) {
			if ((bean.likeNum ?: 0) > 0) {
				refreshItemData(4)
				bean.likeNum = 0
			}
		}
		// Saved on every call, even when no counter changed.
		bean.save()
	}

	/**
	 * Reloads the page only if it is a MessageBaseFragment, then hides that tab's unread badge.
	 */
	private fun refreshItemData(pos: Int) {
		(adapter?.getItem(pos) as? MessageBaseFragment)?.reload()
		(view?.findViewById(R.id.tablayout_message) as MessageTabLayout?)?.tabs?.get(pos)?.msgNo?.visibility = View.GONE

	}

	override fun onSupportVisible() {
		super.onSupportVisible()
		// Reloads the current page and hides its badge whatever the stored counts are.
		val viewpager = requireView().findViewById<ViewPager>(R.id.viewpager_message)
		(adapter?.getItem(viewpager.currentItem) as? MessageBaseFragment)?.reload()
		(view?.findViewById(R.id.tablayout_message) as MessageTabLayout?)?.tabs?.get(viewpager.currentItem)?.msgNo?.visibility = View.GONE
		if (activity != null) {
			// Analytics needs the activity, so it is skipped while detached.
			Analytics.getInstance().trackScreenWithParams(activity, "u46", "u9")
		}

	}

	companion object {
		fun newInstance(manager: FragmentManager?): MessageFragment {
			val messageFragment = MessageFragment()
			messageFragment.supportFragmentManager = manager
			return messageFragment
		}
	}

	/**
	 * openComment defaults to false, so callers such as the like list open the video without
	 * comments.
	 */
	interface VideoOpenListener {
		fun onVideoOpen(sourceType: VideoSourceType, mediaId: String, openComment: Boolean = false)
	}
}
