package `in`.mivanix.shortvideo.network

import `in`.mivanix.shortvideo.network.response.bean.Account
import `in`.mivanix.shortvideo.network.response.bean.BatchFollowRequestBean
import `in`.mivanix.shortvideo.network.response.bean.Comment
import `in`.mivanix.shortvideo.network.response.bean.CommnetOutput
import `in`.mivanix.shortvideo.network.response.bean.CountResult
import `in`.mivanix.shortvideo.network.response.bean.FollowFlowOutput
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.HashTagOutput
import `in`.mivanix.shortvideo.network.response.bean.HotHashTagBean
import `in`.mivanix.shortvideo.network.response.bean.MessageAtmeBean
import `in`.mivanix.shortvideo.network.response.bean.MessageCommentBean
import `in`.mivanix.shortvideo.network.response.bean.MessageCountBean
import `in`.mivanix.shortvideo.network.response.bean.MessageFansBean
import `in`.mivanix.shortvideo.network.response.bean.MessageLikeBean
import `in`.mivanix.shortvideo.network.response.bean.MessageOfficialBean
import `in`.mivanix.shortvideo.network.response.bean.ProfileBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Song
import `in`.mivanix.shortvideo.network.response.bean.TrendResultBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.network.response.function.BaseResponseFunc

import io.reactivex.Observable

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

/**
 * Every method forwards its arguments, in the same order and without changes, to one
 * ShortVideoApiService call and maps the result through a new BaseResponseFunc. Nothing is
 * validated, cached or retried here, so empty strings, zero pages and null values go straight to
 * the service.
 */
class ShortVideoApiImpl(mRetrofit: Retrofit) : ShortVideoApi {
    /**
     * Retrofit.create builds the proxy once. All calls below share it, so per-call settings such
     * as the base URL come from the Retrofit instance given to the constructor.
     */
    private val service = mRetrofit.create(MivanixApiService::class.java)

    // Same service bound to a fixed host; built but not used by any call here.
    private val serviceWithBaseUrl = mRetrofit.newBuilder().baseUrl("http://203.0.113.8/").build().create(MivanixApiService::class.java)


    /**
     * The trailing "list" is a fixed value that callers cannot override. The other four arguments
     * map one-to-one onto fetchFeed's leading parameters.
     */
    override fun getFeed(id: String, opt: String, from: String, page: Int): Observable<List<Video>> {
        return service.fetchFeed(id, opt, from, page, "list").map(BaseResponseFunc())

    }

    override fun requestToken(mobile: String, bln: Int): Observable<String> {
        return service.sendSms(mobile,bln).map(BaseResponseFunc())

    }

    /**
     * Arguments are positional and several share the String type. Swapping any two of them still
     * compiles but sends the values under the wrong parameters, so the order must match
     * bindMobile's signature exactly.
     */
    override fun bindMobile(userId: Long, mobile: String, type: Int, refType: String, rid: String, token: String, sToken: String): Observable<String> {
        return service.bindMobile(userId, mobile, type, refType, rid, token, sToken).map(BaseResponseFunc())

    }

    override fun logout(tid: String, sToken: String): Observable<String> {
        return service.logout(tid, sToken).map(BaseResponseFunc())

    }

    override fun login(id: String, token: String, platform: Int): Observable<Account> {
        return service.loginByMobile(id, token, platform).map(BaseResponseFunc())

    }

    override fun loginWithFacebook(id: String, token: String, sex: String, birth: String, avatar: String, nick: String, platform: Int): Observable<Account> {
        return service.loginWithPlatformF(id, token, sex, birth, avatar, nick, platform).map(BaseResponseFunc())

    }

    override fun loginWithGoogle(id: String, token: String, sex: String, birth: String, avatar: String, nick: String, platform: Int): Observable<Account> {
        return service.loginWithPlatformG(id, token, sex, birth, avatar, nick, platform).map(BaseResponseFunc())

    }

    override fun updateProfile(tid: String, sex: String, birth: String, nick: String, sToken: String, bio: String): Observable<Account> {
        return service.updateProfile(tid, sex, birth, nick, sToken, bio).map(BaseResponseFunc())

    }

