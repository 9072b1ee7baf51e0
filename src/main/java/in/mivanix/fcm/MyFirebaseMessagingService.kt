/*
 * Receives Firebase Cloud Messaging messages; when a message has a non-empty data map it is logged
 * and passed to PushMessageManager.schedulePushMessage, and any other message is dropped.
 */
package `in`.mivanix.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import `in`.mivanix.shortvideo.logging.Logger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage?) {
        if (message != null) {
            message.data?.let {
                if (it.isNotEmpty()) {
                    Logger.log("Message data payload: $it")
                    PushMessageManager.schedulePushMessage(it)
                }
            }
        }
    }
}
