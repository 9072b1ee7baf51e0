/*
 * Builds and shows AlertDialogs and a DatePickerDialog from string resources or plain text. Each
 * call does nothing when its context or activity is null. No dialog is returned, so callers cannot
 * dismiss one later; the listener is their only way back.
 */
package `in`.mivanix.shortvideo.util

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import `in`.mivanix.shortvideo.R
import java.util.Calendar

/**
 * Confirmation dialogs: the listener runs for the confirming (positive) button; the other button
 * only closes the dialog.
 */
object DialogUtils {

    interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    @JvmStatic
    fun showMessageDialog(context: Context?, @StringRes message: Int, @StringRes negative: Int, @StringRes positive: Int,
                          listener: DialogInterface.OnClickListener?) {
        // With no context nothing is shown and the listener never runs.
        context ?: return
        AlertDialog.Builder(context)
            .setMessage(message)
            .setNegativeButton(negative, null)
            .setPositiveButton(positive, listener)
            .show()
    }

    /**
     * The confirming button is shown in the app's highlight colour.
     */
    @JvmStatic
    fun showTitledDialogColored(activity: Activity?, @StringRes title: Int, @StringRes message: Int, @StringRes negative: Int,
                                @StringRes positive: Int, listener: DialogInterface.OnClickListener?) {
        // Skipped for a finishing activity, since a dialog then has no live window to attach to.
        if (activity == null || activity.isFinishing) return
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(negative, null)
            .setPositiveButton(positive, listener)
            .show()
        // getButton only finds the button once the dialog is shown, so the colour is set after
        // show(); the safe call covers a missing button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(ContextCompat.getColor(activity, R.color.commonui_dialog_accent))
    }

    @JvmStatic
    fun showSingleButtonDialog(context: Context?, message: String?, @StringRes button: Int, listener: DialogInterface.OnClickListener?) {
        // There is no negative button, but the back key can still close the dialog without calling
        // the listener.
        context ?: return
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(button, listener)
            .show()
    }

    @JvmStatic
    fun showTitledDialog(context: Context?, title: String?, message: String?, cancel: String?, confirm: String?,
                         listener: DialogInterface.OnClickListener?) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(cancel, null)
            .setPositiveButton(confirm, listener)
            .show()
    }

    /**
     * A date picker opened at birth ("year-month-day"; today when blank or unreadable). The chosen
     * date comes back with months counted from 1.
     */
    @JvmStatic
    fun showDatePicker(activity: Activity?, birth: String?, listener: OnDateSetListener) {
        if (activity == null || activity.isFinishing) return
        // Today's date, with the month moved to count from 1, the same convention the parsed parts
        // are read in.
        val calendar = Calendar.getInstance()
        var year = calendar.get(Calendar.YEAR)
        var month = calendar.get(Calendar.MONTH) + 1
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        // Any exception keeps the values assigned before it. For example, if parseDate returns
        // only two parts, year and month come from birth and day stays today's.
        try {
            if (!birth.isNullOrBlank()) {
                val parts = DateUtils.parseDate(birth)
                year = parts[0]
                month = parts[1]
                day = parts[2]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // DatePickerDialog counts months from 0, so the month goes in minus 1 and comes back plus
        // 1: a month of 3 opens at index 2 (March), and picking it reports 3.
        val dialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, y, m, d ->
            listener.onDateSet(y, m + 1, d)
        }, year, month - 1, day)
        dialog.show()
    }
}
