/*
 * Sends profile updates and avatar uploads for an AccountMessageView through getApi(), subscribing
 * each request on the io scheduler, delivering on the main thread, and keeping the subscription in
 * getDisposables(). updateProfile shows the returned Account via showAccountInfo, and uploadAvatar
 * shows the returned string via showMessage. The two differ in loading handling: updateProfile
 * leaves the indicator up after success, while uploadAvatar dismisses it on every outcome when
 * silent is false.
 */
package `in`.mivanix.shortvideo.user.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Account
import `in`.mivanix.shortvideo.user.ui.view.AccountMessageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ProfilePresenter : BasePresenter<AccountMessageView>() {

    /**
     * The six strings are passed to updateProfile unchanged, with no null or empty checks.
     */
    fun updateProfile(tid: String, gender: String, birth: String, nickName: String, sToken: String, bio: String, silent: Boolean) {
        // If getDisposables() returns null, the whole argument is skipped and no request is made.
        // throttleFirst drops emissions that arrive within 300 ms after the first one.
        getDisposables()?.add(getApi().updateProfile(tid, gender, birth, nickName, sToken, bio)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        if (!silent)
                            getView()?.showLoading()
                    }
                })

                // Loading is dismissed here only on error; on success the view takes over
                .subscribeWith(object: io.reactivex.observers.DisposableObserver<Account>() {
                    override fun onComplete() {}

                    override fun onNext(t: Account) {
                        handleResult(t)
                    }

                    // The error is shown regardless of silent. This chain has no doOnTerminate, so
                    // with silent false this is the only place where loading is dismissed.
                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent)
                            getView()?.dismissLoading()
                    }

                    // Called once per emitted Account. It does not touch the loading indicator, so
                    // with silent false the indicator stays up after success.
                    private fun handleResult(result: Account) {
                        getView()?.showAccountInfo(result)
                    }

                }))
    }

    /**
     * tid, filePath and sToken go to uploadAvatar, and the returned string is shown as a message. A
     * non-silent success calls dismissLoading three times: in handleResult, doOnTerminate and
     * onComplete.
     */
    fun uploadAvatar(tid: String, filePath: String, sToken: String, silent: Boolean) {
        getDisposables()?.add(getApi().uploadAvatar(tid, filePath, sToken)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        if (!silent)
                            getView()?.showLoading()
                    }
                })
                .doOnTerminate(object : Action {
                    // Runs before onComplete or onError reaches the observer, so on success it
                    // comes between the dismissal in handleResult and the one in onComplete.
                    override fun run() {
                        if (!silent)
                            getView()?.dismissLoading()
                    }
                })

                .subscribeWith(object: io.reactivex.observers.DisposableObserver<String>() {
                    override fun onComplete() {
                        if (!silent)
                            getView()?.dismissLoading()

                    }

                    override fun onNext(t: String) {
                        handleResult(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent)
                            getView()?.dismissLoading()
                    }

                    // onNext runs before termination, so the message is shown before the later
                    // dismissLoading calls from doOnTerminate and onComplete.
                    private fun handleResult(result: String) {
                        getView()?.showMessage(result)
                        if (!silent)
                            getView()?.dismissLoading()
                    }

                }))
    }
}
