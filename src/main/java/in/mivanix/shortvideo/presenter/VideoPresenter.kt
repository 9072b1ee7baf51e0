/*
 * Issues the video-related requests through the inherited api and hands their results to an
 * optional MyVideosView. Most methods read a user id from ProfileSession or AccountSession and
 * fall back to the application's default id when it is blank. Each then builds an Rx chain with
 * throttleFirst, io work and main-thread callbacks. Except in reportVideoWatch, the chain is only
 * built and registered when the inherited compositeDisposable is non-null. Every response arrives
 * as Any and is cast to the type the method expects before a local onResponse hands it to the
 * view. The report calls only log failures, while most list loads forward errors to view.error.
 */
package `in`.mivanix.shortvideo.presenter

import android.text.TextUtils
import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.MivanixApplication
import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.CountResult
import `in`.mivanix.shortvideo.network.response.bean.FollowFlowOutput
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.LikeType
import `in`.mivanix.shortvideo.network.type.MediaType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.ui.contract.MyVideosView
import `in`.mivanix.shortvideo.user.login2.LoginManager
import `in`.mivanix.shortvideo.user.account.AccountSession
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Every view call goes through view?., so a result arriving while view is null is dropped without
 * error.
 */
class VideoPresenter : BasePresenter<MyVideosView>() {

    /**
     * Minimum gap for loadVideoFeed only. With 100, a call 99 ms after the last accepted one is
     * ignored, while one 100 ms after it goes ahead.
     */
    private var minCallIntervalMs = 100L

    /**
     * Default count for the liked and posted loads. Fixed count for the other-user, id-based and
     * follow-flow loads. Also the divisor in loadFollowFlow's count.
     */
    val pageSize = 12

    /** 上次调用的时间戳 */
    private var lastCallTime = 0L

    /**
     * Loads one feed page for opt starting at cursor. quiet suppresses the loading indicator.
     * switchAccount sends results to getVideoListBySwitchAccountSuccess and keeps errors away from
     * the view. isFirstPage is passed through to getVideoListSuccess.
     */
    fun loadVideoFeed(
        opt: String,
        cursor: String?,
        count: Int,
        quiet: Boolean = true,
        switchAccount: Boolean = false,
        isFirstPage: Boolean = false
    ) {
        // The guard compares against the last accepted call only, and a rejected call leaves
        // lastCallTime unchanged. With calls at 1000, 1050 and 1100 ms, the second is dropped and
        // the third proceeds.
        val currentTimeMillis: Long = System.currentTimeMillis()
        // ignore calls that follow the previous one too closely
        if (currentTimeMillis - this.lastCallTime < this.minCallIntervalMs) {
            return
        }
        // Recorded before the compositeDisposable check, so a call made while it is null still
        // opens a new 100 ms window and suppresses the calls right after it.
        this.lastCallTime = currentTimeMillis
        // The profile session id is replaced by the application's default id when
        // TextUtils2.isBlank reports it blank.
        var userId = ProfileSession.getInstance().userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        // Read once into a local so the null check and the add use the same reference. When it is
        // null, no request is built at all.
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            // A null cursor is sent as "0". throttleFirst lets through only the first item in each
            // 300 ms window. The request runs on the io scheduler and callbacks arrive on the main
            // thread.
            compositeDisposable.add(
                this.api.getFeed(
                    userId,
                    opt,
                    cursor ?: "0",
                    count
                ).throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                )
                    .doOnSubscribe(object :
                        Consumer<Disposable> {
                        // Runs when the chain is subscribed, before the request. Only non-quiet
                        // calls show loading.
                        override fun accept(disposable: Disposable) {
                            if (!quiet) {
                                this@VideoPresenter.view?.showLoading()
                            }
                        }
                    }).doOnTerminate(object :
                        Action {
                        // doOnTerminate fires on both completion and error. For non-quiet calls it
                        // dismisses loading alongside the observer's own dismiss calls.
                        override fun run() {
                            if (!quiet) {
                                this@VideoPresenter.view?.dismissLoading()
                            }
                        }
                    })
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            // The untyped item is cast to List<Video> before being handled.
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            // Account-switch results go to their own view callback, which does not
                            // receive isFirstPage.
                            if (switchAccount) {
                                view?.getVideoListBySwitchAccountSuccess(list)
                            } else view?.getVideoListSuccess(list, isFirstPage)
                            // Quiet calls return here because they never showed loading.
                            if (quiet) {
                                return
                            }
                            view?.dismissLoading()
                        }

