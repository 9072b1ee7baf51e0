/*
 * Loads a page of feed videos for a user, an option and an optional tag, and hands them to a
 * VideoRefreshView. A call that comes within minRequestInterval of the last accepted one is
 * dropped before any request is built, using lastRequestTime, which is kept between calls. Loading
 * is shown only when quiet is false, and errors reach the view only when silentError is false. The
 * loading indicator is dismissed on every way the request can end.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.util.log.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.view.VideoRefreshView
import `in`.mivanix.shortvideo.user.ui.MivanixLoginHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

class VideoListPresenter2 : BasePresenter<VideoRefreshView>() {
    /**
     * Holds the start time of the last accepted call; dropped calls leave it unchanged.
     */
    private var lastRequestTime = 0L
    private var minRequestInterval = 100L

    fun loadVideos(opt: String, tagId: String?, page: Int, quiet: Boolean, refresh: Boolean, silentError: Boolean) {
        val currentTimeMillis = System.currentTimeMillis()
        // Drop requests that come within minRequestInterval ms of the previous one
        if (currentTimeMillis - lastRequestTime < minRequestInterval) {
            return
        }
        lastRequestTime = currentTimeMillis
        var userId = MivanixLoginHelper.getInstance().accountId
        if (TextUtils2.isBlank(userId)) userId = MivanixApplication.holder.channelOrAndroidId.defaultUserId

        mDisposables?.add(
            api.getFeed(userId, opt, tagId ?: "0", page)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (!quiet) {
                        view?.showLoading()
                    }
                }.doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(t: Any) {
                        handleResult(t as List<Video>)
                    }

                    fun handleResult(result: List<Video>) {
                        view?.showVideos(result, refresh)
                        view?.dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        if (!silentError) {
                            view?.error(e)
                        }
                        view?.dismissLoading()
                    }

                    override fun onComplete() {
                        view?.dismissLoading()
                        view?.clearVideos()
                    }
                })
        )
    }
}
