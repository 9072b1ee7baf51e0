/*
 * Base screen on top of RouterActivity. onCreate applies the locale, sizes the content view when a
 * navigation bar is present, sets the layout, then calls initViews and initData2 in that order.
 * While the screen is resumed, a system dialog close event logs a home button event.
 */
package `in`.mivanix.shortvideo.commonui.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.text.ContextUtils
import `in`.mivanix.shortvideo.text.hasNavigationBar
import `in`.mivanix.shortvideo.util.LocaleUtils
import `in`.mivanix.shortvideo.util.SystemDialogReceiverUtils

abstract class BaseActivity : RouterActivity() {

  /**
   * This is separate from RouterActivity's private cache; the override below uses only this one.
   */
  private var viewCache: HashMap<Int, View?>? = null

  protected abstract fun getLayoutId(): Int

  protected abstract fun initViews()

  protected abstract fun initData2()


  override fun onCreate(savedInstanceState: Bundle?) {
    // RouterActivity.onCreate runs parseIntent here, which may call initData before
    // setContentView, so initData cannot depend on views.
    super.onCreate(savedInstanceState)
    LocaleUtils.applyLocale(this)
    // Must run before onConfigurationChanged reads fullScreen; it sizes the content view from
    // metrics, while later changes use screen width and height.
    applyFullScreenLayout()
    setContentView(getLayoutId())
    initViews()
    initData2()
  }


  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    if (fullScreen) {
      val frameLayout = LinearLayout.LayoutParams(ContextUtils.getScreenWidth(this), ContextUtils.getScreenHeight(this))

      val mContentParent = window.decorView.findViewById<View>(android.R.id.content)

      mContentParent?.layoutParams = frameLayout
    }
  }

  var fullScreen = false
    private set

  protected open fun applyFullScreenLayout() {
    // Set once at creation from hasNavigationBar and never recomputed on configuration changes.
    fullScreen = hasNavigationBar(this)
    if (fullScreen) {
      val frameLayout = LinearLayout.LayoutParams(ContextUtils.getMetricsWidth(this), ContextUtils.getMetricsHeight(this))
      val mContentParent = window.decorView.findViewById<View>(android.R.id.content)
      mContentParent?.layoutParams = frameLayout
    }
  }

  override fun onResume() {
    super.onResume()
    // Registering here and unregistering in onPause keeps the pair balanced and limits logging to
    // the foreground screen.
    SystemDialogReceiverUtils.registerCloseListener(this, HomeButtonListener)
  }

  override fun onPause() {
    super.onPause()
    SystemDialogReceiverUtils.unregisterCloseListener(this)
  }


  /**
   * A single object shared by every instance, so it holds no activity reference.
   */
  private object HomeButtonListener : SystemDialogReceiverUtils.CloseSystemDialogListener {

    override fun onCloseSystemDialogs() {
      Analytics.getInstance().logEvent("Homebutton_click")
    }
  }

  /**
   * A lookup that returns null is stored as null and looked up again on the next call; found views
   * are kept for the activity's lifetime.
   */
  override fun findViewCached(id: Int): View? {
    if (viewCache == null)
      viewCache = HashMap()

    var view = viewCache!![id]
    if (view == null) {
      view = findViewById(id)
      viewCache!!.put(id, view)
    }

    return view

  }
}
