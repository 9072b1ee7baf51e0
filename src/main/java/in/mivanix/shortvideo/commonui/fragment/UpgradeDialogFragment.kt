/*
 * Shows an upgrade prompt whose message and mode come from the arguments Bundle written by
 * newInstance. onCreateDialog reads those arguments and builds one of two AlertDialogs: a forced
 * one that cannot be cancelled and stays open after its button is pressed, or an optional one with
 * upgrade and cancel buttons. Both upgrade buttons call openMarket, which opens the store listing
 * of the running package.
 */
package `in`.mivanix.shortvideo.commonui.fragment

import android.annotation.TargetApi
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.View
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.commonui.R

class UpgradeDialogFragment : AppCompatDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, 0)
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val content = arguments?.getString("content") ?: ""
        // Throws if the fragment has no arguments, so it must be created through newInstance,
        // which always sets force_upgrade.
        val isForceUpgrade = arguments?.getBoolean("force_upgrade")!!
        setCancelable(!isForceUpgrade)

        val dialog = if (isForceUpgrade) {
            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(content)
                    .setPositiveButton(R.string.mivanix_upgrade, null)
            val dialog = builder.create()
            // A forced upgrade keeps the dialog open when the button is pressed
            dialog.setOnShowListener { it ->
                val d = it as AlertDialog
                // getButton only returns the button once the dialog is shown, so the listener is
                // set here; replacing the button's own click listener means the dialog's
                // dismiss-on-click never runs.
                val button = d.getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener(View.OnClickListener {
                    this.openMarket()
                })
            }
            dialog
        } else {
            AlertDialog.Builder(requireContext())
                    .setMessage(content)
                    .setPositiveButton(R.string.mivanix_upgrade) { _, _ -> openMarket() }
                    .setNegativeButton(R.string.mivanix_cancel, DismissListener)
                    .create()
        }
        // Together with setCancelable above, a forced dialog ignores both back presses and outside
        // touches.
        dialog.setCanceledOnTouchOutside(!isForceUpgrade)

        return dialog
    }

    fun openMarket() {
        val app = AppInfo.getInstance()
        val marketUri = Uri.parse("market://details?id=${app.getPackageName()}")
        val marketIntent = Intent(Intent.ACTION_VIEW).apply {
            data = marketUri
            setPackage("com.android.vending")
        }
        // setPackage limits the intent to one store app; if it is not installed,
        // ActivityNotFoundException is caught and the press does nothing.
        try {
            startActivity(marketIntent)
        } catch (e: ActivityNotFoundException) {
        }
    }

    companion object {
        fun newInstance(content: String, forceUpgrade: Boolean): UpgradeDialogFragment {
            val fragment = UpgradeDialogFragment()
            val args = Bundle()
            args.putString("content", content)
            args.putBoolean("force_upgrade", forceUpgrade)
            fragment.arguments = args
            return fragment
        }
    }

    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
