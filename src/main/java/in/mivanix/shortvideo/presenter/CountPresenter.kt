/*
 * Fetches an update count for the signed-in user and shows it on the attached IdView. The request
 * is built from the session's user id and token, runs on the RxJava io scheduler, is observed on
 * the Android main thread and is kept in the presenter's mDisposables. Only a successful response
 * reaches the view; a failure is logged and nothing else changes.
 */
package `in`.mivanix.shortvideo.presenter

import android.text.TextUtils
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.ui.contract.IdView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

class CountPresenter : BasePresenter<IdView>() {

    fun loadCount(type:Int) {
        var userId = AccountSession.getInstance().userId
        // TextUtils.isEmpty treats both null and an empty string as missing, so either one falls
        // back to the default user id.
        if (TextUtils.isEmpty(userId)) userId = MivanixApplication.instance.defaultUserId
        var sToken = AccountSession.getInstance().account?.stoken ?: ""



        // If mDisposables is null, the safe call skips evaluating its argument, so the request is
        // never subscribed at all.
        mDisposables?.add(api.getFlowUpdateCount(userId, sToken, type)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleCount(o as Long)
                    }

                    fun handleCount(count: Long) {
                        view?.showCount(count)
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                    }

                    override fun onComplete() {

                    }
                }))
    }
}
