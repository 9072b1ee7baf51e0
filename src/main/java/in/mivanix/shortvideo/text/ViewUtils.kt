/*
 * View sizing helpers, dp-to-pixel conversion and a gradient background, with ViewUtils exposing
 * them statically for Java. dpToPx uses the system display metrics, not those of a particular
 * context. setGradientBackground matches the Context version in ContextUtils but defaults circle
 * to true.
 */
package `in`.mivanix.shortvideo.text

import android.content.Context
import android.content.res.Resources
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

/**
 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 1.5
 * gives 15.0 + 0.5, which is 15, and at 2.625 gives 26.25 + 0.5, which is 26.
 */
fun dpToPx(dp: Int): Int {
    return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(), Resources.getSystem().displayMetrics) + 0.5f).toInt()
}

/**
 * A null view is ignored. Width is always forced to MATCH_PARENT. The view must already have
 * layout params, and assigning them back makes the view apply the change.
 */
fun View?.setHeight(height: Int) {
    if (this == null) {
        return;
    }
    val layoutParams = layoutParams
    layoutParams.height = height
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    this.layoutParams = layoutParams
}

/**
 * A null view is ignored. As with setHeight, the view must already have layout params.
 */
fun View?.setSize(width: Int, height: Int) {
    if (this == null) {
        return;
    }
    val layoutParams = layoutParams
    layoutParams.height = height
    layoutParams.width = width
    this.layoutParams = layoutParams
}

fun View.setGradientBackground(context: Context, colors: IntArray, positions: FloatArray, circle: Boolean = true) {
    val shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(context.getScreenWidth().toFloat(), 0f, 0f, context.getScreenHeight().toFloat(), colors, positions, Shader.TileMode.REPEAT)
        }
    }

    val shaderDrawable = PaintDrawable()
    shaderDrawable.setShape(RectShape())
    shaderDrawable.setShaderFactory(shaderFactory)
    if (circle) {
        shaderDrawable.setCornerRadius(dpToPx(10).toFloat())
    }
    background = shaderDrawable
}

/**
 * The same helpers for callers that name them as ViewUtils.xxx(…) (Kotlin and Java).
 */
object ViewUtils {
    @JvmStatic
    fun dpToPx(dp: Int): Int = `in`.mivanix.shortvideo.text.dpToPx(dp)

    @JvmStatic
    fun setHeight(view: View?, height: Int) = view.setHeight(height)

    @JvmStatic
    fun setSize(view: View?, width: Int, height: Int) = view.setSize(width, height)

    /**
     * Java callers get no default, so circle is passed explicitly.
     */
    @JvmStatic
    fun setGradientBackground(view: View, context: Context, colors: IntArray, positions: FloatArray, circle: Boolean) =
        view.setGradientBackground(context, colors, positions, circle)
}
