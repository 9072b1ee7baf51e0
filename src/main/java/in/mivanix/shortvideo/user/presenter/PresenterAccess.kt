package `in`.mivanix.shortvideo.user.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.network.ShortVideoApi
import io.reactivex.disposables.CompositeDisposable

/**
 * Getter-style reads of BasePresenter's view, api and request container, the form the account
 * presenters use.
 */
internal fun <V> BasePresenter<V>.getView(): V? = view

internal fun <V> BasePresenter<V>.getApi(): ShortVideoApi = api

internal fun <V> BasePresenter<V>.getDisposables(): CompositeDisposable? = disposables
