/*
 * Network-error view bound by the parent class, then given 200dp of bottom padding beneath its
 * content.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.view.View

import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.commonui.statemanager.c.NetErrorState

class PaddedNetErrorState : NetErrorState() {

    override fun bindViews(stateView: View) {
        super.bindViews(stateView)
        stateView.setPadding(0, 0, 0, ViewUtils.dpToPx(200))

    }
}
