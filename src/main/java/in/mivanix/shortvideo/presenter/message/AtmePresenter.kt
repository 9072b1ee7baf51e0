/*
 * Fetches a page of at-me messages through the api and delivers it to the attached AtMeListener on
 * the main thread. The request runs on the io scheduler. The spinner is shown on subscribe and
 * hidden on termination, and the subscription is kept in compositeDisposable.
 */
package `in`.mivanix.shortvideo.presenter.message

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean
import `in`.mivanix.shortvideo.ui.contract.message.AtMeListener
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class AtmePresenter  : BasePresenter<AtMeListener>() {

    /**
     * hasShownContent only decides whether the spinner shows; showList receives isLoadMore alone.
     */
    fun loadAtme(userId: String, sToken: String, lastId: Long?, count: Int,
               isLoadMore: Boolean = false, hasShownContent: Boolean = false) {
        // If compositeDisposable is null the block is skipped, so no request is sent and the view
        // gets no callback.
        compositeDisposable?.also {
            // throttleFirst keeps the first item and drops any others that arrive within 300 ms of
            // it. Items at 0 ms and 200 ms yield one, while an item at 350 ms passes too.
            val disposable = api.getAtMessages(userId, sToken,
                    lastId, count)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Runs on the calling thread, not on io; load-more calls and calls with
                        // content already shown show no spinner.
                        if (!isLoadMore && !hasShownContent) view?.showLoading()
                    }.doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<List<MessageAtmeBean>>() {
                        override fun onNext(t: List<MessageAtmeBean>) {
                            handleResult(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.error(e)
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }

                        // On success dismissLoading runs here, in doOnTerminate and in onComplete,
                        // so the view must accept repeated calls.
                        private fun handleResult(result: List<MessageAtmeBean>) {
                            view?.onDataLoaded(isLoadMore, result)
                            view?.dismissLoading()
                        }
                    })
            it.add(disposable)
        }
    }

}
