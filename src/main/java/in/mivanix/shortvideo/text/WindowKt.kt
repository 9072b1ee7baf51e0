/*
 * Activity window helpers for status and navigation bar styling, drawer locking and screen
 * measurements. @JvmName wrappers take the activity or context as an argument. The styling
 * functions branch on API level: they clear translucent flags from 19 and set bar colors from 21.
 * statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
 * FLAG_TRANSLUCENT_STATUS cleared.
 */
@file:JvmName("WindowKt")

package `in`.mivanix.shortvideo.text

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.support.v4.widget.DrawerLayout
import android.view.Display
import android.view.View
import android.view.WindowManager

/**
 * Lays content out behind the status and navigation bars without hiding them. LAYOUT_STABLE keeps
 * insets fixed as the bars show or hide. The assignment replaces any earlier systemUiVisibility
 * flags rather than adding to them.
 */
fun Activity.setImmersive() {
    val window = window
    if (Build.VERSION.SDK_INT >= 19) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
    val decorView = window.decorView
    val option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    decorView.systemUiVisibility = option
    if (Build.VERSION.SDK_INT >= 21) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }
}

fun Activity.setStatusBarColor(color: Int) {
    if (Build.VERSION.SDK_INT >= 19) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}

/**
 * Reads the platform's status_bar_height dimen. Gives 0 for a null context or when that resource
 * is not found.
 */
fun Context?.getStatusBarHeight(): Int {
    if (this == null) {
        return 0
    }
    var height = 0
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        height = resources.getDimensionPixelSize(resourceId)
    }
    return height
}

fun Activity.setTransparentStatusBar() {
    if (Build.VERSION.SDK_INT >= 19) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
}

/**
 * If no DrawerLayout has this id, findViewById returns null and nothing happens. LOCKED_CLOSED
 * keeps the drawer shut against swipes.
 */
fun Activity.lockDrawer(id: Int) {
    val layout = window
            .findViewById<DrawerLayout>(id)
    layout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
}

fun Activity.unlockDrawer(id: Int) {
    val layout = window
            .findViewById<DrawerLayout>(id)
    layout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
}

/**
 * On API 19 and 20 the translucent status flag is added back after setImmersive has cleared it.
 * From 21 the status bar becomes transparent and the navigation bar black.
 */
fun Activity.setTransparentSystemBars() {
    setImmersive()
    if (Build.VERSION.SDK_INT >= 21) {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.BLACK
    } else if (Build.VERSION.SDK_INT >= 19) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}

// Display.getRealSize is reached through reflection; 0 when it cannot be called
fun Activity.getRealScreenHeight() = windowManager.let {
    val wm = it
    val display = wm.defaultDisplay
    val point = Point()
    try {
        // getRealSize fills point with the full display size, system bars included.
        Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, point)
        point.y
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

// The real display is taller than the usable screen when a navigation bar takes space
fun Activity.hasNavigationBar(): Boolean {
    // getScreenHeight uses Display.getSize. For example, a real height of 2340 minus 2214 is 126,
    // which gives true. If the reflective call fails, real height is 0 and the result is false.
    val screenHeight = getScreenHeight()
    return getRealScreenHeight() - screenHeight > 0
}

// The same helpers for callers that pass the activity or context as the argument.
@JvmName("setTransparentSystemBarsOf")
fun setTransparentSystemBars(activity: Activity) = activity.setTransparentSystemBars()

@JvmName("getStatusBarHeightOf")
fun getStatusBarHeight(context: Context?): Int = context.getStatusBarHeight()

/**
 * Renamed for the same reason: the extension hasNavigationBar(Activity) has this JVM signature.
 */
@JvmName("hasNavigationBarOf")
fun hasNavigationBar(activity: Activity): Boolean = activity.hasNavigationBar()
