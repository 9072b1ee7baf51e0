/*
 * Reports the device's current FCM token to the server with no user id or stoken. On a true result
 * it stores the token under PushMessageManager's device key. The request runs on the IO scheduler
 * and its callbacks run on the main thread. onStartJob returns true while the request is pending,
 * so the job stays open until a callback calls jobFinished. It returns false at once when no token
 * is available yet.
 */
package `in`.mivanix.shortvideo.service

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.google.firebase.iid.FirebaseInstanceId
import `in`.mivanix.fcm.PushMessageManager
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.MivanixHttpClient

class FcmTokenBindDeviceJobService : JobService() {

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStartJob")
        val instanceId = FirebaseInstanceId.getInstance()
        val token = instanceId.getToken()
        if (token != null) {
            Logger.log("onStartJob: " + token)
            // Empty user id and stoken and a final true mark this as a device-only report, unlike
            // the user-bound call in FcmTokenJobService.
            MivanixHttpClient.instance.mApi.reportPushToken("", "", token, true)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(object : io.reactivex.observers.DisposableObserver<Boolean>() {
                        override fun onNext(result: Boolean) {
                            Logger.log(result)
                            if (result) {
                                val key = PushMessageManager.getFcmTokenDeviceKey()
                                PushMessageManager.saveToken(key, token)
                            }
                            // Passing false to jobFinished tells the dispatcher not to reschedule,
                            // whatever the result.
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

            // True means work is still running in the background, and the callbacks end the job.
            return true
        }
        return false
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        Logger.log("onStopJob")
        // Returning false means a job stopped by the system is dropped, not retried.
        return false
    }
}
