/*
 * Loads pages of videos for the given ids and cursor through two requests that differ only in the
 * api method called and the view callback that receives the page. Each call works out a user id,
 * sends it with ids, cursor and pageSize, runs the request on the io scheduler and delivers
 * results on the Android main thread. Subscriptions go into the compositeDisposable from
 * BasePresenter, and the loading state is driven by the caller's isRefresh flag.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.VideoListView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Both loads fall back to defaultUserId when TextUtils2.isBlank reports the user id. Only isRefresh
 * loads touch the loading indicator.
 */
class VideoListPresenter : BasePresenter<VideoListView>() {

    /**
     *  加载视频列表，isRefresh表示是否显示加载框
     */
    fun loadVideos(ids: String, cursor: String, pageSize: Int, isRefresh: Boolean) {
        // No session token is read in this presenter; only the user id goes into the request.
        val userId = AccountSession.getInstance().userId.let { if (TextUtils2.isBlank(it)) MivanixApplication.instance.defaultUserId else it }
        // The request is built inside the argument of add, so a null compositeDisposable skips it
        // entirely. throttleFirst drops any further item that arrives within 300 ms of the first.
        compositeDisposable
                ?.add(api.getHashTagHotVideos(userId, ids, cursor, pageSize)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { if (isRefresh) view?.showLoading() }
                        .doOnTerminate { if (isRefresh) view?.dismissLoading() }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<List<Video>>() {
                            override fun onNext(result: List<Video>) {
                                handleVideos(result)
                            }

                            // isRefresh is captured from the call, and dismissLoading also runs in
                            // doOnTerminate and onComplete. A successful refresh therefore
                            // dismisses the indicator three times, and the view must tolerate
                            // repeats.
                            private fun handleVideos(result: List<Video>) {
                                view?.showVideoList(result)
                                if (isRefresh)
                                    view?.dismissLoading()
                            }

                            // The error goes to view.error on every load, refresh or not; only the
                            // indicator handling depends on isRefresh.
                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                if (isRefresh)
                                    view?.dismissLoading()
                            }

                            override fun onComplete() {
                                if (isRefresh)
                                    view?.dismissLoading()
                            }
                        })
                )
    }

    /**
     * 加载更多视频列表
     */
    fun loadMoreVideos(ids: String, cursor: String, pageSize: Int, isRefresh: Boolean) {
        // The steps match loadVideos apart from the api method and the view callback; cursor and
        // pageSize pass straight through to the request.
        val userId = AccountSession.getInstance().userId.let { if (TextUtils2.isBlank(it)) MivanixApplication.instance.defaultUserId else it }
        compositeDisposable
                ?.add(api.getHashTagLatestVideos(userId, ids, cursor, pageSize)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { if (isRefresh) view?.showLoading() }
                        .doOnTerminate { if (isRefresh) view?.dismissLoading() }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<List<Video>>() {
                            override fun onNext(result: List<Video>) {
                                handleMoreVideos(result)
                            }

                            // The page goes to showMoreVideos, a separate callback from the
                            // showVideoList used by loadVideos.
                            private fun handleMoreVideos(result: List<Video>) {
                                view?.showMoreVideos(result)
                                if (isRefresh)
                                    view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                if (isRefresh)
                                    view?.dismissLoading()
                            }

                            // With isRefresh false, completion does nothing, since the indicator
                            // was never shown.
                            override fun onComplete() {
                                if (isRefresh)
                                    view?.dismissLoading()
                            }
                        })
                )
    }
}
