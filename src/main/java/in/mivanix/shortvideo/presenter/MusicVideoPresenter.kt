/*
 * Loads pages of videos linked to music ids, as a hot list and a latest list, off the main thread,
 * and hands each page to the MusicVideoView on the main thread. Both methods share one flow:
 * resolve a user id, call the API with the paging arguments, show loading only when showProgress
 * is true, and log and report any error. Each subscription goes into the presenter's disposables,
 * which hold every in-flight request.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.MusicVideoView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MusicVideoPresenter : BasePresenter<MusicVideoView>() {

    /**
     * page, cursor and count go to getMusicHotVideos unchanged. The presenter keeps no paging
     * state, so the caller must track which page or cursor comes next.
     */
    fun loadHotMusic(ids: String, page: Int, cursor: String, count: Int, showProgress: Boolean){
        var userId = AccountSession.getInstance().getUserId()
        // fall back to the application's default user id when no user is known
        if (TextUtils2.isBlank(userId)){
            userId = MivanixApplication.instance.defaultUserId
        }
        // The request is only built when disposables is non-null. doOnSubscribe sits below
        // subscribeOn, so showLoading runs on the thread that calls this method. dismissLoading
        // can reach the view up to three times for one successful request: from doOnTerminate,
        // handleResult and onComplete. The view must therefore accept repeated calls.
        disposables?.add(
                api.getMusicHotVideos(userId, ids, page, cursor, count)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { if (showProgress) view?.showLoading() }
                        .doOnTerminate{ if (showProgress) view?.dismissLoading() }
                        .subscribeWith(object : DisposableObserver<List<Video>>(){
                            override fun onNext(result: List<Video>) {
                                handleResult(result)
                            }

                            private fun handleResult(result: List<Video>) {
                                view?.resultMusicHot(result)
                                if (showProgress) view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                // Unlike MusicSongPresenter, the error reaches the view whatever
                                // showProgress is, and no empty result is delivered.
                                view?.error(e)
                                if (showProgress) view?.dismissLoading()
                            }

                            override fun onComplete() {
                                if (showProgress) view?.dismissLoading()
                            }
                        })
        )
    }

    /**
     * Same flow as loadHotMusic, but it reads getMusicLatestVideos and delivers to resultMusicLatest.
     */
    fun loadLatestMusic(ids: String, page: Int, cursor: String, count: Int, showProgress: Boolean){
        var userId = AccountSession.getInstance().getUserId()
        if (TextUtils2.isBlank(userId)){
            userId = MivanixApplication.instance.defaultUserId
        }
        disposables?.add(
                api.getMusicLatestVideos(userId, ids, page, cursor, count)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { if (showProgress) view?.showLoading() }
                        .doOnTerminate{ if (showProgress) view?.dismissLoading() }
                        .subscribeWith(object : DisposableObserver<List<Video>>(){
                            override fun onNext(result: List<Video>) {
                                handleResult(result)
                            }

                            private fun handleResult(result: List<Video>) {
                                // Only resultMusicLatest is called here, so hot and latest pages
                                // arrive through separate view methods.
                                view?.resultMusicLatest(result)
                                if (showProgress) view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                if (showProgress) view?.dismissLoading()
                            }

                            override fun onComplete() {
                                if (showProgress) view?.dismissLoading()
                            }
                        })
        )
    }
}
