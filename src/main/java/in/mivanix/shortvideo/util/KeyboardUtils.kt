/*
 * Shows and hides the soft keyboard through InputMethodManager and guesses from the window's
 * visible frame whether it is up. Every call does nothing, or returns false, when an argument it
 * needs is null.
 */
package `in`.mivanix.shortvideo.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {

    @JvmStatic
    fun showKeyboard(editText: EditText?, activity: Activity?) {
        editText ?: return
        activity ?: return
        // The view takes focus first, because the input method shows for the focused view.
        editText.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View?, activity: Activity?) {
        view ?: return
        activity ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The keyboard counts as showing when it covers more than a quarter of the window.
     */
    @JvmStatic
    fun isKeyboardShowing(activity: Activity?): Boolean {
        val root = activity?.window?.decorView ?: return false
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val height = root.height
        // For a 1920 px window whose visible bottom is 1200, 720 > 480 gives true. A height of 0
        // before layout gives false.
        return height > 0 && height - visible.bottom > height / 4
    }

    @JvmStatic
    fun hideKeyboardFromActivity(activity: Activity?) {
        activity ?: return
        // Any view's window token closes the keyboard for that window, so the decor view serves
        // when nothing has focus.
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        hideKeyboard(view, activity)
    }
}
