/*
 * Fetches one video's details by id and hands the video to the attached VideoByIdView together
 * with the caller's sourceType and isAutoPlay, which are not sent to the api. The request runs on
 * the io scheduler with a spinner shown on subscribe. On failure a toast is shown instead of a
 * view error callback.
 */
package `in`.mivanix.shortvideo.presenter.message

import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.message.VideoByIdView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class VideoByIdPresenter  : BasePresenter<VideoByIdView>() {


    fun loadVideo(videoId: String, sourceType: VideoSourceType, isAutoPlay: Boolean) {
        var userId = AccountSession.getInstance().userId
        // Fall back to the application's own id when no user is signed in
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }

        compositeDisposable?.also {
            // Unlike the list presenters, this shows the spinner on every call, since there is no
            // flag to suppress it.
            val disposable = api.getVideoDetail(userId, videoId)
                    .throttleFirst(300L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view?.showLoading() }
                    .doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<Video>() {
                        override fun onNext(t: Video) {
                            handleResult(t)
                        }

                        // The toast uses the application context rather than the view, so it
                        // appears even when no view is attached. The view only receives
                        // dismissLoading, which doOnTerminate has already sent.
                        override fun onError(e: Throwable) {
                            val tc = MivanixApplication.instance
                            Toast.makeText(tc, R.string.mivanix_scheme_video_not_exist,
                                    Toast.LENGTH_SHORT)
                                    .show()

                            Logger.logError(e)
                            view?.dismissLoading()
                        }

                        override fun onComplete() {
                        }

                        // Passes the video with the sourceType and isAutoPlay captured from
                        // loadVideo, then dismisses the spinner.
                        private fun handleResult(video: Video) {
                            view?.getVideoByIdSuccess(video, sourceType, isAutoPlay)
                            view?.dismissLoading()
                        }
                    })

            it.add(disposable)
        }
    }

}
