/*
 * Loads a page of related users for a given user and token and passes them to a RelationListView.
 * The caller supplies skip and maxSortField for paging. The quiet flag suppresses the loading
 * indicator at subscription, and it is also forwarded to showRelationList so the view can tell a
 * background load from a visible one.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.ui.contract.RelationListView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

class FollowerListPresenter : BasePresenter<RelationListView>() {

    fun loadFollowers(userId:String, sToken:String, skip:Int, maxSortField:String,quiet:Boolean) {
        mDisposables?.add(api.getRecentUsers(userId, sToken, skip, maxSortField)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {if (!quiet)  view?.showLoading() }
                .doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleResult(o as List<RelationBean>)
                    }

                    fun handleResult(result: List<RelationBean>) {
                        view?.showRelationList(quiet, result)
                        view?.dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        view?.error(e)
                    }

                    override fun onComplete() { view?.dismissLoading()
                    }
                }))
    }
}
