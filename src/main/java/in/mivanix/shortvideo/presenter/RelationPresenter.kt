/*
 * Backs a mixed list screen with several independent requests: celebrity profiles, hot hashtags,
 * following a user and hashtag videos. Each one pushes its result to the MixedListView. Each
 * method reads the account session for the user id and, where needed, the token. It then runs the
 * api call on the io scheduler, observes on the main thread and tracks the call in mDisposables.
 * The presenter does not use the paging and refresh flags itself; it passes them back to the view
 * with the result so the view can decide how to merge it. filterHotHashTags is a pure helper that
 * makes no network call.
 */
package `in`.mivanix.shortvideo.presenter

import android.text.TextUtils
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.HotHashTagBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.MixedListView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

class RelationPresenter : BasePresenter<MixedListView>() {

    fun loadRelations(offset:Int, limit:Int, isRefresh : Boolean, hasMore: Boolean, showProgress:Boolean) {
        // Unlike the other methods here, a missing user id becomes an empty string rather than the
        // default user id.
        val userId = AccountSession.getInstance().userId ?: ""
        val sToken = AccountSession.getInstance().account?.stoken ?: ""

        mDisposables?.add(api.getCelebrityProfiles(userId, sToken, offset, limit)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { if (showProgress) view?.showLoading() }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleResult(o as List<RelationBean>)
                    }

                    fun handleResult(result: List<RelationBean>) { view?.showRelations(limit, isRefresh, hasMore, result )
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        // A failure is reported through the same showRelations call with a null
                        // list, so the view handles success and failure in one place.
                        view?.showRelations(limit, isRefresh, hasMore, null)
                    }

                    override fun onComplete() {

                    }
                }))
    }

    fun loadHotHashTags(timestamp:Long, page:Int, isRefresh:Boolean) {
        // The default id is sent as its own argument, and it also stands in for userId when the
        // session has none.
        val default = MivanixApplication.instance.defaultUserId
        var userId = AccountSession.getInstance().userId ?: ""
        userId = if(TextUtils.isEmpty(userId)) default else userId
        mDisposables?.add(api.getHotHashTags(userId, default, timestamp, page)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(t: Any) {
                        handleResult(t as ArrayList<HotHashTagBean>)
                    }

                    fun handleResult(result: ArrayList<HotHashTagBean>) {
                        view?.showHotHashTags(timestamp, isRefresh, result)
                        view?.dismissLoading()
                    }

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
     * Returns a new list that holds only tags with a positive videoCount, and a null count counts
     * as 0. A null or empty input gives an empty list, never null. For counts [5, null, 0, 2], the
     * result keeps the first and last items.
     */
    fun filterHotHashTags(list: ArrayList<HotHashTagBean>?): ArrayList<HotHashTagBean> {
        val filtered = ArrayList<HotHashTagBean>()
        if (list == null || list.isEmpty()) {
            return filtered
        }
        list.forEach {
             if ((it.videoCount ?: 0L) > 0L) {
                filtered.add(it)
            }
        }
        return filtered
    }

    fun follow(followId : String) {
        var userId = AccountSession.getInstance().userId
        if (TextUtils.isEmpty(userId)) userId = MivanixApplication.instance.defaultUserId

        val sToken = AccountSession.getInstance().account?.stoken ?: ""


        // followId is passed to the view in both callbacks so it can match the outcome to the user
        // it concerns.
        mDisposables?.add(
            api.followUser(userId, followId, sToken, "u39")
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleResult(o as FollowResultBean)
                    }

                    fun handleResult(result: FollowResultBean) {
                        Logger.logResponse(result)
                        view?.showFollowResult(followId, true, result)
                    }

                    override fun onError(e: Throwable) {
                        Logger.logError(e)
                        // On failure the view gets false and a null result in place of the
                        // FollowResultBean.
                        view?.showFollowResult(followId, false, null)
                    }

                    override fun onComplete() {

                    }
                })
        )
    }



    fun loadUserVideos(ids: String, page: Int, count: Int) {
        var userId = AccountSession.getInstance().userId
        // A blank session id, as judged by TextUtils2.isBlank, falls back to the default user id.
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }

        // The third argument is always "0". count is not sent to the api; it only goes back to the
        // view with the results.
        mDisposables?.add(api.getHashTagHotVideos(userId, ids, "0", page)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Any>() {
                override fun onNext(o: Any) {
                    handleResult(o as List<Video>)
                }

                fun handleResult(result: List<Video>) { view?.showSearchVideos(ids, result, count)
                }

                override fun onError(e: Throwable) {
                    // Errors are only logged, so on failure the view gets no showSearchVideos
                    // call.
                    Logger.logError(e)
                }

                override fun onComplete() {

                }
            }))
    }
}
