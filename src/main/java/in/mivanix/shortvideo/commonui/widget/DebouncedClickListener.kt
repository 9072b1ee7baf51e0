/*
 * Turns clicks into single or double click callbacks. A click outside the interval starts a
 * one-shot Timer that, after the delay, posts onSingleClick through a Handler; a click inside the
 * interval cancels that timer and fires onDoubleClick instead.
 */
package `in`.mivanix.shortvideo.commonui.widget

import android.os.Handler
import android.view.View
import java.util.Timer
import java.util.TimerTask

abstract class DebouncedClickListener : View.OnClickListener {
    private var pendingTimer: Timer? = null
    private var lastClickTime: Long = 0
    private val delay = 300L

    // A second click within the interval is a double click; otherwise the single click fires after the delay
    override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()

        // Example: clicks at 0 and 200 ms cancel the single click due at 300 ms and give one
        // double click; lastClickTime moves on every click, so a third at 450 ms is another double
        // click.
        if (clickTime - lastClickTime < DEBOUNCE_INTERVAL) {
            cancelPendingClick(v)
        } else {
            scheduleSingleClick(v)
        }

        lastClickTime = clickTime
    }

    abstract fun onSingleClick(v: View)
    abstract fun onDoubleClick(v: View)

    fun scheduleSingleClick(v: View) {
        // Handler() binds to the calling thread's Looper, so onSingleClick runs on the thread that
        // received the click, not the Timer thread.
        val handler = Handler()
        val timer = Timer()
        val runnable = Runnable {
            timer.cancel()
            onSingleClick(v)
        }
        val task = DelayedPostTask(handler, runnable)
        pendingTimer = timer.apply {
            schedule(task, delay)
        }
    }

    fun cancelPendingClick(v: View) {
        if (pendingTimer != null) {
            pendingTimer?.cancel()
            pendingTimer?.purge()
        }
        onDoubleClick(v)
    }

    internal class DelayedPostTask(private val handler: Handler, private val runnable: Runnable) : TimerTask() {
        override fun run() {
            handler.post(runnable)
        }
    }

    companion object {
        private val DEBOUNCE_INTERVAL = 300L
    }
}
