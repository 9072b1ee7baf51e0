/*
 * Fetches the signed-in user's message counts and merges them into PushMessageManager. It then
 * sends a local broadcast with the new-message action. The job ends with false when the user id or
 * stoken is missing. Otherwise the request runs on the IO scheduler, and its callbacks on the main
 * thread merge the counts, announce them and end the job. A failed fetch is only logged, and the
 * broadcast is skipped.
 */
package `in`.mivanix.shortvideo.service

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.network.response.bean.MessageCountBean
import `in`.mivanix.shortvideo.user.account.AccountSession

class MessageJobService : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStartJob")
        val userId = AccountSession.getInstance().userId ?: return false
        val stoken = AccountSession.getInstance().account?.stoken ?: return false
        Logger.log("getMessageCount:" + userId)

        MivanixHttpClient.instance.mApi.getMessageCount(userId, stoken)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<MessageCountBean>() {
                    override fun onNext(result: MessageCountBean) {
                        Logger.log(result)
                        // The counts are merged before the broadcast goes out, so listeners are
                        // told only after the stored counts change.
                        PushMessageManager.accumulateMessageCount(result)
                        sendNewMessageBroadcast()
                        // Passing false to jobFinished means the job is not rescheduled.
                        jobFinished(jobParameters, false)
                    }

                    override fun onError(throwable: Throwable) {
                        Logger.logError(throwable)
                        jobFinished(jobParameters, false)
                    }

                    override fun onComplete() {
                        Logger.log("onComplete")
                        jobFinished(jobParameters, false)
                    }
                })

        return true
    }

    /**
     * LocalBroadcastManager delivers only inside this app's process, and only to receivers
     * registered for the new-message action.
     */
    private fun sendNewMessageBroadcast() {
        val broadcastManager = LocalBroadcastManager.getInstance(applicationContext)
        val intent = Intent(PushMessageManager.actionNewMessage)
        broadcastManager.sendBroadcast(intent)
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStopJob")
        return false
    }
}
