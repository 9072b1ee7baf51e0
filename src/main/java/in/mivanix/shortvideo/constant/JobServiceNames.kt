/*
 * Fully qualified class names of the app's notification and job services, readable but not
 * settable outside this object. The functions at the end return the same values under the call
 * names PushMessageManager uses.
 */
package `in`.mivanix.shortvideo.constant

object JobServiceNames {

  var notificationClickServiceName = "in.mivanix.shortvideo.service.NotificationClickListenerService"
    private set
  var messageApproveServiceName = "in.mivanix.shortvideo.service.MessageApproveJobService"
    private set
  var fcmTokenBindServiceName = "in.mivanix.shortvideo.service.FcmTokenBindDeviceJobService"
    private set
  var fcmTokenServiceName = "in.mivanix.shortvideo.service.FcmTokenJobService"
    private set
  var pushMessageServiceName = "in.mivanix.shortvideo.service.PushMessageJobService"
    private set
  var messageServiceName = "in.mivanix.shortvideo.service.MessageJobService"
    private set

  // The call form PushMessageManager uses.
  fun messageJobService() = messageServiceName
  fun pushMessageJobService() = pushMessageServiceName
  /**
   * Returns the FCM token service, while deviceTokenJobService returns the token-bind service; the
   * two are easy to mix up.
   */
  fun tokenJobService() = fcmTokenServiceName
  fun approveMessageJobService() = messageApproveServiceName
  fun deviceTokenJobService() = fcmTokenBindServiceName
}
