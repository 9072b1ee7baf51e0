/*
 * Enum-backed single instance that sends setting events out to registered listeners, ignoring null
 * and duplicate registrations.
 */
package `in`.mivanix.shortvideo.commonui.widget.settings.event

import android.view.View

enum class SettingEventDispatcher {

    instance;

    private val listeners = ArrayList<SettingEventListener>()

    fun addListener(listener: SettingEventListener?) {
        if (listener == null || listeners.contains(listener))
            return

        listeners.add(listener)
    }

    fun removeListener(listener: SettingEventListener?) {
        if (listener == null)
            return

        listeners.remove(listener)
    }

    fun dispatchEvent(type: Int, view: View, data: Any?) {
        // Iterates a snapshot, so a listener may add or remove listeners while it is being
        // notified without disturbing this loop.
        listeners.toList().forEach {
            it.onEvent(type, view, data)
        }
    }


    object EventType {
        val code = 1
    }
}
