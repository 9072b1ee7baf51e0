/*
 * A bottom sheet dialog fragment that takes part in the fragmentation library's ISupportFragment
 * contract through a SupportFragmentDelegate. Like BaseBackFragment, it pushes each lifecycle
 * callback as a FragmentEvent into a BehaviorSubject. Most ISupportFragment callbacks are empty,
 * isSupportVisible always reports true, and onBackPressedSupport always claims the back press, so
 * subclasses override the hooks they need.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.subjects.BehaviorSubject

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragmentDelegate
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), ISupportFragment {

  /**
   * Built at field initialisation with this fragment as host, and returned unchanged by
   * getSupportDelegate.
   */
  private val delegate = SupportFragmentDelegate(this)
  private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()
  private var contentView: View? = null

  /**
   * Transitions for this sheet use the vertical animator.
   */
  override fun onCreateFragmentAnimator(): FragmentAnimator {
    return DefaultVerticalAnimator()
  }

  override fun getSupportDelegate(): SupportFragmentDelegate? {
    return delegate
  }

  /**
   * The sheet always reports itself as visible to the support framework, whatever its real state.
   */
  override fun isSupportVisible(): Boolean {
    return true
  }

  @CallSuper
  override fun onAttach(context: Context?) {
    super.onAttach(context)
    // ATTACH, CREATE and RESUME are emitted after super, and the teardown events before super, in
    // the same order as BaseBackFragment.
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

  override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {

  }

  override fun onLazyInitView(savedInstanceState: Bundle?) {

  }

  override fun onSupportVisible() {

  }

  override fun onSupportInvisible() {

  }

  @CallSuper
  override fun onStart() {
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
    super.onStop()
  }

  override fun onDestroyView() {
    lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
    super.onDestroyView()
    val group = contentView?.parent as? ViewGroup
    group?.removeView(contentView)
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

  override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {

  }

  override fun onNewBundle(args: Bundle?) {

  }

  /**
   * Returning true tells the fragmentation library that the back press is handled here.
   */
  override fun onBackPressedSupport(): Boolean {
    return true
  }

  /**
   * The fragment's view; throws when it has none (before onCreateView or after onDestroyView).
   */
  fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
