package `in`.mivanix.shortvideo.commonui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * A tap area that remembers where the last touch went down, so a double-tap animation can play at
 * that point. Each displayView is a new animation view for one such animation.
 */
class CustomDoubleClickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var mCurrentX = 0f
    private var mCurrentY = 0f

    val displayView: LottieAnimationView?
        get() = LottieAnimationView(context)

    fun getmCurrentX(): Float = mCurrentX

    fun getmCurrentY(): Float = mCurrentY

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            mCurrentX = ev.x
            mCurrentY = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }
}
