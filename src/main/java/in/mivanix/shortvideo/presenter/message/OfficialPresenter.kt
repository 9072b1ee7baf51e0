/*
 * Pages official messages into the attached OfficialMessageView using the same RxJava chain as the
 * other list presenters. The request runs on the io scheduler and the view calls on the main
 * thread. The spinner is gated by the two flags, and the subscription is kept in
 * compositeDisposable.
 */
package `in`.mivanix.shortvideo.presenter.message

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.MessageOfficialBean
import `in`.mivanix.shortvideo.ui.contract.message.OfficialMessageView
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class OfficialPresenter  : BasePresenter<OfficialMessageView>() {

    /**
     * Same contract as the other message lists: isLoadMore reaches showList, and hasShownContent
     * only hides the spinner.
     */
    fun loadOfficial(userId: String, sToken: String, lastId: Long?, count: Int,
                 isLoadMore: Boolean = false, hasShownContent: Boolean = false) {
        // A null compositeDisposable skips everything, including getOfficialMessages, so the view
        // gets neither a spinner nor a result.
        compositeDisposable?.also {
            val disposable = api.getOfficialMessages(userId, sToken, lastId, count)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // The spinner appears only when both flags are false; for example, a
                        // load-more call with isLoadMore = true never shows it.
                        if (!isLoadMore && !hasShownContent) view?.showLoading()
                    }.doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<List<MessageOfficialBean>>() {
                        override fun onNext(t: List<MessageOfficialBean>) {
                            handleResult(t)
                        }

                        // Logs first, then calls error; dismissLoading has already run from
                        // doOnTerminate.
                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.error(e)
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }

                        // showMessages receives the page before the spinner is dismissed, and
                        // onComplete and doOnTerminate dismiss it again after this.
                        private fun handleResult(result: List<MessageOfficialBean>) {
                            view?.showMessages(isLoadMore, result)
                            view?.dismissLoading()
                        }
                    })
            it.add(disposable)
        }
    }

}
