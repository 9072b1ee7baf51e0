/*
 * Posts a high-priority notification on the "channel_id_marketing" channel, and a tap on it starts
 * the service named by JobServiceNames. sendNotification builds the intent and the builder, then
 * either posts at once or first loads a large icon through ImageLoader and posts from its
 * callback. showNotification ensures that the channel exists on API 26 and up, posts the
 * notification, updates the app badge and reports to the callback. Separate helpers check whether
 * notifications are enabled and open the system settings screen for them.
 */
package `in`.mivanix.shortvideo.commonui.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import `in`.mivanix.shortvideo.badge.BadgeManager
import `in`.mivanix.shortvideo.constant.JobServiceNames
import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.util.ImageLoader
import java.util.Random

object NotificationHelper {

    fun sendNotification(
        context: Context,
        title: String?,
        message: String?,
        action: String?,
        icon: String?,
        messageId: String?,
        callback: NotificationCallback?
    ) {
        // Class.forName throws ClassNotFoundException if the named class cannot be loaded, and
        // nothing here catches it.
        val intent = Intent(
            context,
            Class.forName(
                JobServiceNames.notificationClickServiceName
            )
        )
        intent.putExtra("action", action)
        intent.putExtra("messageId", messageId)
        // A random id means each notification is added rather than replacing an earlier one. It is
        // also the request code, so each keeps its own action and messageId. It is set as the
        // content intent, so a tap starts the service.
        val notificationId = Random().nextInt()
        val deletePendingIntent = PendingIntent.getService(
            context,
            notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT
        )

        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val builder = NotificationCompat.Builder(context, "channel_id_marketing")
            .setSmallIcon(R.mipmap.mivanix_notification_icon)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setSound(sound)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(deletePendingIntent)
        // Without an icon the notification is posted on this call; otherwise it is posted later,
        // once ImageLoader answers for a 400x400 bitmap.
        if (icon.isNullOrEmpty()) {
            showNotification(context, builder, notificationId, callback)

        } else {
            ImageLoader.loadBitmap(context, icon, 400, 400, object : ImageLoader.ImageCallback {
                override fun onFailure() {
                    // When the load fails the launcher icon is used instead, so the notification
                    // is still shown.
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                    showNotification(context, builder, notificationId, callback)
                }

                override fun onSuccess(bitmap: Bitmap?) {
                    builder.setLargeIcon(bitmap)
                    showNotification(context, builder, notificationId, callback)
                }
            })
        }
    }

    /**
     * When context or builder is null it returns without calling the callback, so the callback
     * only ever receives true.
     */
    private fun showNotification(
        context: Context?,
        builder: NotificationCompat.Builder?,
        notificationId: Int,
        callback: NotificationCallback?
    ) {
        if (context == null || builder == null) {
            return
        }
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        // Notification channels exist only from API 26; the channel is created before every post,
        // because the builder already names this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                "channel_id_marketing",
                "marketing",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.setShowBadge(true)
            notificationManager?.createNotificationChannel(mChannel)
        }
        val build = builder.build()
        notificationManager?.notify(notificationId, build)
        // Passes a count of 1 together with the built notification to BadgeManager.
        BadgeManager.updateBadge(context, 1, build)
        callback?.onResult(true)
    }

    interface NotificationCallback {
        fun onResult(success: Boolean)
    }

    /**
     * A null context is reported as enabled (true).
     */
    fun isNotificationEnabled(context: Context?): Boolean {
        return if (context != null) {
            val manager: NotificationManagerCompat = NotificationManagerCompat.from(context)
            return manager.areNotificationsEnabled()
        } else true
    }

    fun openNotificationSettings(context: Context?) {
        if (context == null) {
            return
        }
        val intent: Intent = Intent(Settings.ACTION_SETTINGS)
        // The test is strictly greater than O, so API 26 itself falls through to the app details
        // page; only later versions open the app's notification settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo?.uid)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }
}
