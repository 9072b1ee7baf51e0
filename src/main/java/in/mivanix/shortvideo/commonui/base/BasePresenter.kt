package `in`.mivanix.shortvideo.commonui.base

import `in`.mivanix.shortvideo.network.MivanixHttpClient
import `in`.mivanix.shortvideo.network.ShortVideoApi
import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the attached view and the requests started for it. detachView drops the view and disposes
 * the requests, so no result reaches a screen that is gone.
 */
open class BasePresenter<V> {

  var view: V? = null
    private set

  val api: ShortVideoApi
    get() = MivanixHttpClient.instance.mApi

  var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    private set

  val disposables: CompositeDisposable?
    get() = compositeDisposable

  val mDisposables: CompositeDisposable?
    get() = compositeDisposable

  fun attachView(view: V) {
    this.view = view
    if (compositeDisposable == null) {
      compositeDisposable = CompositeDisposable()
    }
  }

  fun detachView() {
    view = null
    compositeDisposable?.dispose()
    compositeDisposable = null
  }
}
