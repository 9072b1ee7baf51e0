/*
 * A shared dialog button listener whose only action is closing the dialog that was tapped.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
