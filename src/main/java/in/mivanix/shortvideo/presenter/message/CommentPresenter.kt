/*
 * Pages comment messages from the api into the attached CommentListener, with the request on the
 * io scheduler and every view callback on the main thread. The chain, the spinner rules and the
 * disposal match the other message-list presenters here.
 */
package `in`.mivanix.shortvideo.presenter.message

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean
import `in`.mivanix.shortvideo.ui.contract.message.CommentListener
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CommentPresenter  : BasePresenter<CommentListener>() {

    /**
     * Pages comment messages from lastId. hasShownContent only suppresses the spinner; showList
     * gets isLoadMore alone.
     */
    fun loadComments(userId: String, sToken: String,
                     lastId: Long?, count: Int,
                     isLoadMore: Boolean = false,
                     hasShownContent: Boolean = false
    ) {
        compositeDisposable?.also {
            val disposable = api.getCommentMessages(userId, sToken,
                                                    lastId, count)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // With isLoadMore = false and hasShownContent = true the condition is
                        // false and no spinner appears; only false, false shows it.
                        if (!isLoadMore && !hasShownContent) view?.showLoading()
                    }.doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<List<MessageCommentBean>>() {
                        override fun onNext(t: List<MessageCommentBean>) {
                            handleResult(t)
                        }

                        // doOnTerminate has already called dismissLoading before this runs, so the
                        // view only needs to report the error.
                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.error(e)
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }

                        // Calling dismissLoading right after the list hides the spinner before
                        // completion arrives.
                        private fun handleResult(result: List<MessageCommentBean>) {
                            view?.onDataLoaded(isLoadMore, result)
                            view?.dismissLoading()
                        }
                    })
            // The subscription is stored in compositeDisposable with the presenter's other
            // requests; a call made while it is null sends nothing.
            it.add(disposable)
        }
    }

}
