/*
 * Fetches the detail for the given song ids on an IO thread and hands the single result to the
 * SongView on the main thread. The silent flag turns off the loading indicator and the error
 * display. The view still receives showSong in every case, with null when the request fails.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Song
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.SongView
import `in`.mivanix.shortvideo.user.account.AccountSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MusicSongPresenter : BasePresenter<SongView>() {

    fun loadSong(ids: String, silent: Boolean){
        var userId = AccountSession.getInstance().getUserId()
        if (TextUtils2.isBlank(userId)){
            userId = MivanixApplication.instance.defaultUserId
        }
        // With a null disposables the safe call does not evaluate its argument, so no request is
        // built. throttleFirst passes the first item and drops any that arrive within the next 300
        // ms, so a single-item response goes through unchanged.
        disposables?.add(
                api.getSongDetail(
                    ids,
                    userId
                )
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { if (!silent) view?.showLoading() }
                .doOnTerminate{ if (!silent) view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<Song>(){
                    override fun onNext(result: Song) {
                                handleResult(result)
                            }

                            private fun handleResult(result: Song) {
                                view?.showSong(result)
                                if (!silent) view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                if (!silent) view?.error(e)
                                // This runs even when silent, so the view always gets a result
                                // call, here null. The error itself reaches the view only when
                                // silent is false.
                                view?.showSong(null)
                                if (!silent) view?.dismissLoading()
                            }

                            override fun onComplete() {
                                if (!silent) view?.dismissLoading()
                            }
            })
        )
    }

}
