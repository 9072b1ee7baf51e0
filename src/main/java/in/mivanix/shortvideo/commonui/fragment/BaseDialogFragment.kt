/*
 * An abstract dialog fragment that fixes a call order for subclasses: prepare runs in onCreate,
 * onCreateView inflates getLayoutId and then calls initViews and initData, and setupListeners runs
 * on each onStart. The dialog window is given no title and a transparent background, and the back
 * key dismisses it.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

abstract class BaseDialogFragment : AppCompatDialogFragment() {

  private var activity: Activity? = null

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    activity = this.getActivity()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    prepare()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialog.window?.run {
      // Window features must be requested before the dialog content is set, so this happens in
      // onCreateView, before the content view is attached.
      requestFeature(Window.FEATURE_NO_TITLE)
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
    dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
      override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event dismisses; the matching up event falls through and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK)
          if (event.action == KeyEvent.ACTION_DOWN) {// 避免按下和松开分别执行一次
            this@BaseDialogFragment.dismiss()
            return true
          }
        return false
      }
    })
    val view = inflater.inflate(getLayoutId(), container, false)
    activity = getActivity()
    this.initViews(view)
    this.initData()
    return view
  }

  override fun onStart() {
    super.onStart()
    // Runs on every start, so listeners are set again each time the dialog returns to the
    // foreground.
    setupListeners()
    // Routes dismissal of the dialog back to this fragment's onDismiss.
    dialog.setOnDismissListener(this)
  }


  protected abstract fun getLayoutId(): Int

  protected abstract fun initViews(view: View)

  protected abstract fun initData()

  /**
   * 在[Fragment.onCreate] 后被调用
   */
  protected fun prepare() {

  }

  protected abstract fun setupListeners()

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
