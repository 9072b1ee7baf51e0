/*
 * Loads fan messages page by page and sends follow and unfollow requests, each through the api
 * with the work on the io scheduler and the results on the main thread. loadFans handles the
 * spinner like the other list presenters and hands each page to showFansList. follow and unfollow
 * show no spinner. They report through onFollowResult and onUnfollowResult: true with the response
 * on success, or false with null on failure. All three keep their subscriptions in
 * compositeDisposable and send nothing when it is null.
 */
package `in`.mivanix.shortvideo.presenter.message

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.MessageFansBean
import `in`.mivanix.shortvideo.ui.contract.message.FansView
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FansPresenter  : BasePresenter<FansView>() {

    /**
     * lastId and count go to getFanMessages unchanged. isLoadMore and hasShownContent stay local
     * and only steer the spinner and the flag passed to showFansList.
     */
    fun loadFans(userId: String, sToken: String, lastId: Long?, count: Int,
                 isLoadMore: Boolean = false, hasShownContent: Boolean = false) {
        compositeDisposable?.also {
            val disposable = api.getFanMessages(userId, sToken, lastId, count)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        if (!isLoadMore && !hasShownContent) view?.showLoading()
                    }.doOnTerminate { view?.dismissLoading() }
                    .subscribeWith(object : DisposableObserver<List<MessageFansBean>>() {
                        override fun onNext(t: List<MessageFansBean>) {
                            handleResult(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.error(e)
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }

                        // Calls showFansList before dismissLoading. doOnTerminate and onComplete
                        // dismiss the spinner again afterwards, so repeated calls must be harmless
                        // to the view.
                        private fun handleResult(result: List<MessageFansBean>) {
                            view?.showFansList(isLoadMore, result)
                            view?.dismissLoading()
                        }
                    })
            it.add(disposable)
        }
    }

    /**
     * The fixed fourth argument goes to followUser as is. Two calls within 300 ms build separate
     * chains, so throttleFirst does not merge them and each sends its own request.
     */
    fun follow(userId: String, followId: String, sToken: String) {
        compositeDisposable?.also {
            val disposable = api.followUser(userId, followId, sToken, "u30")
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                        override fun onNext(t: FollowResultBean) {
                            handleResult(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            // Failure reaches the view as false with a null result, so the view
                            // must not read the result unless the flag is true.
                            view?.onFollowResult(false, null)
                        }

                        // Nothing is left to do on completion, because the outcome was already
                        // reported in onNext or onError.
                        override fun onComplete() {
                        }

                        private fun handleResult(result: FollowResultBean) {
                            Logger.log(result)
                            view?.onFollowResult(true, result)
                        }
                    })
            it.add(disposable)
        }
    }

    /**
     * Mirrors follow, using unfollowUser and onUnfollowResult. There is no loading callback, so
     * onUnfollowResult is the only signal the view gets.
     */
    fun unfollow(userId: String, followId: String, sToken: String) {
        compositeDisposable?.also {
            val disposable = api.unfollowUser(userId, followId, sToken, "u30")
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                        override fun onNext(t: FollowResultBean) {
                            handleResult(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.logError(e)
                            view?.onUnfollowResult(false, null)
                        }

                        override fun onComplete() {
                        }

                        private fun handleResult(result: FollowResultBean) {
                            Logger.log(result)
                            view?.onUnfollowResult(true, result)
                        }
                    })
            it.add(disposable)
        }
    }

}
