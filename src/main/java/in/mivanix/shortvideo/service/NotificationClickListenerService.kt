/*
 * Handles a tap on a push notification. If a user is signed in, it schedules approval of the
 * tapped message. It then opens the activity for the "action" link, or the main tab when no intent
 * can be built for it, and stops itself after each command.
 */
package `in`.mivanix.shortvideo.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.user.account.AccountSession

class NotificationClickListenerService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            stopSelf()
            // A null intent, such as after a restart, does nothing but stop the service.
            return super.onStartCommand(intent, flags, startId)
        }

        val link = intent.getStringExtra("action")
        val messageID = intent.getStringExtra("messageId")
        if (TextUtils2.isNotBlank(AccountSession.getInstance().userId)) {
            approveMessage(messageID)
        }
        // If UrlRouter can't build an intent for the link, the main tab route is used instead.
        val routeIntent = UrlRouter.buildIntent(this, link) ?: UrlRouter.buildIntent(this, "/app/mainTab")
        // A service has no task of its own, so the activity starts in a new one.
        startActivity(routeIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        stopSelf()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun approveMessage(messageID: String?) {
        if (TextUtils2.isBlank(messageID)) return

        val messageIDs = ArrayList<String>()
        // The ArrayList's toString gives the bracketed form, e.g. "[42]", and that string is what
        // gets scheduled.
        messageIDs.add(messageID!!)
        if (messageIDs.isNotEmpty()) {
            PushMessageManager.scheduleApproveMessages(MessageType.OFFICIAL, messageIDs.toString())
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        // The service is start-only and can't be bound.
        return null
    }
}
