/*
 * Callback contract for events sent by SettingEventDispatcher.dispatchEvent.
 */
package `in`.mivanix.shortvideo.commonui.widget.settings.event

import android.view.View

interface SettingEventListener {

    fun onEvent(type: Int, view: View?, data: Any?)
}
