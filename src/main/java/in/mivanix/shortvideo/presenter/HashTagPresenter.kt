/*
 * Fetches hashtag details for a set of ids and the trending list, and shows each on a
 * TrendHashTagView. loadHashTags ties every loading-indicator call and the error callback to
 * quiet, which defaults to true, so a default call updates the view only with the result list.
 * loadTrends has no loading state at all and only logs failures. Both requests run on the io
 * scheduler, deliver on the main thread and are tracked in mDisposables.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.HashTagOutput
import `in`.mivanix.shortvideo.network.response.bean.TrendResultBean
import `in`.mivanix.shortvideo.ui.contract.TrendHashTagView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

class HashTagPresenter : BasePresenter<TrendHashTagView>() {

    /**
     * ids is passed to the api as one string, unchanged.
     */
    fun loadHashTags(ids: String, quiet: Boolean = true) {
        mDisposables?.add(api.getHashTagsByIds(ids)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (!quiet) view?.showLoading()
                }
                .doOnTerminate {
                    if (!quiet) view?.dismissLoading()
                }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleResult(o as List<HashTagOutput>)
                    }

                    fun handleResult(result: List<HashTagOutput>) {
                        view?.showHashTags(result)
                        if (!quiet)
                            view?.dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        // With quiet set, a failed load is only logged and the view gets no
                        // callback.
                        if (!quiet)
                            view?.error(e)
                        if (!quiet)
                            view?.dismissLoading()
                    }

                    override fun onComplete() {
                        if (!quiet)
                            view?.dismissLoading()
                    }
                }))
    }

    fun loadTrends() {
        // Reading mDisposables once into a local lets the null check and the add call use the same
        // value.
        var disposables = mDisposables
        if (disposables != null) {
            disposables.add(api.getTrends()
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(o: Any) {
                            handleResult(o as TrendResultBean)
                        }

                        fun handleResult(result: TrendResultBean) {
                            // The whole TrendResultBean is handed to the view without any
                            // filtering.
                            view?.showTrendResult(result)
                        }

                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                        }

                        override fun onComplete() {

                        }
                    })
            )
        }
    }
}
