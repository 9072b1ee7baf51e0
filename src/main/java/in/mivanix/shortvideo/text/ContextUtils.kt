/*
 * Context extensions for screen size, package lookup, network state, a permission dialog that
 * leads to app settings, and a gradient view background. ContextUtils exposes most of them as
 * static methods for Java callers. getScreenSize asks WindowManager's default display, whose size
 * can leave out system decorations such as a navigation bar. The metrics variants read resource
 * display metrics and fall back to 0 when those are missing.
 */
package `in`.mivanix.shortvideo.text

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager

fun Context.getScreenWidth(): Int = getScreenSize().x

fun Context.getScreenHeight(): Int = getScreenSize().y

/**
 * Fills a new Point in place, and each call queries the display again.
 */
fun Context.getScreenSize() = Point().apply {
    (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(this)
}

fun Context.getMetricsWidth(): Int = resources?.displayMetrics?.widthPixels ?: 0

fun Context.getMetricsHeight(): Int = resources?.displayMetrics?.heightPixels ?: 0

/**
 * getPackageInfo throws NameNotFoundException for an absent package, and that case returns false.
 * Flags 0 request no extra package details.
 */
fun Context.isPackageInstalled(packageName: String) : Boolean = try {
    packageManager.getPackageInfo(packageName, 0).let {
        it != null
    }
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    false
}

/**
 * Nullable receiver: a null context or a missing ConnectivityManager gives false. Returns true
 * only when there is an active network that reports both isConnected and state CONNECTED.
 */
fun Context?.isNetworkConnected(): Boolean {
    val connectivityManager = this?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val info = connectivityManager.activeNetworkInfo
    return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
}

/**
 * OK opens this app's system details page, where the user can change permissions. Cancel only
 * closes the dialog. packageName is the context's own package.
 */
fun Context.showPermissionDialog(content: String) {
    AlertDialog.Builder(this)
            .setMessage(content)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val intent = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", packageName, null))
                    startActivity(intent)
                }
            }).create().show()
}

/**
 * The gradient runs from (screen width, 0) to (0, screen height) and repeats beyond that. It
 * ignores the view's own size that resize receives. circle only rounds the corners to 10 dp. The
 * View.setGradientBackground in ViewUtils does the same thing.
 */
fun Context.setGradientBackground(view: View, colors: IntArray, positions: FloatArray, circle: Boolean) {
    val shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(this@setGradientBackground.getScreenWidth().toFloat(), 0f, 0f, this@setGradientBackground.getScreenHeight().toFloat(), colors, positions, Shader.TileMode.REPEAT)
        }
    }

    val shaderDrawable = PaintDrawable()
    shaderDrawable.setShape(RectShape())
    shaderDrawable.setShaderFactory(shaderFactory);
    if (circle) {
        shaderDrawable.setCornerRadius(dpToPx(10).toFloat())
    }
    view.background = shaderDrawable;

}

/**
 * The same helpers for callers that name them as ContextUtils.xxx(context, …) (Kotlin and Java).
 */
object ContextUtils {
    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.getScreenWidth()

    /**
     * A null context gives 0, unlike getScreenWidth, which takes a non-null context.
     */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = context?.getScreenHeight() ?: 0

    @JvmStatic
    fun getScreenSize(context: Context): Point = context.getScreenSize()

    @JvmStatic
    fun getMetricsWidth(context: Context): Int = context.getMetricsWidth()

    @JvmStatic
    fun getMetricsHeight(context: Context): Int = context.getMetricsHeight()

    /**
     * A null context gives false.
     */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String): Boolean = context?.isPackageInstalled(packageName) ?: false

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = context.isNetworkConnected()

    @JvmStatic
    fun showPermissionDialog(context: Context, content: String) = context.showPermissionDialog(content)
}
