/*
 * Processes a push payload delivered as a dispatcher job. onStartJob takes the first map from the
 * "map" extra and drops it when its userId names a different signed-in user. Otherwise it passes
 * the map to processMsg, which branches on the numeric alert type: type 1 schedules a message
 * sync, type 2 posts a notification, and type 3 does both. The JobParameters stored by onStartJob
 * are shared with finishJob, which ends the job either directly or from the notification callback.
 */
package `in`.mivanix.shortvideo.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.commonui.helper.NotificationHelper
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.user.account.AccountSession
import java.util.ArrayList

class PushMessageJobService : JobService() {
    private var pendingJobParameters: JobParameters? = null

    companion object {
        /**
         * Alert type codes are compared with the messageAlertType text after toIntOrNull. For
         * example, "3" parses to 3 and matches APP_AND_SYSTEM.
         */
        private var APP = 1
        private var SYSTEM = 2
        private var APP_AND_SYSTEM = 3
        /**
         * Keys looked up in the push data map.
         */
        const val KEY_USER = "userId"
        const val MESSAGE_ID = "messageId"
        const val MESSAGE_ALERT_TYPE = "messageAlertType"
        const val CLICK_ACTION = "clickAction"
        const val ICON = "icon"
        const val BODY = "body"
        const val TITLE = "title"

    }


    /**
     * Returns false, meaning no work remains, when no user is signed in, when the "map" extra is
     * not an ArrayList, or when its first element is missing or null. Otherwise it returns true,
     * because processing may end later in finishJob.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.i("startJob")
        // Stored before any early return so that finishJob and the notification callback can end
        // this job.
        this@PushMessageJobService.pendingJobParameters = jobParameters

        val accountSession = AccountSession.getInstance()
        val currentUserId = accountSession.userId.takeIf { it.isNotEmpty() } ?: return false
        val extras = jobParameters.extras
        val any = extras?.getSerializable("map")

        val dataList = any as? ArrayList<*>
        if (dataList != null) {
            if (dataList.isEmpty() || dataList[0] == null) {
                return false
            }
            // Only the first element is read, and it is cast to a map of string keys and values.
            val dataMap = dataList[0] as Map<String, String>
            Logger.i("PushMessageJobService  $dataMap")
            // A userId that is blank or "0" is processed for anyone. For example, "0" passes,
            // while "42" passes only when the signed-in id is "42".
            if (dataMap.containsKey(KEY_USER)) {
                // A push addressed to another user is dropped
                if (TextUtils2.isBlank(dataMap[KEY_USER]) || dataMap[KEY_USER] == "0") {
                    processMsg(dataMap)
                } else {
                    if (dataMap[KEY_USER] == currentUserId) {
                        processMsg(dataMap)

                    } else {
                        finishJob()
                        Logger.i("user id doesn't match push ${dataMap[KEY_USER]} local $currentUserId")
                    }

                }


            } else {
                // Payloads without a userId are processed without any user check.
                processMsg(dataMap)
            }
        }else{
            return false
        }

        return true
    }

    /**
     * False tells the dispatcher not to reschedule a job it stopped.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        Logger.i("onStopJob")
        return false
    }


    /**
     * Ends the job at once when messageAlertType is absent or not an integer; for example, "abc"
     * and "2.0" both give null from toIntOrNull.
     */
    private fun processMsg(data: Map<String, String>) {

        if(!data.containsKey(MESSAGE_ALERT_TYPE)){
        finishJob()
        return

        }
        val alertTypeString = data.getValue(MESSAGE_ALERT_TYPE)
        val alertType = alertTypeString.toIntOrNull()
        if(alertType == null) {
            finishJob()
            return
        }


        when {
            // The app-only branch ends the job right after scheduling the sync, while the
            // notification branches leave finishing to the notification callback.
            APP == alertType -> {
                processMsgData()
                finishJob()
            }

            SYSTEM == alertType -> {
                processNotification(data, alertType)
            }
            APP_AND_SYSTEM == alertType -> {
                processMsgData()
                processNotification(data, alertType)
            }
            else -> finishJob()
        }


    }

    private fun processMsgData() {
        PushMessageManager.scheduleMessageSync()
    }


    /**
     * Missing title, body, icon or clickAction fields default to empty strings.
     */
    private fun processNotification(data:Map<String, String>, notificationType: Int) {
        val title = if (data.containsKey(TITLE)) {
            data.getValue(TITLE)
        } else {
            ""
        }

        val content = if (data.containsKey(BODY)) {
            data.getValue(BODY)
        } else {
            ""
        }

        val iconUrl = if (data.containsKey(ICON)) {
            data.getValue(ICON)
        } else {
            ""
        }

        val clickAction = if (data.containsKey(CLICK_ACTION)) {
            data.getValue(CLICK_ACTION)
        } else {
            ""
        }

        // A click action containing both "/app/mainTab" and "u18", or containing "/user/draft",
        // ends the job without a notification. Both checks are plain substring matches.
        if(clickAction.contains("/app/mainTab") && clickAction.contains("u18")){
            finishJob()
            return

        }
        if(clickAction.contains("/user/draft")){
            finishJob()
            return
        }

        // The message id is forwarded only for type 3, so type 2 notifications get an empty id.
        val messageId = if (data.containsKey(MESSAGE_ID) && notificationType == APP_AND_SYSTEM ) {
            data.getValue(MESSAGE_ID)
        } else {
            ""
        }


        // Captured now so the callback finishes the job that sent this notification, even if a
        // later onStartJob replaces the field.
        val callbackJobParameters = this@PushMessageJobService.pendingJobParameters
        NotificationHelper.sendNotification(this, title, content,
                clickAction, iconUrl, messageId, object : NotificationHelper.NotificationCallback {
            override fun onResult(success: Boolean) {
                // Ends the job whether or not sending succeeded.
                finishJob(callbackJobParameters)
            }

        })
    }

    /**
     * Ends the given job, by default the one onStartJob stored; does nothing without one. False asks
     * for no reschedule.
     */
    private fun finishJob(pendingJobParameters: JobParameters? = this.pendingJobParameters){
        if(pendingJobParameters != null){
            Logger.i("finishJob")

            this@PushMessageJobService.jobFinished(pendingJobParameters, false)
        }

    }

}
