// Stand-in for Anko (org.jetbrains.anko.sdk25.coroutines) listener helpers. The handlers run on
// the main thread in the listener itself (the callers' handlers do no suspending work).
package org.jetbrains.anko.sdk25.coroutines

import android.view.MotionEvent
import android.view.View

/**
 * On a null view (a view not found) nothing is set.
 */
fun View?.onClick(handler: (v: View?) -> Unit) {
    this?.setOnClickListener { v -> handler(v) }
}

/**
 * returnValue is what the touch listener answers (false: the touch goes on to the view).
 */
fun View?.onTouch(returnValue: Boolean = false, handler: (v: View, event: MotionEvent) -> Unit) {
    this?.setOnTouchListener { v, event ->
        handler(v, event)
        returnValue
    }
}
