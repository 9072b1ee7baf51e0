/*
 * Consumes every Back key event, both down and up, so a dialog using it ignores Back. Other keys
 * return false and are handled normally.
 */
package `in`.mivanix.shortvideo.commonui.widget.dialog

import android.content.DialogInterface
import android.view.KeyEvent

internal object BackKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(
            dialog: DialogInterface, keyCode: Int, event: KeyEvent
    ) = keyCode == KeyEvent.KEYCODE_BACK

}
