/*
 * Exception-state view bound by the parent class, then given 200dp of bottom padding to lift its
 * content off the bottom edge.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.view.View

import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState

class PaddedExceptionState : ExceptionState() {

    override fun bindViews(stateView: View) {
        super.bindViews(stateView)
        stateView.setPadding(0, 0, 0, ViewUtils.dpToPx(200))

    }
}
