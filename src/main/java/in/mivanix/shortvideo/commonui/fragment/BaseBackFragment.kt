/*
 * A swipe-back fragment base that republishes each lifecycle callback as a FragmentEvent on a
 * BehaviorSubject, so the RxLifecycle transformers from bindUntilEvent and bindToLifecycle can end
 * subscriptions at the matching event. It also owns one lazily created LoadingDialog: showLoading
 * adds it, dismissLoading drops it, and onDestroyView dismisses it so it cannot outlive the view.
 * disableDrawer locks an activity drawer and records its id so that onStop unlocks it again.
 * isFastClick debounces taps against the time of the last accepted click.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.CheckResult
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.commonui.widget.dialog.LoadingDialog
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.text.lockDrawer
import `in`.mivanix.shortvideo.text.unlockDrawer

import io.reactivex.Observable

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment

open class BaseBackFragment : SwipeBackFragment(), LoadingView {

  /**
   * Zero means no drawer was locked, and onStop then skips the unlock.
   */
  private var drawerLayoutId: Int = 0
  /**
   * A BehaviorSubject replays the latest event to late subscribers, so bindToLifecycle can pick
   * the end event that matches the current stage.
   */
  private val lifecycleSubject = io.reactivex.subjects.BehaviorSubject.create<FragmentEvent>()
  private var loadingDialogFragment: LoadingDialog? = null
  private var lastClickTime = 0L

  fun disableDrawer(drawerId: Int) {
    drawerLayoutId = drawerId
    activity?.lockDrawer(drawerId)
  }

  override fun dismissLoading() {
    try {
      loadingDialogFragment?.dismissAllowingStateLoss()
      loadingDialogFragment = null
    } catch (e: Exception) {
      Logger.error(e)
    }
  }

  override fun showLoading() {
    try {
      if (!isHidden) {
        if (loadingDialogFragment == null)
          loadingDialogFragment = LoadingDialog.LoadingDialogFactory.newInstance("")
        // Runs queued transactions first so that isAdded also reflects a show() still pending from
        // an earlier call, which keeps the same dialog from being added twice.
        fragmentManager?.executePendingTransactions()
        if (!loadingDialogFragment!!.isVisible && !loadingDialogFragment!!.isAdded) {
          loadingDialogFragment?.show(
            fragmentManager, "LoadingDialog"
          )
        }
      }
    } catch (e: Exception) {
      Logger.error(e)
    }
  }

  @CheckResult
  fun lifecycle(): Observable<FragmentEvent> {
    // hide() hands out only the Observable side, so callers can listen but cannot push events.
    return lifecycleSubject.hide()
  }

  @CheckResult
  fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T> {
    return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
  }

  @CheckResult
  fun <T> bindToLifecycle(): LifecycleTransformer<T> {
    return RxLifecycleAndroid.bindFragment<T>(lifecycleSubject)
  }

  @CallSuper
  override fun onAttach(context: Context?) {
    super.onAttach(context)
    lifecycleSubject.onNext(FragmentEvent.ATTACH)
  }

  @CallSuper
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    lifecycleSubject.onNext(FragmentEvent.CREATE)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setParallaxOffset(0.5f)
  }

  @CallSuper
  override fun onStart() {
    // Teardown-side events (START here, then PAUSE, STOP, DESTROY_VIEW, DESTROY, DETACH) are
    // emitted before super, while ATTACH, CREATE and RESUME are emitted after super.
    lifecycleSubject.onNext(FragmentEvent.START)
    super.onStart()
  }

  @CallSuper
  override fun onResume() {
    super.onResume()
    lifecycleSubject.onNext(FragmentEvent.RESUME)
  }

  @CallSuper
  override fun onPause() {
    lifecycleSubject.onNext(FragmentEvent.PAUSE)
    super.onPause()
  }

  @CallSuper
  override fun onStop() {
    lifecycleSubject.onNext(FragmentEvent.STOP)
    // Unlocks only when disableDrawer was called earlier.
    if (drawerLayoutId != 0) {
      activity?.unlockDrawer(drawerLayoutId)
    }
    super.onStop()
  }

  override fun onDestroyView() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
    dismissLoading()
    super.onDestroyView()
  }

  @CallSuper
  override fun onDestroy() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY)
    super.onDestroy()
  }

  override fun onDetach() {
    lifecycleSubject.onNext(FragmentEvent.DETACH)
    super.onDetach()
  }

  fun isFastClick(): Boolean {
    val curClickTime = System.currentTimeMillis()
    val timeD = curClickTime - lastClickTime
    // A repeat within 1 to 799 ms of the last accepted click counts as fast and leaves
    // lastClickTime unchanged. Example: accepted at 1000, tap at 1500 gives 500 and returns true;
    // tap at 1900 gives 900, returns false and stores 1900. A zero gap, or the first call with
    // lastClickTime 0, is accepted.
    return if (1 <= timeD && 800 > timeD) {
      true
    } else {
      lastClickTime = curClickTime
      false
    }
  }


  /**
   * Errors reported through LoadingView are ignored here unless a subclass overrides this.
   */
  override fun error(e: Throwable) {

  }

  /**
   * The fragment's view; throws when it has none (before onCreateView or after onDestroyView).
   */
  fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
