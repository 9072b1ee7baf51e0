/*
 * Shows a floating-notes effect: an anchor image sits in the bottom-right corner, and a message
 * loop adds a note image about once a second that fades in, scales, rotates and travels along a
 * Bezier curve before it is removed. init() builds the anchor, the note drawables and the shared
 * note layout params, then posts the first message. onMessage picks the next drawable, calls
 * addNote and posts itself again. addNote joins the scale and path animators into one set, and
 * that set's end listener removes the note. The loop runs through WeakMessageHandler, which holds
 * this layout only weakly.
 */
package `in`.mivanix.shortvideo.commonui.widget.recordplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.TypedArray
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.text.ViewUtils
import java.util.ArrayList
import java.util.Random

class RecordPlayerViewLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), WeakMessageHandler.MessageListener {

    /**
     * Set in onSizeChanged. createPathAnimator reads height, which stays 0 until the first layout
     * pass.
     */
    private var width = 0
    private var height = 0

    /**
     * Holds note1 and then note2 twice, so each cycle of three notes shows note2 twice as often as
     * note1.
     */
    private val drawables: MutableList<Drawable> = ArrayList()
    private val views: MutableList<ImageView> = ArrayList()
    private var noteHalfWidth = 0
    private var noteHalfHeight = 0
    private lateinit var noteParams: LayoutParams
    private var anchorView: ImageView? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.width = w
        this.height = h
    }

    init {
        init(context, attrs)
    }

    /**
     * These are declared after the init block, so their initializers run after init(). init() must
     * not read random, which is still unset at that point.
     */
    private var index = 0
    private val random = Random()

    private fun init(context: Context, attrs: AttributeSet?) {
        handler = WeakMessageHandler(this)
        val size = ViewUtils.dpToPx(defaultSize)
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RecordPlayerViewLayout, 0, 0)
        val viewSize = try {
            typedArray.getDimensionPixelOffset(R.styleable.RecordPlayerViewLayout_record_player_view_size, size)
        } finally {
            typedArray.recycle()
        }

        val params = LayoutParams(viewSize, viewSize)
        params.addRule(ALIGN_PARENT_BOTTOM)
        params.addRule(ALIGN_PARENT_RIGHT)
        params.rightMargin = ViewUtils.dpToPx(10)
        params.bottomMargin = ViewUtils.dpToPx(15)
        val anchor = ImageView(context)
        anchorView = anchor
        addView(anchor, params)

        val noteDrawable = resources.getDrawable(R.mipmap.note1)
        val noteDrawable2 = resources.getDrawable(R.mipmap.note2)
        for (i in 0..2) {
            drawables.add(if (i == 0) noteDrawable else noteDrawable2)
        }
        noteHalfHeight = noteDrawable.intrinsicHeight / 2
        noteHalfWidth = noteDrawable.intrinsicWidth / 2
        // Each note is laid out at half its drawable's intrinsic size, and all notes share this
        // one LayoutParams object.
        noteParams = LayoutParams(noteHalfWidth, noteHalfHeight)
        noteParams.addRule(ALIGN_PARENT_BOTTOM)
        noteParams.addRule(ALIGN_PARENT_RIGHT)
        // Centers the note on the anchor. The anchor's center lies rightMargin + viewSize/2 from
        // the right edge, and a note of width noteHalfWidth has its center noteHalfWidth/2 in from
        // its own margin.
        noteParams.rightMargin = params.rightMargin + viewSize / 2 - noteHalfWidth / 2
        // Lowers the note by its own laid-out height, so its top lines up with the anchor's
        // bottom.
        noteParams.bottomMargin = params.bottomMargin - noteHalfHeight
        // The first note appears after 50 ms, and later ones follow every frameDelay.
        handler.sendEmptyMessageDelayed(updateMessage, interval)
    }

    override fun onMessage(msg: Message) {
        if (msg.what == updateMessage) {
            // The index is advanced before use, so starting from 0 the order is 1, 2, 0, ...,
            // which gives note2, note2, note1.
            index++
            if (index >= drawables.size) {
                this.index = 0
            }
            addNote(this.index)
            // Posting again from inside the handler keeps the loop running.
            handler.sendEmptyMessageDelayed(updateMessage, frameDelay)
        }
    }

    companion object {
        private const val defaultSize = 45
        private const val updateMessage = 1
        private const val interval: Long = 50
        private const val frameDelay: Long = 1000
    }

    private lateinit var handler: WeakMessageHandler

    private fun addNote(position: Int) {
        val note = ImageView(context)
        views.add(note)
        note.setImageDrawable(drawables[position])
        addView(note, noteParams)
        val animator = createAnimator(note)
        // Removing the note on end keeps the child count bounded. Each note lives as long as the
        // longest child animation, 3000 ms.
        animator.addListener(RemoveViewListener(note))
        animator.start()
    }

    private fun createAnimator(target: View): Animator {
        val scaleAnimator = createNoteAnimator(target)
        val pathAnimator = createPathAnimator(target)
        val set = AnimatorSet()
        set.playTogether(scaleAnimator, pathAnimator)
        // An interpolator set on an AnimatorSet replaces its children's own interpolators, so the
        // path accelerates as well.
        set.interpolator = AccelerateInterpolator()
        set.setTarget(target)
        return set
    }

    private fun createNoteAnimator(target: View): AnimatorSet {
        val alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.1f, 1f)
        val scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.0f, 1.0f)
        val scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.0f, 1.0f)
        val animator = AnimatorSet()
        // Fade and scale run together for 1000 ms, then the rotation runs for 1500 ms, 2500 ms in
        // all.
        animator.duration = 1000
        animator.interpolator = AccelerateInterpolator()
        animator.playTogether(alpha, scaleX, scaleY)
        val set = AnimatorSet()
        val rotate = ObjectAnimator.ofFloat(
            target,
            View.ROTATION,
            0f,
            random.nextInt(50) - 25.5f
        )
        rotate.duration = 1500
        set.playSequentially(animator, rotate)
        return set
    }

    // Moves the note along a curve from beside the anchor view up towards its top left.
    private fun createPathAnimator(target: View): ValueAnimator? {
        val anchor = anchorView ?: return null
        // With height 800, the evaluator's fixed control points are (0, 600) and (0, 400), which
        // pull the curve toward the left edge.
        val bottomScale = ((height - height / 4).toFloat())
        val startValue =
            PointF(0f, bottomScale)
        val endValue =
            PointF(0f, (height - height / 2).toFloat())
        val evaluator = BezierPointEvaluator(startValue, endValue)

        // The path starts right of the anchor, 14 dp plus half the note's laid-out height below
        // the anchor's bottom.
        val mapY = anchor.bottom + ViewUtils.dpToPx(14) + noteHalfHeight / 2

        val control1 =
            PointF((anchor.x + anchor.width).toFloat(), mapY.toFloat())

        // The path ends at half the anchor's left offset, half an anchor height above its top.
        val mapX = anchor.left / 2

        val control2 =
            PointF(mapX.toFloat(), (anchor.top - (anchor.height / 2)).toFloat())
        // control1 and control2 are the animated endpoints, while startValue and endValue act as
        // the evaluator's control points.
        val animator =
            ValueAnimator.ofObject(evaluator, control1, control2)
        animator.addUpdateListener(PointUpdateListener(target))
        animator.duration = 3000
        return animator
    }

    private inner class RemoveViewListener(private val target: View) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            removeView(target)
            views?.remove(target)
        }
    }

    private class PointUpdateListener(private val target: View) :
        ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val point = animation.animatedValue as PointF
            target.x = point.x
            target.y = point.y
            // Alpha follows the path's progress; at fraction 0.25 the note is at 0.75.
            target.alpha = 1 - animation.animatedFraction
        }
    }
}
