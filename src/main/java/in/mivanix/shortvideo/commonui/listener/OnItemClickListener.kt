package `in`.mivanix.shortvideo.commonui.listener

import android.view.View

/**
 * A tap on a list row: the row's view and its position.
 */
interface OnItemClickListener {
    fun onItemClickListener(view: View, position: Int)
}
