package `in`.mivanix.shortvideo.commonui.widget.recordplayer

import android.os.Handler
import android.os.Message
import java.lang.ref.WeakReference

/**
 * Passes each message on the current thread's Looper to a listener held only through a
 * WeakReference, so pending messages don't keep it alive. After the listener is collected,
 * messages are dropped.
 */
class WeakMessageHandler(msgHandler: MessageListener) : Handler() {

    private val handlerRef: WeakReference<MessageListener>

    interface MessageListener {
        fun onMessage(msg: Message)
    }

    init {
        handlerRef = WeakReference(msgHandler)
    }

    override fun handleMessage(msg: Message) {
        val handler = handlerRef.get()
        handler?.onMessage(msg)
    }
}
