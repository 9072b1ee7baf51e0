/*
 * Screen dimension getters that read values cached on the application instance. When the cached
 * value is zero or negative, they measure the screen and store both width and height, so whichever
 * getter runs first fills both.
 */
package `in`.mivanix.shortvideo.e

import android.content.Context
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.text.ContextUtils

val Context.screenWidth: Int
    get() {
        var width = MivanixApplication.INSTANCE.screenWidth
        if (width <= 0) {
            val size = ContextUtils.getScreenSize(this)
            MivanixApplication.INSTANCE.screenWidth = size.x
            MivanixApplication.INSTANCE.screenHeight = size.y
            width = size.x
        }
        return width
    }

val Context.screenHeight: Int
    get() {
        var height = MivanixApplication.INSTANCE.screenHeight
        if (height <= 0) {
            val size = ContextUtils.getScreenSize(this)
            MivanixApplication.INSTANCE.screenWidth = size.x
            MivanixApplication.INSTANCE.screenHeight = size.y
            height = size.y
        }
        return height
    }
