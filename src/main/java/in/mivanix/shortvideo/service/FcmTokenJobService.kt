/*
 * Binds the current FCM token to the signed-in user by reporting it with the user id and stoken.
 * On a true result it stores the token under PushMessageManager's user token key. The job ends at
 * once with false when the user id, stoken or token is missing. Otherwise it returns true and
 * stays open until an observer callback calls jobFinished without asking for a reschedule. The
 * network call runs on the IO scheduler and its results arrive on the main thread.
 */
package `in`.mivanix.shortvideo.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.firebase.iid.FirebaseInstanceId
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.user.account.AccountSession

class FcmTokenJobService : JobService() {
    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStartJob")
        // Each missing prerequisite returns false, so the dispatcher treats the job as done with
        // nothing sent.
        val userId = AccountSession.getInstance().userId ?: return false
        val stoken = AccountSession.getInstance().account?.stoken ?: return false
        val instanceId = FirebaseInstanceId.getInstance()
        val token = instanceId.getToken() ?: return false
        Logger.log("onStartJob:" + userId + " " + token)

        // The final false separates this user-bound report from the device-only one, which passes
        // true.
        MivanixHttpClient.instance.mApi.reportPushToken(userId, stoken, token, false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(object : io.reactivex.observers.DisposableObserver<Boolean>() {
                    override fun onNext(result: Boolean) {
                        Logger.log(result)
                        if (result) {
                            val key = PushMessageManager.getFcmTokenKey()
                            // The token is saved only on a true result, so a rejected or failed
                            // report leaves the stored token as it was.
                            PushMessageManager.saveToken(key, token)
                        }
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

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.log("onStopJob")
        // Returning false drops a stopped job instead of retrying it.
        return false
    }
}
