/*
 * Loads short-video lists for a VideoFeedView, either from the network API or from the local
 * LitePal database, and pushes them into the view. loadVideos is the entry point for the current
 * account's feeds: it records a mode and reads the account id from ProfileSession. It then sends
 * likes and posts to a first-page or paged request, and downloads and drafts to a local query.
 * Network requests are Rx chains that run on the io scheduler and deliver on the Android main
 * thread, and they are added to the inherited disposables container. loadFollowers and
 * loadFollowing serve another user's lists, with paging supplied by the caller.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.MediaType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.ui.contract.VideoFeedView
import `in`.mivanix.shortvideo.user.login2.LoginManager
import `in`.mivanix.shortvideo.user.ui.ProfileSession
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.litepal.crud.DataSupport
import org.litepal.crud.callback.FindMultiCallback
import java.util.concurrent.TimeUnit

class VideoListPresenter3 : BasePresenter<VideoFeedView>(){

        /**
         * Number of items each request from loadVideos asks for; the pageSize getter returns this
         * same 12.
         */
        private val defaultPageSize = 12
        /**
         * Mode codes stored in sourceMode, one per source type that loadVideos handles: likes 0,
         * posts 1, downloads 2, drafts 3.
         */
        private val defaultMode = 0
        private val postsMode = 1
        private val downloadMode = 2
        private val draftsMode = 3

         val pageSize: Int
        get() =  defaultPageSize
        /**
         * Last mode chosen by loadVideos; it starts as defaultMode and stays unchanged when the
         * type is null or not matched.
         */
        private var sourceMode: Int = defaultMode


    /**
     * For likes and posts, showDialog true asks for the first page from a fixed start and ignores
     * offset and isShowHint, while false asks for the page at offset and passes isShowHint on. A
     * null type does nothing, not even an update of sourceMode.
     */
    fun loadVideos(type: VideoSourceType?, offset: Long, isShowHint: Boolean, showDialog: Boolean) {
        type?.let {
            when(it){
                VideoSourceType.SOURCE_LIKES ->{
                    sourceMode = defaultMode
                    // Likes take the account id from ProfileSession but the token from
                    // LoginManager, whereas posts take both from ProfileSession.
                    val profile = ProfileSession.getInstance().accountId
                    if(showDialog){
                        loadFollowFlowLatest(profile,defaultPageSize)
                    }else{
                        loadMediaPage(profile,offset,isShowHint,defaultPageSize)
                    }


                } VideoSourceType.SOURCE_POSTS ->{
                    sourceMode = postsMode
                    val profile = ProfileSession.getInstance().accountId
                    if(showDialog){
                        loadPostsLatest(profile,defaultPageSize)
                    }else{
                        loadPostsPage(profile,offset,isShowHint,defaultPageSize)
                    }



                }VideoSourceType.SOURCE_DOWNLOAD -> {
                    sourceMode = downloadMode
                    // showDialog is passed here as the hint flag, so true suppresses the loading
                    // indicator for downloads.
                    loadDownloads(showDialog)


                } VideoSourceType.SOURCE_DRAFTS ->{
                    sourceMode = draftsMode
                    loadDrafts()
                }
                else -> {}
            }
        }

    }

    /**
     * Fetches the first page of favourites, passing Long.MAX_VALUE as the offset, and replaces the
     * list through showVideos. It shows no loading indicator and only logs errors, so on failure
     * the view keeps its previous content.
     */
    private fun loadFollowFlowLatest(accountId: String, size: Int) {
        val accessToken = LoginManager.getInstance().token
        if(disposables != null){
            // If disposables is null the request is never made. Otherwise the chain is held there,
            // so disposing the container cancels it, and throttleFirst passes the first emission
            // and drops any others that arrive within 300 ms of it.
            disposables!!.add(api.getFavoriteVideos(accountId, MediaType.MEDIA.text,  Long.MAX_VALUE,size,accessToken)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleVideos(o as List<Video>)
                    }

                    private fun handleVideos( result: List<Video>) {
                        view?.showVideos(result)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e)

                    }

                    override fun onComplete() {

                    }
                })
            )
        }
    }

    /***********find videos*************/
    private fun loadMediaPage(accountId: String,offset: Long, showingHint: Boolean, size: Int){
        // Paged favourites request. When showingHint is false the indicator is shown on subscribe.
        // It is dismissed on terminate and again in each callback, so dismissLoading can run more
        // than once per request and the view has to tolerate repeats.
        val accessToken = LoginManager.getInstance().token
        if(disposables != null){
            disposables!!.add(api.getFavoriteVideos(accountId, MediaType.MEDIA.text,  offset,size,accessToken)
                .throttleFirst(300,TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> if (!showingHint) view?.showLoading() }
                .doOnTerminate { view?.dismissLoading() }
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleVideos(o as List<Video>)
                    }

                    private fun handleVideos(result: List<Video>) {
                            view?.showVideosPage(result, showingHint)
                            view?.dismissLoading()
                    }

                    // Errors are logged and also forwarded to view.error, unlike the first-page
                    // loaders, which only log them.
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
         * Same chain as loadMediaPage, but it lists the account's own uploads through
         * getUserVideos and takes the token from ProfileSession.
         */
        private fun loadPostsPage(accountId: String,offset: Long, showingHint: Boolean, size: Int)  {
        val accessToken = ProfileSession.getInstance().token

            if(disposables != null){

                    disposables!!.add(api.getUserVideos(accountId,offset,size,accessToken)
                            .throttleFirst(300L, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe { disposable -> if (!showingHint) view?.showLoading() }
                            .doOnTerminate{ view?.dismissLoading()}
                            .subscribeWith(object : DisposableObserver<Any>(){
                                override fun onNext(o: Any) {
                                    handleVideos(o as List<Video>)
                                }

                                private fun handleVideos(result: List<Video>) {
                                        view?.showVideosPage(result, showingHint)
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
                            }))
                        }


    }

    /**
     * First page of the account's own uploads, requested from offset 0 and shown through
     * showVideos with no loading indicator.
     */
    private fun loadPostsLatest(accountId: String, size: Int) {
        val accessToken = ProfileSession.getInstance().token
        if(disposables != null){
            disposables!!.add(api.getUserVideos(accountId,  0,size,accessToken)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        handleVideos(o as List<Video>)
                    }

                    private fun handleVideos( result: List<Video>) {
                        view?.showVideos(result)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e)

                        // An ApiException carrying the DATA_IS_NULL code counts as an empty
                        // result, so showVideos gets an empty list and the view clears. Any other
                        // error is only logged.
                        if(e is ApiException && (e.code == ApiExceptionType.DATA_IS_NULL.code)){
                            view?.showVideos(ArrayList())
                        }
                    }

                    override fun onComplete() {

                    }
                })
            )
        }

    }

    /**
     * Reads every stored Video row asynchronously through LitePal, and the callback delivers the
     * whole list at once with no paging. dismissLoading runs in onFinish even when showingHint was
     * true and showLoading never ran.
     */
    fun loadDownloads(showingHint: Boolean) {
        if (!showingHint) {
            view?.showLoading()
        }
        DataSupport.findAllAsync(Video::class.java).listen(object : FindMultiCallback {
            override fun <T> onFinish(t: List<T>) {
                // toList copies the callback's list before it is cast to List<Video>.
                val videos = t.toList() as List<Video>
                view?.showDownloadedVideos(videos)
                view?.dismissLoading()
            }
        })

    }

    /**
     * Returns the last stored upload of the current account whose status is 0 or 2, or null when
     * no row matches. The query runs synchronously on the calling thread.
     */
    fun findLastUpload(): UploadVideoBean? {

        return DataSupport.where("(status = ? OR status = ?) AND publisher = ?", "0", "2",ProfileSession.getInstance().accountId)
                .findLast(UploadVideoBean::class.java)
    }
    /**
     * Uses the same filter as findLastUpload but returns every matching row, or an empty list when
     * none match.
     */
    private fun findUploads(): List<UploadVideoBean> {

        val allUploadVideoList: List<UploadVideoBean> = DataSupport.where("(status = ? OR status = ?) AND publisher = ?", "0", "2",ProfileSession.getInstance().accountId)
                .find(UploadVideoBean::class.java)

        return allUploadVideoList
    }

    /**
     * The query runs synchronously on the calling thread, so on the main thread it blocks until
     * LitePal returns. Drafts always go through showVideosPage with the hint flag false, and
     * dismissLoading is called although this method never shows the indicator.
     */
    fun loadDrafts() {
        val list: List<UploadVideoBean> = findUploads()
        // Each draft goes to the view as a video holding its file and cover, as the draft tile does.
        view?.showVideosPage(list.map { Video().apply { file = it.filePath; snapshats = it.imagePath } }, false)
        view?.dismissLoading()

    }



    /**
     * Pages through another user's posts; getOtherUserPosts takes otherUser before user, and no
     * access token is sent. Results go to showVideosState, with showHint as the first argument.
     */
    fun loadFollowers(user: String, otherUser: String,offset: Long, pageSize: Int, showHint: Boolean) {
        if(disposables != null){
            disposables!!.add(api.getOtherUserPosts(otherUser,user,offset, pageSize)
                    .throttleFirst(300L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { disposable -> if (!showHint) view?.showLoading() }
                    .doOnTerminate{ view?.dismissLoading()}
                    .subscribeWith(object : DisposableObserver<Any>(){
                        override fun onNext(o: Any) {
                            handleVideos(o as List<Video>)
                        }

                        private fun handleVideos(result: List<Video>) {
                                view?.showVideosState(showHint,result)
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
                    }))

        }
    }


    /**
     * Counterpart of loadFollowers for another user's likes through getOtherUserLikes. It uses the
     * same argument order, offset and page size from the caller, and the same indicator handling.
     */
    fun loadFollowing(user: String, otherUser: String,offset: Long, pageSize: Int, showHint: Boolean) {
        if(disposables != null){
            disposables!!.add(api.getOtherUserLikes(otherUser,user,offset,pageSize)
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { disposable -> if (!showHint) view?.showLoading() }
                .doOnTerminate{ view?.dismissLoading()}
                .subscribeWith(object : DisposableObserver<Any>(){
                    override fun onNext(o: Any) {
                        handleVideos(o as List<Video>)
                    }

                    private fun handleVideos(result: List<Video>) {
                            view?.showVideosState(showHint,result)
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
                }))

        }
    }

}
