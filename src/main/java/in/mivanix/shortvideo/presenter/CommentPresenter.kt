/*
 * Sends comment list, post and delete requests through the api from the base presenter and reports
 * their results to the attached CommentView. Each method builds one Rx chain that runs the request
 * on the io scheduler, delivers results on the main thread, and adds the subscription to the
 * disposables container when that container exists. The silent flag decides whether loading
 * indicators are shown and hidden. Results arrive in an observer's onNext, which casts the untyped
 * emission to the type that method expects. The view may be null, so every callback reaches it
 * through safe calls.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Comment
import `in`.mivanix.shortvideo.network.response.bean.CommnetOutput
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.CommentView
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class CommentPresenter: BasePresenter<CommentView>() {

    /**
     * Fetches one page of comments for id from the given source. When silent is set, no loading
     * indicator is shown or dismissed and errors are only logged. The result still reaches
     * showComments together with the silent flag, so the view can tell a background refresh from a
     * visible load.
     */
    fun loadComments(id: String, from: String, page: Int, silent: Boolean) {
        disposables?.add(api.getCommentList(id, from, page)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (!silent) {
                    view?.showLoading()
                }
            }
            .doOnTerminate {
                if (!silent) {
                    view?.dismissLoading()
                }
            }
            .subscribeWith(object : DisposableObserver<Any>() {
                override fun onNext(o: Any) {
                    // The api stream is untyped, so the emission is cast to the list response
                    // expected here.
                    handleResult(o as CommnetOutput)
                }

                private fun handleResult(result: CommnetOutput) {
                    view?.showComments(silent, result)
                    if (!silent) {
                        view?.dismissLoading()
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.printError(e)
                    if (!silent) {
                        view?.error(e)
                    }
                    if (!silent) {
                        view?.dismissLoading()
                    }
                }

                override fun onComplete() {
                    if (!silent) {
                        view?.dismissLoading()
                    }
                }
            }))
    }

    /**
     * Reads the session token at call time and posts content as a reply to replyId, mentioning
     * atUser. targetUserId defaults to an empty value and silent defaults to false.
     */
    fun postReply(id: String, userid: String, content: String, replyId: String, atUser: String, type: Int, targetUserId: String = "", silent: Boolean = false) {
        val token = ProfileSession.getInstance().token
        disposables?.add(api.postComment(id, userid, content,replyId, atUser, token,type,targetUserId)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only this posting indicator and the final dismiss check silent; errors below go
                // to showError whatever silent is.
                if (!silent) view?.showPostingLoading()
            }
            .doOnTerminate {}
            .subscribeWith(object : DisposableObserver<Any>() {
                override fun onNext(o: Any) {
                    handleComment(o as Comment)
                }

                private fun handleComment(result: Comment) {
                    view?.showComment(result)
                }

                override fun onError(e: Throwable) {
                    Logger.printError(e)
                    view?.showError(e)
                }

                override fun onComplete() {
                    if (!silent) {
                        view?.dismissLoading()
                    }
                }
            }))
    }

    /**
     * A null comment sends no request.
     */
    fun deleteComment(comment: Comment?, silent: Boolean = false) {
        if (comment == null) return
        var userId = AccountSession.getInstance().userId
        // Fall back to the application's id when the profile has no user id
        if (TextUtils2.isBlank(userId)) userId = MivanixApplication.instance.defaultUserId
        val token = ProfileSession.getInstance().token
        // The comment to delete is identified by its mediaId, sent as empty when null, and its
        // publishAt, along with the current user id and token.
        disposables?.add(api.deleteComment(comment.mediaId ?: "", userId, comment.publishAt, token)
            .throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (!silent) {
                    view?.showDeletingLoading()
                }
            }
            .doOnTerminate {}
            .subscribeWith(object : DisposableObserver<Any>() {
                override fun onNext(o: Any) {
                    // The server's reply arrives as a String and is passed to the view together
                    // with the comment captured from the method argument.
                    handleReply(o as String)
                }

                private fun handleReply(result: String) {
                    view?.showCommentReply(comment, result)
                }

                override fun onError(e: Throwable) {
                    Logger.printError(e)
                    // On failure the view is asked to show its empty state rather than an error
                    // message, whether or not silent is set.
                    view?.showEmpty()
                }

                override fun onComplete() {
                    if (!silent) {
                        view?.dismissLoading()
                    }
                }
            }))
    }
}
