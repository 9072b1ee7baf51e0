/*
 * Keeps the app's push-message state and queues the background jobs that act on it. Unread counts
 * live in a single MessageCountBean row in the LitePal database. accumulateMessageCount merges new
 * counts into that row, getLastMessageCount and getTotalMessageCount read it, and a stored boolean
 * tip flag is raised whenever the merged total is positive. Each schedule method builds a
 * FirebaseJobDispatcher job whose service class is looked up by name from JobServiceNames, and
 * first cancels any pending job with the same tag so only the latest request waits. The token
 * methods compare the current Firebase token with the stored one and queue an upload only when
 * they differ.
 */
package `in`.mivanix.fcm

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.JobService
import com.google.firebase.iid.FirebaseInstanceId
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.constant.JobServiceNames
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.MessageCountBean
import `in`.mivanix.shortvideo.network.type.MessageType
import `in`.mivanix.shortvideo.util.SpUtils
import org.litepal.crud.DataSupport
import java.io.Serializable

object PushMessageManager {

    /**
     * Action broadcast locally by clearPushState.
     */
    val actionNewMessage = "action_new_message"

    private val keyNewMessageTip = "key_new_message_tip"
    private val keyFcmToken = "fcm_token"
    private val keyFcmTokenDevice = "fcm_token_device"

    /**
     * Read from AppInfo once, when this object is first used, so AppInfo must already be
     * initialized before the first call into this object.
     */
    private var application: Application = AppInfo.getInstance().application

    fun getFcmTokenKey() = keyFcmToken

    fun getFcmTokenDeviceKey() = keyFcmTokenDevice

    /**
     * Deletes every stored count row and lowers the tip flag; accumulateMessageCount also relies
     * on this to keep only one row.
     */
    fun clearMessageCounts() {
        if (DataSupport.isExist(MessageCountBean::class.java)) {
            DataSupport.deleteAll(MessageCountBean::class.java)
        }
        clearNewMessageTip()
    }

    fun accumulateMessageCount(messageCountBean: MessageCountBean) {
        // Incoming counts whose five fields are all null or at most zero are ignored, and the
        // stored counts and the tip stay as they were.
        if ((messageCountBean.fansNum ?: 0) <= 0 &&
                (messageCountBean.likeNum ?: 0) <= 0 &&
                (messageCountBean.atMeNum ?: 0) <= 0 &&
                (messageCountBean.commentsNum ?: 0) <= 0 &&
                (messageCountBean.officialNum ?: 0) <= 0) {
            return
        }
        // Adds the stored totals into the incoming bean, which changes the caller's object: stored
        // likeNum 3 plus incoming likeNum 2 and commentsNum 1 saves likeNum 5 and commentsNum 1,
        // for a total of 6.
        var last = getLastMessageCount()
        messageCountBean.fansNum = (messageCountBean.fansNum ?: 0) + (last.fansNum ?: 0)
        messageCountBean.likeNum = (messageCountBean.likeNum ?: 0) + (last.likeNum ?: 0)
        messageCountBean.atMeNum = (messageCountBean.atMeNum ?: 0) + (last.atMeNum ?: 0)
        messageCountBean.commentsNum = (messageCountBean.commentsNum ?: 0) + (last.commentsNum ?: 0)
        messageCountBean.officialNum = (messageCountBean.officialNum ?: 0) + (last.officialNum ?: 0)
        Logger.log("saveMsgCount ${messageCountBean.toString()}")
        // Old rows are deleted before the save so getLastMessageCount reads one merged row. This
        // also lowers the tip, which is raised again below only if the new total is positive; when
        // negative values outweigh the positive ones, it stays off.
        clearMessageCounts()
        messageCountBean.save()
        val totalMessageCount = getTotalMessageCount()
        if (totalMessageCount > 0) {
            Logger.log("setHasNewMessage")
            showNewMessageTip()
        }
    }

    private fun showNewMessageTip() {
        SpUtils.putValue(application, keyNewMessageTip, true)
    }

    fun hasNewMessageTip() = SpUtils.getValue(application, keyNewMessageTip, false) as Boolean

    fun clearNewMessageTip() {
        SpUtils.putValue(application, keyNewMessageTip, false)
    }

    /**
     * Null fields count as 0.
     */
    fun getTotalMessageCount(): Long {
        return getLastMessageCount().run {
            (fansNum ?: 0) + (likeNum ?: 0) + (atMeNum ?: 0) + (commentsNum ?: 0) + (officialNum
                    ?: 0)
        }
    }

