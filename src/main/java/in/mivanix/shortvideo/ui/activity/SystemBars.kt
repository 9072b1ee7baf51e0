package `in`.mivanix.shortvideo.ui.activity

import android.app.Activity
import `in`.mivanix.shortvideo.text.setTransparentSystemBars

/**
 * The activities here call the window helper with the activity as an argument.
 */
internal fun setTransparentSystemBars(activity: Activity) = activity.setTransparentSystemBars()
