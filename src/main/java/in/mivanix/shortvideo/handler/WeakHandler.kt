/*
 * Passes messages to the subclass only while the target, held through a weak reference, is still
 * reachable; after it is collected, messages are dropped.
 */
package `in`.mivanix.shortvideo.handler

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

abstract class WeakHandler<T>(target: T): Handler() {

    private val targetRef: WeakReference<T?> = WeakReference(target)

    abstract fun handleWeakMessage(target: T?, msg: Message?)

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        val target: T? = targetRef.get()
        if (target != null) {
            handleWeakMessage(target, msg)
        }
    }
}
