/*
 * Dismisses the dialog, whichever button or item index was clicked.
 */
package `in`.mivanix.shortvideo.ui.fragment

import android.content.DialogInterface

internal object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
