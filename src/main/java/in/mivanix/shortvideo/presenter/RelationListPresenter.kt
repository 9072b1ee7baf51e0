/*
 * Follows and unfollows users and loads pages of follow and fan lists through the inherited api,
 * pushing results to a FollowStateView. Each method builds a one-shot RxJava chain that runs the
 * request on the io scheduler, returns to the Android main thread and is kept in
 * compositeDisposable. If that field is null, the safe call skips evaluating its argument, so no
 * request is made. Follow and unfollow pass the caller's source string, and they log a successful
 * result before reporting it. The two list loaders take the same paging inputs and a silentUpdate
 * flag that decides whether a loader is shown.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.ui.contract.FollowStateView
import `in`.mivanix.shortvideo.logging.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RelationListPresenter : BasePresenter<FollowStateView>() {
    /**
     * Each call builds its own chain, so the 300 ms throttleFirst only drops repeat emissions
     * within this chain, not repeated calls.
     */
    fun follow(userId:String,followId:String,sToken:String,source:String) {
        compositeDisposable?.add(api.followUser(userId,followId,sToken,source)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                    override fun onNext(result: FollowResultBean) {
                        handleResult(result)
                    }

                    fun handleResult(result: FollowResultBean) {
                        Logger.logResult(result)
                        view?.showFollowState(true, result)
                    }

                    // On any failure the view receives false with a null bean, so showFollowState
                    // must handle null.
                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.showFollowState(false,null)
                    }

                    override fun onComplete() {}
                }))
    }
    /**
     * Same flow as follow, but through unfollowUser and showUnfollowState.
     */
    fun unfollow(userId:String,followId:String,sToken:String,source:String) {
        compositeDisposable?.add(api.unfollowUser(userId,followId,sToken,source)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<FollowResultBean>() {
                    override fun onNext(result: FollowResultBean) {
                        handleResult(result)
                    }

                    fun handleResult(result: FollowResultBean) {
                        Logger.logResult(result)
                        view?.showUnfollowState(true, result)
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.showUnfollowState(false,null)
                    }

                    override fun onComplete() {}
                }))
    }
    /**
     * pageSize and maxSortField go straight to getFollowList; nothing here tracks paging between
     * calls, so the caller supplies both for every page.
     */
    fun loadFollowList(
        userId: String, followId: String, pageSize: Int, maxSortField: String, silentUpdate: Boolean
    ) {
        compositeDisposable?.add(api.getFollowList(userId, followId, pageSize, maxSortField)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Only the loader's appearance depends on silentUpdate; doOnTerminate below
                    // calls dismissLoading whatever the flag.
                    if (!silentUpdate) {
                        view?.showLoading()
                    }
                }
                .doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<List<RelationBean>>() {
                    override fun onNext(result: List<RelationBean>) {
                        handleRelations(result)
                    }

                    fun handleRelations(result: List<RelationBean>) {
                        // silentUpdate is passed through with the list. dismissLoading is reached
                        // again from doOnTerminate and onComplete, so on success it runs three
                        // times.
                        view?.showRelations(silentUpdate, result)
                        view?.dismissLoading()
                    }

                    // Errors go to the generic error(e), and no list callback is made for a failed
                    // page.
                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.error(e)
                    }

                    override fun onComplete() {
                        view?.dismissLoading()
                    }
                },
        ))
    }
    /**
     * Same flow as loadFollowList, but it queries getFansList and delivers rows through
     * showUnfollowedRelations instead of showRelations.
     */
    fun loadFanList(
        userId: String, followId: String, pageSize: Int, maxSortField: String, silentUpdate: Boolean
    ) {
        compositeDisposable?.add(api.getFansList(userId, followId, pageSize, maxSortField)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (!silentUpdate) {
                        view?.showLoading()
                    }
                }
                .doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<List<RelationBean>>() {
                    override fun onNext(result: List<RelationBean>) {
                        handleRelations(result)
                    }

                    fun handleRelations(result: List<RelationBean>) {
                        view?.showUnfollowedRelations(silentUpdate, result)
                        view?.dismissLoading()
                    }

                    // As with the follow list, a failure produces only error(e); the doOnTerminate
                    // step has already dismissed the loader before this runs.
                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.error(e)
                    }

                    override fun onComplete() {
                        view?.dismissLoading()
                    }
                },
        ))
    }


}
