/*
 * Builds PopupWindows around a given content view that close themselves on interaction. Both
 * factories measure the view and make a focusable wrap-content popup with a transparent background
 * that closes on outside touches. They differ in what else dismisses it: a click on the content,
 * or in the touch variant also any press passed through the touch interceptor. The listeners guard
 * dismiss with isShowing and print any exception it throws.
 */
package `in`.mivanix.shortvideo.util

import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout

object PopupHelper {
    /**
     * 只能点击屏幕隐藏菜单
     */
    fun createClickDismissPopup(contentView: View): PopupWindow {
        if (contentView is RelativeLayout) {
        }
        // Measuring with UNSPECIFIED in both dimensions gives the content view its natural size,
        // which can be read through measuredWidth and measuredHeight before the popup is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // PopupWindow needs a background drawable, here fully transparent, so that outside touches
        // and the back key dismiss it on older Android versions.
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        contentView.setOnClickListener(PopupDismissListener(popupWindow))
        return popupWindow
    }

    /**
     * 可以触摸屏幕隐藏菜单
     */
    fun createPopupWindow(contentView: View): PopupWindow {
        if (contentView is RelativeLayout) {
            // Do nothing
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        contentView.setOnClickListener(PopupClickDismissListener(popupWindow))
        // The interceptor sees touches before the popup handles them and closes the popup on the
        // first press.
        popupWindow.setTouchInterceptor(PopupTouchDismissListener(popupWindow))
        return popupWindow
    }

    /**
     * 点击Popup内容时隐藏Popup的Click监听事件
     */
    private class PopupDismissListener internal constructor(private val mPopupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (mPopupWindow.isShowing) {
                // An exception from dismiss is printed instead of propagating out of the click.
                try {
                    mPopupWindow.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 点击Popup内容时隐藏Popup的Click监听事件
     */
    private class PopupClickDismissListener internal constructor(private val mPopupWindow: PopupWindow) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (mPopupWindow.isShowing) {
                try {
                    mPopupWindow.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * 按下时隐藏Popup的Touch监听事件
     */
    private class PopupTouchDismissListener internal constructor(private val mPopupWindow: PopupWindow) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            // Only ACTION_DOWN dismisses the popup, and returning true for every event marks each
            // one as consumed by the interceptor.
            if (event.action == MotionEvent.ACTION_DOWN && mPopupWindow.isShowing) {
                try {
                    mPopupWindow.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            return true
        }

    }
}
