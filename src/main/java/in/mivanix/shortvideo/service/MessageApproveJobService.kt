/*
 * Tells the server which messages the signed-in user has approved, using the job's extras. The job
 * ends at once with false when the user id, stoken or extras are missing. Otherwise it sends the
 * request, returns true and finishes from whichever observer callback fires. The approveMessages
 * call runs on the IO scheduler, and its String result is only logged on the main thread. Nothing
 * is rescheduled on failure.
 */
package `in`.mivanix.shortvideo.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.user.account.AccountSession

/**
 * Sends the message type and ids from the job extras to approveMessages for the signed-in user.
 */
class MessageApproveJobService : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStartJob")
        val userId = AccountSession.getInstance().userId ?: return false
        val stoken = AccountSession.getInstance().account?.stoken ?: return false
        val data = jobParameters.extras ?: return false
        // A missing "messageType" extra reads as 0.
        val messageType = data.getInt("messageType")
        val messageIds = data.getString("messageIds")
        // Strips the list brackets, e.g. "[1, 2]" -> "1, 2"
        val ids = messageIds?.substringAfter("[")?.substringBefore("]")
        Logger.log("approveMessage:" + userId + " " + messageType + " " + ids)

        // A missing "messageIds" extra makes ids null, and it is then sent as an empty string.
        MivanixHttpClient.instance.mApi.approveMessages(userId, stoken, messageType, ids ?: "")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<String>() {
                    override fun onNext(result: String) {
                        Logger.log(result)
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
        // The job stays open until a callback calls jobFinished.
        return true
    }

    /**
     * Returning false drops the job if the system stops it.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        Logger.log("onStopJob")
        return false
    }
}
