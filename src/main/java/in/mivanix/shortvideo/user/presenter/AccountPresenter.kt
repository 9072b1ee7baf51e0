/*
 * Sends account requests (social login, token login, verification-code requests and mobile
 * binding) through getApi() and reports the results to the attached view. Each public method
 * builds one request observable, subscribes it on the io scheduler, delivers on the Android main
 * thread, and registers the subscription in getDisposables() so the base presenter can cancel it.
 * With silent false, showLoading runs on subscribe and dismissLoading runs on result, termination
 * and completion; with silent true, only results and errors reach the view. Results reach the view
 * only when it also implements AccountCallback or the imported AccountActionView type; otherwise
 * they are dropped after loading is dismissed.
 */
package `in`.mivanix.shortvideo.user.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Account
import `in`.mivanix.shortvideo.user.ui.view.AccountPresenter as AccountActionView
import `in`.mivanix.shortvideo.user.ui.view.AccountCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * V only has to be a LoadingView; the narrower callbacks are reached by safe casts of getView()
 * when a result arrives, so one presenter can serve views that implement any subset of them.
 */
class AccountPresenter<V : LoadingView> : BasePresenter<V>() {
    companion object {
        /**
         * Login type codes accepted by login; callers get them through the getters below because
         * the constants are private.
         */
        private val LOGIN_TYPE_GOOGLE = 0
        private val LOGIN_TYPE_FACEBOOK = 1
        /**
         * Sent as the platform field of the login and bindMobile requests. It is not sent with
         * sendVerifyCode.
         */
        private val PLATFORM_TYPE = 0

        fun getLoginTypeGoogle() : Int {
            return LOGIN_TYPE_GOOGLE
        }

        fun getLoginTypeFacebook() : Int {
            return LOGIN_TYPE_FACEBOOK
        }

    }

    /**
     * Each null Account field becomes "" before sending, so the request always carries all six
     * strings plus PLATFORM_TYPE. For example, loginType 1 with a null nick calls
     * loginWithFacebook with nick "". The emitted Account goes to AccountCallback.showAccount.
     */
    fun login(loginType: Int, account: Account, silent: Boolean) {
        val rid = account.rid ?: ""
        val token = account.token ?: ""
        val sex = account.sex ?: ""
        val birth = account.birth ?: ""
        val avatar = account.avatar ?: ""
        val nick = account.nick ?: ""
        // The login type selects the endpoint; any other type sends nothing
        val observable = when (loginType) {
            LOGIN_TYPE_GOOGLE -> getApi().loginWithGoogle(
                    rid,
                    token,
                    sex,
                    birth,
                    avatar,
                    nick,
                    PLATFORM_TYPE
            )
            LOGIN_TYPE_FACEBOOK -> getApi().loginWithFacebook(
                    rid,
                    token,
                    sex,
                    birth,
                    avatar,
                    nick,
                    PLATFORM_TYPE
            )
            else -> return
        }
        // With the safe call, if getDisposables() returns null Kotlin does not evaluate the
        // argument, so the chain is never subscribed and no request goes out. throttleFirst passes
        // the first emission and drops any others within the following 300 ms.
        getDisposables()?.add(observable
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    // doOnSubscribe sits after subscribeOn, so this runs on the thread that calls
                    // login, not on the io scheduler, and the indicator appears before the request
                    // starts.
                    override fun accept(disposable: Disposable) {
                        if (!silent) {
                            getView()?.showLoading()
                        }
                    }
                })
                .doOnTerminate(object : Action {
                    // In RxJava 2 this action runs before onComplete or onError is forwarded. On a
                    // non-silent success, dismissLoading is therefore called three times: in
                    // handleResult, here, then in onComplete. On an error it is called twice.
                    override fun run() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }
                })

                .subscribeWith(object: io.reactivex.observers.DisposableObserver<Account>() {
                    override fun onComplete() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    override fun onNext(t: Account) {
                        handleResult(t)
                    }

                    // Errors are logged and passed to the view even when silent is true; only the
                    // loading dismissal depends on silent.
                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    // The cast yields null for a view that is not an AccountCallback, so the
                    // Account is dropped while loading is still dismissed.
                    private fun handleResult(result: Account) {
                        (getView() as? AccountCallback)?.showAccount(result)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                }))
    }

    /**
     * Same pipeline as login, but it sends the given id and token with PLATFORM_TYPE to the login
     * endpoint. Both are non-null, so no defaults are applied, and the result goes to
     * AccountCallback.showAccount.
     */
    fun loginByToken(id: String, token: String, silent: Boolean) {
        getDisposables()?.add(getApi().login(
            id,
            token,
            PLATFORM_TYPE
        ).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        if (!silent) {
                            getView()?.showLoading()
                        }
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }
                })

                .subscribeWith(object: io.reactivex.observers.DisposableObserver<Account>() {
                    override fun onComplete() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    override fun onNext(t: Account) {
                        handleResult(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    private fun handleResult(result: Account) {
                        (getView() as? AccountCallback)?.showAccount(result)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                }))
    }

    /**
     * mobile and type go to requestToken unchanged. The emitted string is not passed on; its
     * arrival only triggers onVerifyCodeSent on views that implement AccountActionView.
     */
    fun sendVerifyCode(mobile: String, type: Int, silent: Boolean) {
        getDisposables()?.add(getApi().requestToken(mobile, type)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        if (!silent) {
                            getView()?.showLoading()
                        }
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }
                })

                .subscribeWith(object: io.reactivex.observers.DisposableObserver<String>() {
                    override fun onComplete() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    override fun onNext(t: String) {
                        handleResult(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    private fun handleResult(result: String) {
                        (getView() as? AccountActionView)?.onVerifyCodeSent()
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                }))
    }

    /**
     * Nulls become 0 for tid and "" for the strings. PLATFORM_TYPE goes third here, right after
     * mobile, not last as in login.
     */
    fun bindMobile(tid: Long?, mobile: String?, refType: String?, rid: String?, verifyCode: String?, sToken: String?, silent: Boolean) {
        getDisposables()?.add(getApi().bindMobile(
                tid ?: 0,
                mobile ?: "",
                PLATFORM_TYPE,
                refType ?: "",
                rid ?: "",
                verifyCode ?: "",
                sToken ?: ""
        ).throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        if (!silent) {
                            getView()?.showLoading()
                        }
                    }
                })
                .doOnTerminate(object : Action {
                    override fun run() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }
                })

                .subscribeWith(object: io.reactivex.observers.DisposableObserver<String>() {
                    override fun onComplete() {
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    override fun onNext(t: String) {
                        handleResult(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.error(e)
                        getView()?.error(e)
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                    // The returned string is ignored; success only calls onAccountInfoUpdated on
                    // views that implement AccountActionView, and errors go to error() as in the
                    // other methods.
                    private fun handleResult(result: String) {
                        (getView() as? AccountActionView)?.onAccountInfoUpdated()
                        if (!silent) {
                            getView()?.dismissLoading()
                        }
                    }

                }))
    }
}