    /**
     * The token travels as its own multipart part rather than as a query value, because the
     * service takes it as a RequestBody beside the file part.
     */
    override fun uploadAvatar(tid: String, filePath: String, sToken: String): Observable<String> {
        // The path is not checked here. OkHttp reads a File body only when the request is written,
        // so a missing or unreadable file surfaces as an error on the returned stream, not as an
        // exception from this method.
        val file = File(filePath)
        // "multipart/form-data" is a valid media type string, so MediaType.parse returns a
        // non-null value for both parts.
        val tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), sToken)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The part is named "file", and the filename sent is the last path segment. For example,
        // "/sdcard/a/avatar.jpg" is sent as "avatar.jpg".
        val imageBodyPart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        return service.uploadAvatar(tid, tokenBody, imageBodyPart).map(BaseResponseFunc())

    }

    override fun getCommentList(id: String, from: String, page: Int): Observable<CommnetOutput> {
        return service.fetchComments(id, from, page).map(BaseResponseFunc())

    }

    /**
     * Eight values are forwarded positionally. The page Int sits between sToken and targetUserId,
     * matching postComment's parameter order.
     */
    override fun postComment(id: String, userId: String, content: String, replyId: String, atUser: String, sToken: String, page: Int, targetUserId: String): Observable<Comment> {
        return service.postComment(id, userId, content, replyId, atUser, sToken, page, targetUserId).map(BaseResponseFunc())

    }

    override fun deleteComment(mediaId: String, user: String, page: Long, sToken: String): Observable<String> {
        return service.deleteComment(mediaId, user, page, sToken).map(BaseResponseFunc())

    }

    override fun getFavoriteVideos(userId: String, type: String, page: Long, limit: Int, sToken: String): Observable<List<Video>> {
        return service.fetchUserLikes(userId, type, page, limit, sToken).map(BaseResponseFunc())

    }

    override fun getUserVideos(userId: String, page: Long, limit: Int, sToken: String): Observable<List<Video>> {
        return service.fetchUserPosts(userId, page, limit, sToken).map(BaseResponseFunc())

    }

    override fun setVideoVisibility(userId: String, videoId: String, video: Int, sToken: String): Observable<Int> {
        return service.setVideoVisibility(userId, videoId, video, sToken).map(BaseResponseFunc())

    }

    override fun deleteVideo(userId: String, videoId: String, sToken: String): Observable<String> {
        return service.deleteVideo(userId, videoId, sToken).map(BaseResponseFunc())

    }

    override fun getVideoDetail(userId: String, videoId: String): Observable<Video> {
        return service.fetchVideo(userId, videoId).map(BaseResponseFunc())

    }

    override fun savePlayRate(mediaId: String, userId: String, videoId: Int, page: Long, duration: String, limit: Int, targetUserId: String, type: String): Observable<String> {
        return service.savePlayRate(mediaId, userId, videoId, page, duration, limit, targetUserId, type).map(BaseResponseFunc())

    }

    override fun getHashTagHotVideos(userId: String, ids: String, cursor: String, page: Int): Observable<List<Video>> {
        return service.fetchHashTagHotVideos(userId, ids, cursor, page).map(BaseResponseFunc())

    }

    override fun getHashTagLatestVideos(userId: String, ids: String, cursor: String, page: Int): Observable<List<Video>> {
        return service.fetchLatestHashTagVideos(userId, ids, cursor, page).map(BaseResponseFunc())
    }

    override fun getHashTagsByIds(ids: String): Observable<List<HashTagOutput>> {
        return service.fetchHashTags(ids).map(BaseResponseFunc())
    }

    override fun getMusicHotVideos(userId: String, ids: String, page: Int, cursor: String, limit: Int): Observable<List<Video>> {
        return service.fetchMusicHotVideos(userId, ids, page, cursor, limit).map(BaseResponseFunc())

    }

    override fun getMusicLatestVideos(userId: String, ids: String, page: Int, cursor: String, limit: Int): Observable<List<Video>> {
        return service.fetchLatestMusicVideos(userId, ids, page, cursor, limit).map(BaseResponseFunc())

    }

    override fun getSongDetail(ids: String, userId: String): Observable<Song> {
        return service.fetchMusic(ids, userId).map(BaseResponseFunc())

    }

    /**
     * The four add*Count methods share a shape: media id, user id, flow video id, an Int, then
     * target user, another Int, and a type string. The Ints differ in meaning per call, so keep
     * each one in its own slot.
     */
    override fun addViewsCount(mediaId: String, userId: String, flowVideoId: String, viewerType: Int, action: String, targetUserId: String, limit: Int, type: String): Observable<CountResult> {
        return service.voteView(mediaId, userId, flowVideoId, viewerType, action, targetUserId, limit, type).map(BaseResponseFunc())

    }

    override fun addLikesCount(mediaId: String, userId: String, flowVideoId: String, intType: Int, targetUserId: String, limit: Int, type: String): Observable<CountResult> {
        return service.voteLike(mediaId, userId, flowVideoId, intType, targetUserId, limit, type).map(BaseResponseFunc())

    }

    override fun addDownloadsCount(mediaId: String, userId: String, flowVideoId: String, oldStatus: Int, targetUserId: String, videoType: Int, type: String): Observable<CountResult> {
        return service.voteDownload(mediaId, userId, flowVideoId, oldStatus, targetUserId, videoType, type).map(BaseResponseFunc())

    }

    override fun addSharesCount(mediaId: String, userId: String, flowVideoId: String, sourceType: Int, targetUserId: String, updatedAt: Int, type: String): Observable<CountResult> {
        return service.voteShare(mediaId, userId, flowVideoId, sourceType, targetUserId, updatedAt, type).map(BaseResponseFunc())

    }

    override fun getFollowList(userId: String, followId: String, page: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchFollowList(userId, followId, page, maxSortField).map(BaseResponseFunc())

    }

    override fun getFansList(userId: String, followId: String, page: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchFansList(userId, followId, page, maxSortField).map(BaseResponseFunc())

    }

    override fun getRecentUsers(userId: String, sToken: String, page: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchRecentUsers(userId, sToken, page, maxSortField).map(BaseResponseFunc())
    }

    override fun followUser(userId: String, followId: String, sToken: String, source: String): Observable<FollowResultBean> {
        return service.followUser(userId, followId, sToken, source).map(BaseResponseFunc())

    }

    override fun unfollowUser(userId: String, followId: String, sToken: String, source: String): Observable<FollowResultBean> {
        return service.unfollowUser(userId, followId, sToken, source).map(BaseResponseFunc())

    }

    override fun getMessageCount(userId: String, sToken: String): Observable<MessageCountBean> {
        return service.fetchApproveCount(userId, sToken).map(BaseResponseFunc())

    }

    override fun reportPushToken(userId: String, sToken: String, token: String, resendOtp: Boolean): Observable<Boolean> {
        return service.reportPushToken(userId, sToken, token, resendOtp).map(BaseResponseFunc())

    }

    /**
     * page is nullable here and in the other message fetches. A null is passed through unchanged,
     * and how the service treats it depends on its parameter declaration.
     */
    override fun getOfficialMessages(userId: String, sToken: String, page: Long?, limit: Int): Observable<List<MessageOfficialBean>> {
        return service.fetchPushMessages(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    override fun getFanMessages(userId: String, sToken: String, page: Long?, limit: Int): Observable<List<MessageFansBean>> {
        return service.fetchFans(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    override fun getLikeMessages(userId: String, sToken: String, page: Long?, limit: Int): Observable<List<MessageLikeBean>> {
        return service.fetchLikeMessages(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    override fun getAtMessages(userId: String, sToken: String, page: Long?, limit: Int): Observable<List<MessageAtmeBean>> {
        return service.fetchAtMeMessages(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    override fun getCommentMessages(userId: String, sToken: String, page: Long?, limit: Int): Observable<List<MessageCommentBean>> {
        return service.fetchCommentMessages(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    override fun getProfile(userId: String, followId: String): Observable<ProfileBean> {
        return service.fetchProfile(userId, followId).map(BaseResponseFunc())

    }

    override fun approveMessages(userId: String, sToken: String, page: Int, messageIds: String): Observable<String> {
        return service.approveMessages(userId, sToken, page, messageIds).map(BaseResponseFunc())

    }

    override fun getOtherUserPosts(otherUser: String, user: String, page: Long, limit: Int): Observable<List<Video>> {
        return service.fetchOtherUserPosts(otherUser, user, page, limit).map(BaseResponseFunc())

    }

    override fun getOtherUserLikes(otherUser: String, user: String, page: Long, limit: Int): Observable<List<Video>> {
        return service.fetchOtherUserLikes(otherUser, user, page, limit).map(BaseResponseFunc())

    }

    override fun getFlowUpdateCount(userId: String, sToken: String, value: Int): Observable<Long> {
        return service.fetchFlowUpdateCount(userId, sToken, value).map(BaseResponseFunc())

    }

    override fun getFollowSortList(userId: String, sToken: String): Observable<List<RelationBean>> {
        return service.fetchFollowSortList(userId, sToken).map(BaseResponseFunc())

    }

    override fun getCelebrityProfiles(userId: String, sToken: String, page: Int, limit: Int): Observable<List<RelationBean>> {
        return service.fetchCelebrityProfiles(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    /**
     * limit and limit1 are separate values in separate positions. Passing the same number to both
     * is a caller decision, not something done here.
     */
    override fun getFollowFlow(userId: String, sToken: String, from: String, limit: Int, offset: Int, page: Int, limit1: Int, deviceId: String): Observable<FollowFlowOutput> {
        return service.fetchFollowFlow(userId, sToken, from, limit, offset, page, limit1, deviceId).map(BaseResponseFunc())

    }

    override fun refreshCelebrities(userId: String, sToken: String, page: Int, limit: Int): Observable<List<RelationBean>> {
        return service.fetchRefreshCelebrities(userId, sToken, page, limit).map(BaseResponseFunc())

    }

    /**
     * Unlike the other calls, this one sends its values as a single request object, so the service
     * receives all follow ids in one call. An empty followIds list is sent as-is, because no size
     * check is made.
     */
    override fun batchFollow(userId: String, sToken: String, followIds: List<Long>, source: String): Observable<FollowResultBean> {
        // Every field is assigned before the call. A field left unset keeps whatever default
        // BatchFollowRequestBean gives it.
        val requestBean = BatchFollowRequestBean()
        requestBean.userId=userId
        requestBean.sToken=sToken
        requestBean.followIds=followIds
        requestBean.source=source
        return service.batchFollow(requestBean).map(BaseResponseFunc())

    }

    override fun getHotHashTags(userId: String, deviceId: String, page: Long, limit: Int): Observable<ArrayList<HotHashTagBean>> {
        return service.fetchHashTagTrend(userId, deviceId, page, limit).map(BaseResponseFunc())

    }

    /**
     * This is the only call without arguments. The request depends only on the service declaration
     * and the shared Retrofit configuration.
     */
    override fun getTrends(): Observable<TrendResultBean> {
        return service.fetchTrendEntry().map(BaseResponseFunc())
    }
}
