/*
 * Dismisses the dialog on any click, and does nothing when the dialog reference is null.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.DialogInterface

internal object UserCenterDismissListener : DialogInterface.OnClickListener{

    override fun onClick(di: DialogInterface?, i: Int) {
        di?.dismiss()
    }

}