                        // Failures are always logged. Non-quiet calls also dismiss loading.
                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            // During an account switch the error is logged but not shown through
                            // view.error.
                            if (!switchAccount) {
                                view?.error(e)
                            }
                            if (!quiet) {
                                view?.dismissLoading()
                            }
                        }

                        override fun onComplete() {
                            if (!quiet) {
                                view?.dismissLoading()
                            }
                        }
                    })
            )
        }
    }

    /**
     * Dispatches by source type. SOURCE_LIKES loads liked videos and SOURCE_POSTS loads posted
     * ones; a null or any other type does nothing. accountId is passed as the lastId argument. The
     * profile session id is used as is, without the default-id fallback.
     */
    fun loadVideosBySource(
        sourceType: VideoSourceType?,
        accountId: Long,
        isboolean: Boolean
    ) {
        if (sourceType != null) {
            when (sourceType) {
                VideoSourceType.SOURCE_LIKES -> {
                    this.loadLikedVideos(
                        ProfileSession.getInstance().userId,
                        accountId,
                        isboolean
                    )
                }
                VideoSourceType.SOURCE_POSTS -> {
                    this.loadPostedVideos(
                        ProfileSession.getInstance().userId,
                        accountId,
                        isboolean
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Loads count items from getFavoriteVideos for userId after lastId, with loading always shown.
     * The items are delivered with isboolean through getMyStuffsSuccess.
     */
    fun loadLikedVideos(
        userId: String,
        lastId: Long,
        isboolean: Boolean,
        count: Int = pageSize
    ) {
        // The token here is read from MivanixLoginManager. loadPostedVideos reads it from
        // MivanixLoginHelper.
        val sToken = LoginManager.getInstance().getToken()
        val compositeDisposable = this.compositeDisposable
        if (compositeDisposable != null) {
            // Sends MediaType.MEDIA's text and the LoginManager token along with the paging
            // arguments, under the same 300 ms throttle and threading as the feed.
            compositeDisposable.add(
                this.api.getFavoriteVideos(
                    userId,
                    MediaType.MEDIA.text,
                    lastId,
                    count,
                    sToken
                )
                    .throttleFirst(
                        300,
                        TimeUnit.MILLISECONDS
                    ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(object :
                        Consumer<Disposable> {
                        // Unlike loadVideoFeed, there is no quiet flag, so loading is shown on
                        // every call.
                        override fun accept(disposable: Disposable) {
                            this@VideoPresenter.view?.showLoading()
                        }
                    }).doOnTerminate(object :
                        Action {
                        // Dismisses loading on completion or error.
                        override fun run() {
                                this@VideoPresenter.view?.dismissLoading()
                        }
                    })
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            // isboolean is passed through unchanged to the view.
                            view?.getMyStuffsSuccess(list, isboolean)
                            view?.dismissLoading()
                        }

                        // A failure is logged, reported through view.error and dismisses loading.
                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                            view?.dismissLoading()
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }
                    })
            )
        }
    }

    /**
     * Follows the loadLikedVideos flow but calls getUserVideos. The token comes from
     * ProfileSession instead of LoginManager.
     */
    fun loadPostedVideos(
        userId: String,
        lastId: Long,
        isboolean: Boolean,
        count: Int = pageSize
    ) {
        val sToken: String = ProfileSession.getInstance().getToken()
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getUserVideos(userId, lastId, count, sToken).throttleFirst(
                    300,
                    TimeUnit.MILLISECONDS
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(object : Consumer<Disposable> {
                        override fun accept(disposable: Disposable) {
                            view?.showLoading()
                        }
                    }).doOnTerminate(object : Action {
                        override fun run() {
                            view?.dismissLoading()
                        }
                    })
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                            view?.dismissLoading()
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                            view?.dismissLoading()
                        }

                        override fun onComplete() {
                            view?.dismissLoading()
                        }
                    })
            )
        }
    }

    /**
     * Fetches one video's detail without a loading indicator. With isUpdateInfo the result goes to
     * updateVideoInfo; otherwise it goes to getVideoByIdSuccess together with isFromScheme.
     */
    fun loadVideoById(videoId: String, isUpdateInfo: Boolean, isFromScheme: Boolean) {
        // The user id comes from AccountSession rather than ProfileSession, with the same
        // default-id fallback.
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getVideoDetail(userId, videoId)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            // The cast here expects a single Video, not a list.
                            onResponse(obj as Video)
                        }

                        fun onResponse(video: Video) {
                            if (isUpdateInfo) {
                                view?.updateVideoInfo(video)
                            } else {
                                view?.getVideoByIdSuccess(video, isFromScheme)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Only a plain lookup shows a short toast on failure; a failed
                            // isUpdateInfo refresh is just logged. Neither case calls view.error.
                            if (!isUpdateInfo) {
                                // Uses the application instance as context, so the toast does not
                                // depend on view being present.
                                val toast = Toast.makeText(
                                    MivanixApplication.instance,
                                    R.string.mivanix_scheme_video_not_exist, Toast.LENGTH_SHORT
                                )
                                toast.show()
                            }
                            Logger.e(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Posts an event to addViewsCount for mediaId with action and targetUserId. The returned
     * CountResult is discarded and failures are only logged.
     */
    fun reportVideoAction(
        mediaId: String,
        flowVideoId: String,
        eventType: VideoSourceType?,
        action: String,
        targetUserId: String
    ) {
        // Uses the same profile-id fallback as loadVideoFeed.
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            // A null eventType is sent as code 0.
            compositeDisposable.add(
                this.api.addViewsCount(
                    mediaId,
                    userId,
                    flowVideoId,
                    eventType?.code ?: 0,
                    action,
                    targetUserId
                ).throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                )
                    .doOnSubscribe(ActionStartConsumer)
                    .doOnTerminate(ActionEndAction)
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as CountResult)
                        }

                        // The returned count is not used.
                        fun onResponse(countResult: CountResult) {}

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Sends a like of kind v through addLikesCount. Unlike the other counter calls, a failure here
     * also reaches view.error.
     */
    fun likeVideo(
        mediaId: String,
        flowVideoId: String,
        v: LikeType,
        eventType: VideoSourceType?,
        targetUserId: String
    ) {
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            // The argument order differs from addViewsCount: targetUserId comes before v.code, and
            // a null eventType becomes 0.
            compositeDisposable.add(
                this.api.addLikesCount(
                    mediaId,
                    userId,
                    flowVideoId,
                    eventType?.code ?: 0,
                    targetUserId,
                    v.code
                ).throttleFirst(
                    300,
                    TimeUnit.MILLISECONDS
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(
                        LikeStartConsumer
                    ).doOnTerminate(LikeEndAction).subscribeWith(object :
                    DisposableObserver<Any>() {
                    override fun onNext(obj: Any) {
                        onResponse(obj as CountResult)
                    }

                    fun onResponse(countResult: CountResult) {}

                    override fun onError(e: Throwable) {
                        Logger.e(e)
                        view?.error(e)
                    }

                    override fun onComplete() {}
                })
            )
        }
    }

    /**
     * Posts a download count through addDownloadsCount; its subscribe and terminate hooks do
     * nothing.
     */
    fun reportDownload(
        mediaId: String,
        flowVideoId: String,
        eventType: VideoSourceType?,
        targetUserId: String
    ) {
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.addDownloadsCount(
                    mediaId,
                    userId,
                    flowVideoId,
                    eventType?.code ?: 0,
                    targetUserId
                ).throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).doOnSubscribe(
                    SubscribeNoopConsumer
                ).doOnTerminate(NoopEndAction).subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(obj: Any) {
                        onResponse(obj as CountResult)
                    }

                    // A response only dismisses the view's loading indicator and ignores the
                    // count. onError does not dismiss.
                    fun onResponse(countResult: CountResult) {
                        view?.dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e)
                    }

                    override fun onComplete() {}
                })
            )
        }
    }

    /**
     * Posts a share count through addSharesCount. The result is ignored and failures are only
     * logged.
     */
    fun reportShare(
        mediaId: String,
        flowVideoId: String,
        eventType: VideoSourceType?,
        targetUserId: String
    ) {
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.addSharesCount(
                    mediaId,
                    userId,
                    flowVideoId,
                    eventType?.code ?: 0,
                    targetUserId
                ).throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()
                ).doOnSubscribe(
                    ShareStartConsumer
                ).doOnTerminate(ShareEndAction)
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as CountResult)
                        }

                        fun onResponse(countResult: CountResult) {}

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Changes videoId's visibility using the caller's userId and sToken, with no session lookup.
     * The response is read as a Number and passed on as an Int.
     */
    fun setVideoVisibility(
        userId: String,
        videoId: String,
        visibility: Int,
        sToken: String
    ) {
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.setVideoVisibility(userId, videoId, visibility, sToken)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(
                        VisibilityStartConsumer
                    ).doOnTerminate(VisibilityEndAction)
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            // Any Number subtype is accepted: an Integer or Long converts
                            // directly, and a Double is truncated toward zero, so 1.7 becomes 1.
                            onResponse((obj as Number).toInt())
                        }

                        fun onResponse(visibility: Int) {
                            view?.setVideoVisibilitySuccess(visibility)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Deletes videoId with the caller's userId and sToken. The response string is passed unchanged
     * to deleteVideoSuccess.
     */
    fun deleteVideo(userId: String, videoId: String, sToken: String) {
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.deleteVideo(userId, videoId, sToken)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(
                        DeleteStartConsumer
                    ).doOnTerminate(DeleteEndAction)
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as String)
                        }

                        fun onResponse(str: String) {
                            view?.deleteVideoSuccess(str)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            // On failure a short toast is shown from the application context
                            // first, then the error is reported to the view.
                            val toast = Toast.makeText(
                                MivanixApplication.instance,
                                R.string.mivanix_video_like_failed, Toast.LENGTH_SHORT
                            )
                            toast.show()
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Records play progress through savePlayRate with the fixed type "video". The subscription is
     * not added to compositeDisposable, and both subscribeOn and observeOn use io, so its
     * callbacks run off the main thread and never touch the view.
     */
    fun reportVideoWatch(
        mediaId: String, playSeconds: Long, duration: String, playCount: Int,
        source: Int, targetUserId: String
    ) {
        // The profile user id is sent as is, without the default fallback used by the other report
        // calls.
        val userId = ProfileSession.getInstance().userId
        api.savePlayRate(
            mediaId, userId,
            playCount, playSeconds, duration,
            source, targetUserId, "video"
        ).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .doOnSubscribe(ReportStartConsumer).doOnTerminate(ReportEndAction)
            .subscribeWith(object : DisposableObserver<Any>() {
                override fun onNext(obj: Any) {
                    onResponse(obj as String)
                }

                fun onResponse(str: String) {}
                override fun onError(e: Throwable) {
                    Logger.e(e)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Follows followId. Success and failure both end in followSucceed: true with the result bean
     * on success, false with null on failure.
     */
    fun followUser(followId: String, source: String) {
        val accountSession = AccountSession.getInstance()
        // The user id comes from AccountSession without the default-id fallback.
        val userId = accountSession.userId
        val account = accountSession.getAccount()
        // A null account or a null stoken is sent as an empty string.
        val stoken = account?.stoken ?: ""
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.followUser(userId, followId, stoken, source)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as FollowResultBean)
                        }

                        fun onResponse(followResultBean: FollowResultBean) {
                            // Logs the bean at debug level before notifying the view.
                            Logger.d(followResultBean)
                            view?.followSucceed(followId, true, followResultBean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            // followSucceed fires on failure too, so callers tell the cases apart
                            // by the boolean flag.
                            view?.followSucceed(followId, false, null)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Loads pageSize posts of otherUser starting at systime, sending the viewer's id (default when
     * blank) and showing no loading indicator. Results go to getMyStuffsSuccess and errors to
     * view.error.
     */
    fun loadOtherUserVideos(otherUser: String, systime: Long, isboolean: Boolean) {
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        MivanixApplication.instance.defaultUserId
        System.currentTimeMillis()
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getOtherUserPosts(otherUser, userId, systime, pageSize)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Same flow as loadOtherUserVideos, using the getOtherUserLikes endpoint.
     */
    fun loadOtherUserLikedVideos(otherUser: String, systime: Long, isboolean: Boolean) {
        val profileSession = ProfileSession.getInstance()
        var userId = profileSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        MivanixApplication.instance.defaultUserId
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getOtherUserLikes(otherUser, userId, systime, pageSize)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            // Results share the getMyStuffsSuccess callback with the other list
                            // loads, so the view cannot tell them apart except by what it
                            // requested.
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Requests pageSize videos from getHashTagHotVideos for ids after cursor, using the
     * AccountSession id with the default fallback. The list goes to getMyStuffsSuccess; no loading
     * indicator is shown.
     */
    fun loadVideosByIds(ids: String, cursor: String, isboolean: Boolean) {
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getHashTagHotVideos(userId, ids, cursor, pageSize)
                    .throttleFirst(
                        300,
                        TimeUnit.MILLISECONDS
                    ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Same flow as loadVideosByIds, using the getHashTagLatestVideos endpoint.
     */
    fun loadRelatedVideos(ids: String, cursor: String, isboolean: Boolean) {
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getHashTagLatestVideos(userId, ids, cursor, pageSize)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Same as loadVideosByIds but calls getMusicHotVideos, sending page alongside cursor.
     */
    fun loadVideosByIdsPaged(ids: String, page: Int, cursor: String, isboolean: Boolean) {
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getMusicHotVideos(userId, ids, page, cursor, pageSize)
                    .throttleFirst(
                        300,
                        TimeUnit.MILLISECONDS
                    ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Same flow as loadVideosByIdsPaged, using the getMusicLatestVideos endpoint.
     */
    fun loadRelatedVideosPaged(ids: String, page: Int, cursor: String, isboolean: Boolean) {
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        if (TextUtils2.isBlank(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getMusicLatestVideos(userId, ids, page, cursor, pageSize)
                    .throttleFirst(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableObserver<Any>() {
                        override fun onNext(obj: Any) {
                            onResponse(obj as List<Video>)
                        }

                        fun onResponse(list: List<Video>) {
                            view?.getMyStuffsSuccess(list, isboolean)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e)
                            view?.error(e)
                        }

                        override fun onComplete() {}
                    })
            )
        }
    }

    /**
     * Loads the follow flow for the from, type, filter and offset arguments with pageSize and the
     * account's stoken. The application default id is also sent as a separate trailing argument.
     */
    fun loadFollowFlow(from: String, type: Int, filter: Int, offset: Int, isboolean: Boolean) {
        val accountSession = AccountSession.getInstance()
        var userId = accountSession.userId
        // Android's TextUtils.isEmpty treats only null or zero-length ids as missing, unlike the
        // TextUtils2.isBlank checks elsewhere.
        if (TextUtils.isEmpty(userId)) {
            userId = MivanixApplication.instance.defaultUserId
        }
        val account = accountSession.getAccount()
        // An empty stoken is sent when there is no account.
        val stoken = account?.stoken ?: ""
        val defaultUserId = MivanixApplication.instance.defaultUserId
        val compositeDisposable: CompositeDisposable? = this.compositeDisposable
        if (compositeDisposable != null) {
            compositeDisposable.add(
                this.api.getFollowFlow(
                    userId,
                    stoken,
                    from,
                    pageSize,
                    type,
                    filter,
                    offset,
                    defaultUserId
                ).throttleFirst(
                    300,
                    TimeUnit.MILLISECONDS
                ).subscribeOn(
                    Schedulers.io()
                ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(object :
                    DisposableObserver<Any>() {
                    override fun onNext(obj: Any) {
                        onResponse(obj as FollowFlowOutput)
                    }

                    fun onResponse(followFlowOutput: FollowFlowOutput) {
                        // A null flowList means no view call at all, even when celebrityList has
                        // entries, and no error is reported.
                        if (followFlowOutput.flowList != null) {
                            // The combined size of both lists is divided by pageSize using integer
                            // division. For example, 20 flow items plus 5 celebrities gives 25 /
                            // 12 = 2, and any total below 12 gives 0.
                            val count =
                                ((if (followFlowOutput.flowList != null) followFlowOutput.flowList!!.size else 0) + (if (followFlowOutput.celebrityList != null) followFlowOutput.celebrityList!!.size else 0)) / pageSize
                            // Only flowList is delivered; celebrityList contributes to the count
                            // alone.
                            view?.getMyStuffsSuccess(
                                followFlowOutput.flowList!!,
                                isboolean, count
                            )
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e)
                        view?.error(e)
                    }

                    override fun onComplete() {}
                })
            )
        }
    }
}
