/*
 * Fills an UploadVideoView with one of four video lists. Liked and posted videos are fetched page
 * by page from the API, downloaded videos are read asynchronously from the local LitePal database,
 * and drafts are read synchronously from it. loadBySource is the entry point: it records the
 * active list in sourceType and routes to the matching loader. The network loaders reuse the
 * throttled IO-to-main-thread flow of the other presenters, while the database loaders call the
 * view directly. Draft listing, the last-draft lookup and deletion all share one filter on status
 * and the current user's id.
 */
package `in`.mivanix.shortvideo.presenter

import `in`.mivanix.shortvideo.commonui.base.BasePresenter
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.type.MediaType
import `in`.mivanix.shortvideo.network.type.VideoSourceType
import `in`.mivanix.shortvideo.ui.view.UploadVideoView
import `in`.mivanix.shortvideo.user.login.MivanixLoginManager
import `in`.mivanix.shortvideo.user.ui.MivanixLoginHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.litepal.crud.DataSupport
import org.litepal.crud.callback.FindMultiCallback

class UserVideoListPresenter : BasePresenter<UploadVideoView>(){

    /**
     * Default count for loadLikedVideos and loadPostedVideos, exposed through getPageSize.
     */
    private val pageSize = 12

    val likesType = 0
    val postsType = 1
    private val downloadType = 2
    private val draftsType = 3

    /**
     * Holds one of the four type values above for the most recent matching loadBySource call. It
     * starts as likesType and only this class can change it.
     */
    var sourceType = likesType
        private set

    fun getPageSize() = pageSize

    fun loadBySource(source: VideoSourceType?, cursor: Long, loadMore: Boolean){
        // cursor and loadMore matter only for likes and posts, while downloads and drafts always
        // load the full list. A null or any other source leaves sourceType as it was and loads
        // nothing.
        when(source){
            VideoSourceType.SOURCE_LIKES -> {
                sourceType = likesType
                loadLikedVideos(MivanixLoginHelper.getInstance().userId, cursor, loadMore)
            }
            VideoSourceType.SOURCE_POSTS -> {
                sourceType = postsType
                loadPostedVideos(MivanixLoginHelper.getInstance().userId, cursor, loadMore)
            }
            VideoSourceType.SOURCE_DOWNLOAD -> {
                sourceType = downloadType
                loadDownloadedVideos()
            }
            VideoSourceType.SOURCE_DRAFTS -> {
                sourceType = draftsType
                loadDraftVideos()
            }
            else -> { }
        }
    }

    fun loadLikedVideos(userId: String, cursor: Long, loadMore: Boolean, count: Int = pageSize){
        // The token here comes from MivanixLoginManager, while loadPostedVideos takes it from
        // MivanixLoginHelper.
        val token = MivanixLoginManager.getInstance().getToken()
        // Unlike the music presenters, loading is always shown here. dismissLoading may reach the
        // view several times per request, from doOnTerminate, handleResult and onComplete.
        disposables?.add(
                api.getFavoriteVideos(userId, MediaType.MEDIA.text, cursor, count, token)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view?.showLoading() }
                        .doOnTerminate{ view?.dismissLoading() }
                        .subscribeWith(object : DisposableObserver<List<Video>>(){
                            override fun onNext(result: List<Video>) {
                                handleResult(result)
                            }

                            private fun handleResult(result: List<Video>) {
                                // loadMore is forwarded untouched with the page, and the presenter
                                // keeps no list of its own.
                                view?.showVideosPage(result, loadMore)
                                view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                view?.dismissLoading()
                            }

                            override fun onComplete() {
                                view?.dismissLoading()
                            }
                        })
        )
    }

    fun loadPostedVideos(userId: String, cursor: Long, loadMore: Boolean, count: Int = pageSize){
        val token = MivanixLoginHelper.getInstance().getToken()
        // getUserVideos takes no media type argument, unlike getFavoriteVideos. Both loaders build
        // nothing when disposables is null.
        disposables?.add(
                api.getUserVideos(userId, cursor, count, token)
                        .throttleFirst(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { view?.showLoading() }
                        .doOnTerminate{ view?.dismissLoading() }
                        .subscribeWith(object : DisposableObserver<List<Video>>(){
                            override fun onNext(result: List<Video>) {
                                handleResult(result)
                            }

                            private fun handleResult(result: List<Video>) {
                                view?.showVideosPage(result, loadMore)
                                view?.dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                Logger.logError(e)
                                view?.error(e)
                                view?.dismissLoading()
                            }

                            override fun onComplete() {
                                view?.dismissLoading()
                            }
                        })
        )
    }

    /**
     * show downloaded videos
     */
    fun loadDownloadedVideos(){
        // showLoading goes to the view captured now, but the callback reads view again when the
        // query finishes. The result therefore reaches whatever view is set at that time, or none
        // if view is null by then.
        val ui = view
        ui?.showLoading()
        DataSupport.findAllAsync(Video::class.java)
                .listen(object : FindMultiCallback {
                    override fun <T : Any?> onFinish(t: List<T>) {
                        // The callback is generic, so the rows found for Video::class are cast
                        // back to List<Video> without a check.
                        val videosFromDB : List<Video> = t.toList() as List<Video>
                        view?.showVideos(videosFromDB)
                        view?.dismissLoading()
                    }
                })
    }

    /**
     * returns the latest draft of the current user
     */
    fun getLastDraft(): UploadVideoBean? = DataSupport.where("(status = ? OR status = ?) AND publisher = ?", 0.toString(), 2.toString(), MivanixLoginHelper.getInstance().userId).findLast(UploadVideoBean::class.java)

    /**
     * Uses the same filter as getLastDraft, which returns only the last stored match or null. This
     * returns every match and runs synchronously on the calling thread.
     */
    private fun queryDraftVideos() = DataSupport.where("(status = ? OR status = ?) AND publisher = ?", 0.toString(), 2.toString(), MivanixLoginHelper.getInstance().userId).find(UploadVideoBean::class.java)

    /**
     * show draft videos
     */
    fun loadDraftVideos(){
        // The query blocks the calling thread until the database answers. This loader hands the
        // drafts over and calls dismissLoading, but never calls showLoading itself.
        val videosFromDB : List<UploadVideoBean> = queryDraftVideos().toList()
        view?.showUploads(videosFromDB)
        view?.dismissLoading()
    }

    /**
     * delete upload drafts videos
     */
    fun deleteUploadedVideos(){
        // The filter has a publisher clause, so only the current user's status 0 and 2 records
        // are removed.
        DataSupport.deleteAll(UploadVideoBean::class.java, "(status = ? OR status = ?) AND publisher = ?", 0.toString(), 2.toString(), MivanixLoginHelper.getInstance().userId)
    }

}