    /**
     * Cancelling the tag first leaves at most one pending sync. The as? cast yields null when the
     * looked-up class is not a JobService, and Class.forName throws if the name does not resolve.
     */
    fun scheduleMessageSync() {
        FirebaseJobDispatcher(GooglePlayDriver(application)).run {
            cancel("message")
            val job = newJobBuilder()
                    .setService(Class.forName(JobServiceNames.messageJobService()) as? Class<out JobService>)
                    .setTag("message")
                    .build()
            mustSchedule(job)
        }
    }

    /**
     * Cancelling push_message drops an earlier payload that has not started yet, so only the
     * newest data map reaches the job.
     */
    fun schedulePushMessage(data: MutableMap<String, String>) {
        FirebaseJobDispatcher(GooglePlayDriver(application)).run {
            cancel("push_message")
            val bundle = Bundle()
            // The map travels inside a one-element ArrayList under the key map, so the job service
            // has to read it back as a list.
            val list = mutableListOf<MutableMap<String, String>>()
            list.add(data)
            bundle.putSerializable("map", list as Serializable)
            val job = newJobBuilder()
                    .setService(Class.forName(JobServiceNames.pushMessageJobService()) as? Class<out JobService>)
                    .setTag("push_message")
                    .setExtras(bundle)
                    .build()
            mustSchedule(job)
        }
    }


    fun saveToken(key: String, token: String) {
        SpUtils.putValue(application, key, token)
    }

    /**
     * Returns an empty string when nothing is stored under the key.
     */
    private fun loadStoredValue(s: String): String {
        return SpUtils.getValue(application, s, "") as String
    }

    /**
     * Returns without scheduling when Firebase has no token yet; otherwise it queues an upload
     * only when the token differs from the one saved under fcm_token. Nothing here saves the new
     * token, so the check keeps passing until saveToken is called.
     */
    fun scheduleTokenUpdate() {
        val newToken = FirebaseInstanceId.getInstance().getToken() ?: return
        if (newToken != loadStoredValue(keyFcmToken)) {
            FirebaseJobDispatcher(GooglePlayDriver(application)).run {
                cancel("UpdateFirebaseToken")
                mustSchedule(newJobBuilder()
                        .setService(Class.forName(JobServiceNames.tokenJobService()) as? Class<out JobService>)
                        .setTag("UpdateFirebaseToken")
                        .build())
            }
        }
    }

    /**
     * Returns the newest stored row, or a fresh unsaved bean with no counts when the table is
     * empty.
     */
    fun getLastMessageCount(): MessageCountBean {
        return if (DataSupport.isExist(MessageCountBean::class.java))
            DataSupport.findLast(MessageCountBean::class.java)
        else MessageCountBean()
    }

    /**
     * The tag includes messageType, so pending approvals for different types coexist, while a new
     * call for the same type replaces the pending one.
     */
    fun scheduleApproveMessages(messageType: MessageType, messageIds: String) {
        val jobTag = "approveMessage$messageType"
        FirebaseJobDispatcher(GooglePlayDriver(application)).run {
            cancel(jobTag)
            val bundle = Bundle()
            bundle.putInt("messageType", messageType.type)
            bundle.putString("messageIds", messageIds)
            mustSchedule(newJobBuilder()
                    .setService(Class.forName(JobServiceNames.approveMessageJobService()) as? Class<out JobService>)
                    .setExtras(bundle)
                    .setTag(jobTag)
                    .build())
        }
    }


    /**
     * Same check as scheduleTokenUpdate, but against fcm_token_device and with its own tag, so the
     * two uploads are tracked separately.
     */
    fun scheduleDeviceTokenUpdate() {
        val newToken = FirebaseInstanceId.getInstance().getToken() ?: return
        if (newToken != loadStoredValue(keyFcmTokenDevice)) {
            FirebaseJobDispatcher(GooglePlayDriver(application)).run {
                cancel("UpdateFirebaseDeviceToken")
                mustSchedule(newJobBuilder()
                        .setService(Class.forName(JobServiceNames.deviceTokenJobService()) as? Class<out JobService>)
                        .setTag("UpdateFirebaseDeviceToken")
                        .build())
            }
        }
    }

    /**
     * Blanks only the fcm_token entry and leaves the device token value, then broadcasts
     * actionNewMessage so local listeners can refresh.
     */
    fun clearPushState() {
        clearMessageCounts()
        saveToken(keyFcmToken, "")
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent(PushMessageManager.actionNewMessage))
    }
}
