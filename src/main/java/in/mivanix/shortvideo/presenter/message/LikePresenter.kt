/*
 * Pages like messages into the attached LikeView. The request runs on the io scheduler,
 * onLikeListLoaded and the spinner calls run on the main thread, and the subscription is kept in
 * compositeDisposable.
 */
package `in`.mivanix.shortvideo.presenter.message

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.MessageLikeBean
import `in`.mivanix.shortvideo.ui.contract.message.LikeView
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LikePresenter  : BasePresenter<LikeView>() {

    fun loadLikes(userId: String, sToken: String, lastId: Long?, count: Int,
                     isLoadMore: Boolean = false, hasShownContent: Boolean = false) {
        compositeDisposable?.also {
            val disposable = api.getLikeMessages(userId, sToken,
                    lastId, count)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Runs when subscribeWith subscribes, before any response arrives. Only a
                        // first load with nothing yet shown (both flags false) gets the spinner.
                        if (!isLoadMore && !hasShownContent) view?.showLoading()
                    }.doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<List<MessageLikeBean>>() {
                        override fun onNext(t: List<MessageLikeBean>) {
                            handleResult(t)
                        }

                        // Errors are logged and passed to error, and onLikeListLoaded is not
                        // called for a failed page.
                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.error(e)
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }

                        // onLikeListLoaded gets each emitted page with the isLoadMore from
                        // loadLikes; an empty list is passed through as is.
                        private fun handleResult(result: List<MessageLikeBean>) {
                            view?.onLikeListLoaded(isLoadMore, result)
                            view?.dismissLoading()
                        }
                    })
            it.add(disposable)
        }
    }

}
