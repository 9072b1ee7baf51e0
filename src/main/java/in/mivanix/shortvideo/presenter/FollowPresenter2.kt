/*
 * Sends follow and unfollow requests and loads a user profile through the inherited api, and
 * reports each outcome to the attached UserProfileView. Each method builds one RxJava chain that
 * runs the request on the io scheduler, delivers results on the Android main thread and is
 * registered in compositeDisposable. A success reaches the view with a true flag and the response;
 * a failure is logged and reported with false and null, or through error() for the profile.
 * Because the call on compositeDisposable is a safe call, its argument is not evaluated while that
 * field is null, so no request is built or sent.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.ProfileBean
import `in`.mivanix.shortvideo.ui.contract.UserProfileView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class FollowPresenter2 : BasePresenter<UserProfileView>() {
    fun follow(userId:String,followId:String,sToken:String) {
        // throttleFirst passes only the first emission in each 300 ms window of this one chain;
        // every call to follow builds a fresh chain, so separate calls are not merged. The literal
        // "u27" is always sent as the last argument.
        compositeDisposable?.add(api.followUser(userId,followId,sToken,"u27")
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                    override fun onNext(result: FollowResultBean) {
                        handleResult(result)
                    }

                    fun handleResult(result: FollowResultBean) {
                        view?.followSucceed(true, result)
                    }

                    // Any failure in the request or the thread hops ends here, so followSucceed
                    // must accept a null result alongside the false flag.
                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.followSucceed(false,null)
                    }

                    override fun onComplete() {}
                }))
    }
    /**
     * Same flow as follow, but through unfollowUser and unFollowSucceed, with the same true/false
     * and null convention.
     */
    fun unfollow(userId:String,followId:String,sToken:String) {
        compositeDisposable?.add(api.unfollowUser(userId,followId,sToken,"u27")
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                    override fun onNext(result: FollowResultBean) {
                        handleResult(result)
                    }

                    fun handleResult(result: FollowResultBean) {
                        view?.unFollowSucceed(true, result)
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.unFollowSucceed(false,null)
                    }

                    override fun onComplete() {}
                }))
    }
    fun loadUserProfile(followId: String, showProgress: Boolean) {
        // The viewer id is read from the account session when the call is made, not when the
        // response arrives.
        val userId = AccountSession.getInstance().userId
        compositeDisposable?.add(api.getProfile(userId, followId)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe sits below observeOn, so this runs on the thread that calls
                    // loadUserProfile, during subscribeWith.
                    if (showProgress) {
                        view?.showLoading()
                    }
                }
                .doOnTerminate {
                    // Runs on the main thread just before onError or onComplete reaches the
                    // observer, so with showProgress true dismissLoading is also called from
                    // handleProfile and onComplete.
                    if (showProgress) {
                        view?.dismissLoading()
                    }
                }
                .subscribeWith(object : DisposableObserver<ProfileBean>() {
                    override fun onNext(result: ProfileBean) {
                        handleProfile(result)
                    }

                    fun handleProfile(result: ProfileBean) {
                        view?.getUserProfileSucceed(result, showProgress)
                        if (showProgress) {
                            view?.dismissLoading()
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.error(e)
                    }

                    override fun onComplete() {
                        if (showProgress) {
                            view?.dismissLoading()
                        }
                    }
                },
        ))
    }

}
