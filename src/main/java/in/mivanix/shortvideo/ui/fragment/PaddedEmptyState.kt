/*
 * Empty-state view that binds as its parent does, then gets 200dp of bottom padding so its content
 * is laid out above that gap.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.view.View

import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.commonui.statemanager.c.EmptyState

class PaddedEmptyState(emptyTip: Int, emptyTip1: Int) : EmptyState(emptyTip1) {

    override fun bindViews(stateView: View) {
        super.bindViews(stateView)
        stateView.setPadding(0, 0, 0, ViewUtils.dpToPx(200))
    }
}
