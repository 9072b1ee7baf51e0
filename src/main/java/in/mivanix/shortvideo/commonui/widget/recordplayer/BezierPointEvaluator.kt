/*
 * Supplies a cubic Bezier evaluator for Android property animation: the two control points are
 * fixed at construction, and the animator's start and end values become the curve's endpoints for
 * each fraction t.
 */
package `in`.mivanix.shortvideo.commonui.widget.recordplayer

import android.animation.TypeEvaluator
import android.graphics.PointF

class BezierPointEvaluator(private val control1: PointF, private val control2: PointF) :
    TypeEvaluator<PointF> {
    override fun evaluate(t: Float, startValue: PointF, endValue: PointF): PointF {
        return interpolate(t, startValue, endValue)
    }


    // Cubic Bezier point between start and end, using the two fixed control points.
    fun interpolate(t: Float, startValue: PointF, endValue: PointF): PointF {
        // The weights are (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3; at t = 0.5 they are 0.125,
        // 0.375, 0.375 and 0.125.
        val t1 = 1 - t
        val fraction = PointF()
        fraction.x =
            t1 * t1 * t1 * startValue.x + 3 * t1 * t * t1 * control1.x + 3 * t1 * t * t * control2.x + t * t * t * endValue.x
        fraction.y =
            t1 * t1 * t1 * startValue.y + 3 * t1 * t * t1 * control1.y + 3 * t1 * t * t * control2.y + t * t * t * endValue.y
        return fraction
    }
}
