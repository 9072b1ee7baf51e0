/*
 * Drives the follow screens: it fetches followed users, celebrity suggestions and the follow feed,
 * and sends follow requests for one user or a batch of celebrities. Every method follows one
 * pattern: read the user id and session token from AccountSession, build an api request, run it on
 * the io scheduler, observe on the Android main thread and report to the view through FollowView
 * callbacks. Each subscription is added to the compositeDisposable from BasePresenter, and the
 * methods share no other state beyond the session. Because the add uses a safe call, a null
 * compositeDisposable means the request is never built or sent.
 */
package `in`.mivanix.shortvideo.presenter

import android.text.TextUtils
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.FollowFlowOutput
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.ui.contract.FollowView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The view may be absent at any time, so every callback below goes through a safe call and is
 * dropped when no view is attached.
 */
class FollowPresenter : BasePresenter<FollowView>() {

    /**
     * 获取关注的用户列表
     */
    fun loadFollowUsers(isRefresh: Boolean) {
        // TextUtils.isEmpty covers both null and "", so a signed-out user is sent as defaultUserId.
        val userId = AccountSession.getInstance().userId.let { if (TextUtils.isEmpty(it)) MivanixApplication.instance.defaultUserId else it }
        // A missing account and an account whose stoken is null both give an empty token rather
        // than null; every method here builds the token the same way.
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""
        // The request is built inside the argument of add, so a null compositeDisposable skips
        // both subscribing and sending. throttleFirst passes the first item and drops any further
        // item that arrives within 300 ms of it.
        compositeDisposable
                ?.add(api.getFollowSortList(userId, stToken)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { if (isRefresh) view?.showLoading() }
                        .doOnTerminate { if (isRefresh) view?.dismissLoading() }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<List<RelationBean>>() {
                            override fun onNext(result: List<RelationBean>) {
                                handleUsers(result)
                            }

                            fun handleUsers(result: List<RelationBean>) {
                                view?.getFollowUserListSuccess(result)
                            }

                            // The failure is logged and passed to view.error; when isRefresh is
                            // set, the indicator is still dismissed by doOnTerminate.
                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                            }

                            // Nothing is needed here: the list was delivered in onNext and the
                            // indicator is handled by doOnTerminate.
                            override fun onComplete() {

                            }
                        })
                )
    }


    /**
     * 获取名人列表
     */
    fun loadCelebrities(page: Int) {
        // Unlike the other requests, an absent user id is sent as an empty string here and does
        // not fall back to defaultUserId.
        val userId: String = AccountSession.getInstance().userId.let { it } ?: ""
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""
        // The indicator is shown for every page, not only the first. page is passed through
        // unchanged, with a fixed 0 as the last argument.
        compositeDisposable
                ?.add(api.getCelebrityProfiles(userId, stToken, page, 0)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view?.showLoading() }
                        .doOnTerminate { view?.dismissLoading() }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<List<RelationBean>>() {
                            override fun onNext(result: List<RelationBean>) {
                                handleCelebrities(result)
                            }

                            fun handleCelebrities(result: List<RelationBean>) {
                                view?.getCelebrityListSuccess(result)
                                // dismissLoading also runs in doOnTerminate and in onComplete, so
                                // a successful load dismisses the indicator three times and the
                                // view must accept repeated calls.
                                view?.dismissLoading()
                            }

                            // On failure the indicator is dismissed only by doOnTerminate, and no
                            // list callback is made.
                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                            }

                            override fun onComplete() {
                                view?.dismissLoading()
                            }
                        })
                )
    }

    /**
     * 批量关注名人
     */
    fun batchFollowCelebrities(followIds: List<Long>) {
        val userId = AccountSession.getInstance().userId.let { if (TextUtils.isEmpty(it)) MivanixApplication.instance.defaultUserId else it }
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""

        // No loading indicator is used for batch follows; the result or failure message goes
        // straight to the view. followUser sends the same fixed "u38" argument.
        compositeDisposable
                ?.add(api.batchFollow(userId, stToken, followIds, "u38")
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<FollowResultBean>() {
                            override fun onNext(result: FollowResultBean) {
                                handleResult(result)
                            }

                            fun handleResult(result: FollowResultBean) {
                                view?.batchFollowCelebritySuccess(result)
                            }

                            // A Throwable with no message is reported as an empty string, so
                            // batchFollowCelebrityFailed never receives null.
                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.batchFollowCelebrityFailed(e.message ?: "")
                            }

                            override fun onComplete() {

                            }
                        })
                )
    }

    /**
     * 获取关注流
     */
    fun loadFollowFlow(from: String, cursor: Int, offset: Int, tabIds: Int, tabType: Int, isRefresh: Boolean) {
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""
        val userId = AccountSession.getInstance().userId.let { if (TextUtils.isEmpty(it)) MivanixApplication.instance.defaultUserId else it }
        // appId is always defaultUserId, so a signed-out user sends the same value for both userId and
        // appId.
        val appId = MivanixApplication.instance.defaultUserId
        // This method never shows the indicator but dismisses it on every outcome, both from
        // doOnTerminate and from the observer.
        compositeDisposable
                ?.add(api.getFollowFlow(userId, stToken, from, cursor, offset, tabIds, tabType, appId)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate { view?.dismissLoading() }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<FollowFlowOutput>() {
                            override fun onNext(result: FollowFlowOutput) {
                                handleFlow(result)
                            }

                            fun handleFlow(result: FollowFlowOutput) {
                                // offset and isRefresh are captured from this call's arguments and
                                // passed back unchanged with the result.
                                view?.loadFollowSuccess(offset, isRefresh, result)
                                view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                // After the error is reported, the view still gets
                                // loadFollowSuccess with an empty FollowFlowOutput for the same
                                // offset and isRefresh. A failed request therefore also ends in a
                                // loadFollowSuccess call.
                                view?.loadFollowSuccess(offset, isRefresh, FollowFlowOutput())
                                view?.dismissLoading()
                            }

                            override fun onComplete() {
                                view?.dismissLoading()
                            }
                        })
                )
    }

    /**
     * 关注用户/名人
     */
    fun followUser(followId: String) {
        val userId = AccountSession.getInstance().userId.let { if (TextUtils.isEmpty(it)) MivanixApplication.instance.defaultUserId else it }
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""
        // followId is captured by the observer, so each result is reported against the id that was
        // requested, even when several follows are in flight.
        compositeDisposable
                ?.add(api.followUser(userId, followId, stToken, "u38")
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<FollowResultBean>() {
                            override fun onNext(result: FollowResultBean) {
                                handleFollow(result)
                            }

                            fun handleFollow(result: FollowResultBean) {
                                // The result is logged before the view hears of it; no loading
                                // indicator is involved.
                                Logger.log(result)
                                view?.followSucceed(followId, true, result)
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                // Failure reports false with a null result. The error itself is
                                // only logged; view.error is not called.
                                view?.followSucceed(followId, false, null)
                            }

                            override fun onComplete() {

                            }
                        }))
    }

    /**
     * 换一组
     */
    fun refreshCelebrities(showNumber: Int, rowNumber: Int) {
        val userId = AccountSession.getInstance().userId.let { if (TextUtils.isEmpty(it)) MivanixApplication.instance.defaultUserId else it }
        val stToken: String = AccountSession.getInstance().account.let { it?.stoken } ?: ""
        // rowNumber tags the start, success and stop callbacks. For example, refreshCelebrities(6,
        // 2) calls refreshCelebritiesStart(2) on subscribe, refreshCelebritiesSuccess(2, list) on
        // the response, and refreshCelebritiesStop(2) when the stream ends.
        compositeDisposable
                ?.add(api.refreshCelebrities(userId, stToken, showNumber, rowNumber)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view?.refreshCelebritiesStart(rowNumber) }
                        .doOnTerminate { view?.refreshCelebritiesStop(rowNumber) }
                        .subscribeWith(object : io.reactivex.observers.DisposableObserver<List<RelationBean>>() {
                            override fun onNext(result: List<RelationBean>) {
                                handleRefresh(result)
                            }

                            fun handleRefresh(result: List<RelationBean>) {
                                Logger.log(result)
                                view?.refreshCelebritiesSuccess(rowNumber, result)
                            }

                            // Errors are only logged. The view learns of a failure only through
                            // refreshCelebritiesStop, with no success call.
                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                            }

                            override fun onComplete() {
                            }
                        })
                )
    }
}
