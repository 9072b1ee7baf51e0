/*
 * View helpers. The click binding keeps the first click in each 500 ms window and drops the rest,
 * and it is reachable as a top-level function, a nullable View extension, or static
 * ViewClickBinder members. A separate helper adds a fixed text shadow.
 */
package `in`.mivanix.shortvideo.commonui.ext

import android.view.View
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import `in`.mivanix.shortvideo.commonui.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

fun TextView.setTextShadow() {
  val textShadowColor = context.resources.getColor(R.color.mivanix_text_shadow_color)
  // Radius 1 with a 0.5 px downward offset, using the shadow color resource.
  setShadowLayer(1f, 0f, 0.5f, textShadowColor)
}

/**
 * Each call adds a new subscription, so taps at 0, 200 and 600 ms fire the listener at 0 and 600;
 * a null view binds nothing.
 */
fun setThrottledClickListener(view: View?, onClickListener: View.OnClickListener?) {
  view?.run {
    RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread())
        .subscribe { onClickListener?.onClick(view) }
  }
}

/**
 * The same helpers for callers that name them as ViewClickBinder.xxx(…).
 */
object ViewClickBinder {
  @JvmStatic
  fun bindClick(view: View?, onClickListener: View.OnClickListener?) = setThrottledClickListener(view, onClickListener)

  @JvmStatic
  fun applyCountStyle(view: TextView?) {
    view?.setTextShadow()
  }
}

/**
 * Throttled click listener set on this view (see setThrottledClickListener); nothing on null.
 */
fun View?.clickNoRepeat(onClickListener: View.OnClickListener?) = setThrottledClickListener(this, onClickListener)
