/*
 * Implements ShortVideoApi as a thin adapter over a Retrofit-built MivanixApiService. Each
 * override forwards its arguments in the same order to one service method and maps what that call
 * emits through a new BaseResponseFunc, yielding the type the interface declares. Only
 * uploadAvatar and batchFollow reshape their inputs first, into multipart parts and a request
 * bean. No method keeps state between calls, and the only value they share is the service proxy
 * built at construction. Nothing here checks arguments, so empty, zero, negative or null values
 * reach the service unchanged.
 */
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
 * The Retrofit passed in supplies the base URL, converters and call adapters for every call. Every
 * service method returns an io.reactivex Observable, so that Retrofit needs an RxJava call adapter
 * that produces them, or the service calls fail when invoked.
 */
class ShortVideoApiImpl(mRetrofit: Retrofit) : ShortVideoApi {
    /**
     * Built once per instance and shared by every method. Retrofit implements the interface as a
     * proxy from its annotations, so endpoint paths and how each argument is encoded are defined
     * there, not here.
     */
    private val service = mRetrofit.create(MivanixApiService::class.java)

    // Same service bound to a fixed host; built but not used by any call here.
    private val serviceWithBaseUrl = mRetrofit.newBuilder().baseUrl("http://203.0.113.8/").build().create(MivanixApiService::class.java)


    /**
     * The fifth argument is always the literal "list", so callers pick userId, opt, from and count
     * but never that value. A count of zero or below is forwarded as given.
     */
    override fun getFeed(userId: String, opt: String, from: String, count: Int): Observable<List<Video>> {
        return service.fetchFeed(userId, opt, from, count, "list").map(BaseResponseFunc())

    }

    /**
     * The interface name and the service name differ: a call here issues sendSms with mobile and
     * type, and the emitted String is what BaseResponseFunc yields from that response.
     */
    override fun requestToken(mobile: String, type: Int): Observable<String> {
        return service.sendSms(mobile,type).map(BaseResponseFunc())

    }

    /**
     * userId is a Long here, while most other methods take user ids as Strings, so callers must
     * convert before calling. Seven values follow in declaration order, and the four trailing
     * Strings must keep that order because swapping them still compiles.
     */
    override fun bindMobile(userId: Long, mobile: String, regSource: Int, refType: String, rid: String, token: String, sToken: String): Observable<String> {
        return service.bindMobile(userId, mobile, regSource, refType, rid, token, sToken).map(BaseResponseFunc())

    }

    /**
     * Identifies the user by tid, not userId, as updateProfile and uploadAvatar also do.
     */
    override fun logout(tid: String, sToken: String): Observable<String> {
        return service.logout(tid, sToken).map(BaseResponseFunc())

    }

    override fun login(mobile: String, captcha: String, regSource: Int): Observable<Account> {
        return service.loginByMobile(mobile, captcha, regSource).map(BaseResponseFunc())

    }

    /**
     * Facebook and Google login share this seven-argument shape and differ only in the service
     * method called, loginWithPlatformF or loginWithPlatformG. Mobile login instead passes mobile,
     * captcha and regSource.
     */
    override fun loginWithFacebook(rid: String, token: String, gender: String, birthday: String, avatar: String, nickName: String, regSource: Int): Observable<Account> {
        return service.loginWithPlatformF(rid, token, gender, birthday, avatar, nickName, regSource).map(BaseResponseFunc())

    }

    override fun loginWithGoogle(rid: String, token: String, gender: String, birthday: String, avatar: String, nickName: String, regSource: Int): Observable<Account> {
        return service.loginWithPlatformG(rid, token, gender, birthday, avatar, nickName, regSource).map(BaseResponseFunc())

    }

    /**
     * sToken comes fifth and desc last, matching service.updateProfile. Since all six are Strings,
     * a reordering here would compile and send values into the wrong fields.
     */
    override fun updateProfile(tid: String, gender: String, birthday: String, nickName: String, sToken: String, desc: String): Observable<Account> {
        return service.updateProfile(tid, gender, birthday, nickName, sToken, desc).map(BaseResponseFunc())

    }

    /**
     * Builds a multipart upload from a local path, with tid passed separately and both the token
     * and the image sent as parts.
     */
    override fun uploadAvatar(tid: String, filePath: String, sToken: String): Observable<String> {
        val file = File(filePath)
        // The token travels as its own multipart part rather than as a plain argument, so the
        // service method must accept it as a part body.
        val tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), sToken)
        // The file is not read here. OkHttp reads it only when the request body is written, so a
        // missing or unreadable path shows up once the request runs, not when this method returns.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The form field is named "file", and the filename sent is file.name, the last path
        // segment. For example, "/sdcard/a/me.jpg" is sent as "me.jpg".
        val imageBodyPart = MultipartBody.Part.createFormData("file", file.name, requestFile)
        return service.uploadAvatar(tid, tokenBody, imageBodyPart).map(BaseResponseFunc())

    }

    /**
     * Emits CommnetOutput, spelled as the bean is declared. from and size are forwarded as paging
     * values without checks.
     */
    override fun getCommentList(id: String, from: String, size: Int): Observable<CommnetOutput> {
        return service.fetchComments(id, from, size).map(BaseResponseFunc())

    }

    /**
     * Eight values are forwarded positionally. The source Int sits between sToken and targetUserId,
     * matching postComment's parameter order.
     */
    override fun postComment(id: String, userId: String, content: String, replyId: String, atUser: String, sToken: String, source: Int, targetUserId: String): Observable<Comment> {
        return service.postComment(id, userId, content, replyId, atUser, sToken, source, targetUserId).map(BaseResponseFunc())

    }

    override fun deleteComment(mediaId: String, userId: String, publishAt: Long, sToken: String): Observable<String> {
        return service.deleteComment(mediaId, userId, publishAt, sToken).map(BaseResponseFunc())

    }

    /**
     * These user listings page with a Long cursor, while the hashtag and music listings page with
     * a String cursor. Each caller must keep the cursor type its endpoint uses.
     */
    override fun getFavoriteVideos(userId: String, type: String, cursor: Long, pageSize: Int, sToken: String): Observable<List<Video>> {
        return service.fetchUserLikes(userId, type, cursor, pageSize, sToken).map(BaseResponseFunc())

    }

    override fun getUserVideos(userId: String, cursor: Long, pageSize: Int, sToken: String): Observable<List<Video>> {
        return service.fetchUserPosts(userId, cursor, pageSize, sToken).map(BaseResponseFunc())

    }

    /**
     * Emits an Int from the response, unlike the other writes here, which emit String.
     */
    override fun setVideoVisibility(userId: String, videoId: String, visibility: Int, sToken: String): Observable<Int> {
        return service.setVideoVisibility(userId, videoId, visibility, sToken).map(BaseResponseFunc())

    }

    override fun deleteVideo(userId: String, videoId: String, sToken: String): Observable<String> {
        return service.deleteVideo(userId, videoId, sToken).map(BaseResponseFunc())

    }

    override fun getVideoDetail(userId: String, videoId: String): Observable<Video> {
        return service.fetchVideo(userId, videoId).map(BaseResponseFunc())

    }

    /**
     * playSecond is a Long but duration is a String, and both pass through untouched, so their
     * format is set by the caller.
     */
    override fun savePlayRate(mediaId: String, userId: String, playCount: Int, playSecond: Long, duration: String, source: Int, targetUserId: String, type: String): Observable<String> {
        return service.savePlayRate(mediaId, userId, playCount, playSecond, duration, source, targetUserId, type).map(BaseResponseFunc())

    }

    override fun getHashTagHotVideos(userId: String, hashTagId: String, cursor: String, size: Int): Observable<List<Video>> {
        return service.fetchHashTagHotVideos(userId, hashTagId, cursor, size).map(BaseResponseFunc())

    }

    override fun getHashTagLatestVideos(userId: String, hashTagId: String, cursor: String, size: Int): Observable<List<Video>> {
        return service.fetchLatestHashTagVideos(userId, hashTagId, cursor, size).map(BaseResponseFunc())
    }

    override fun getHashTagsByIds(ids: String): Observable<List<HashTagOutput>> {
        return service.fetchHashTags(ids).map(BaseResponseFunc())
    }

    /**
     * musicType is the only argument beyond those of the hashtag listings. Hot and latest differ
     * only in which service method is called.
     */
    override fun getMusicHotVideos(userId: String, musicId: String, musicType: Int, cursor: String, size: Int): Observable<List<Video>> {
        return service.fetchMusicHotVideos(userId, musicId, musicType, cursor, size).map(BaseResponseFunc())

    }

    override fun getMusicLatestVideos(userId: String, musicId: String, musicType: Int, cursor: String, size: Int): Observable<List<Video>> {
        return service.fetchLatestMusicVideos(userId, musicId, musicType, cursor, size).map(BaseResponseFunc())

    }

    override fun getSongDetail(musicId: String, userId: String): Observable<Song> {
        return service.fetchMusic(musicId, userId).map(BaseResponseFunc())

    }

    /**
     * Only the view counter takes an action String. The like, download and share counters below
     * share a seven-argument shape without it, and all four emit CountResult.
     */
    override fun addViewsCount(mediaId: String, userId: String, flowVideoId: String, source: Int, action: String, targetUserId: String, version: Int, type: String): Observable<CountResult> {
        return service.voteView(mediaId, userId, flowVideoId, source, action, targetUserId, version, type).map(BaseResponseFunc())

    }

    override fun addLikesCount(mediaId: String, userId: String, flowVideoId: String, source: Int, targetUserId: String, version: Int, type: String): Observable<CountResult> {
        return service.voteLike(mediaId, userId, flowVideoId, source, targetUserId, version, type).map(BaseResponseFunc())

    }

    override fun addDownloadsCount(mediaId: String, userId: String, flowVideoId: String, source: Int, targetUserId: String, version: Int, type: String): Observable<CountResult> {
        return service.voteDownload(mediaId, userId, flowVideoId, source, targetUserId, version, type).map(BaseResponseFunc())

    }

    override fun addSharesCount(mediaId: String, userId: String, flowVideoId: String, source: Int, targetUserId: String, version: Int, type: String): Observable<CountResult> {
        return service.voteShare(mediaId, userId, flowVideoId, source, targetUserId, version, type).map(BaseResponseFunc())

    }

    /**
     * Follow and fan lists take identical arguments and differ only in the service call.
     * maxSortField is a String paging key passed as given.
     */
    override fun getFollowList(userId: String, followId: String, size: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchFollowList(userId, followId, size, maxSortField).map(BaseResponseFunc())

    }

    override fun getFansList(userId: String, followId: String, size: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchFansList(userId, followId, size, maxSortField).map(BaseResponseFunc())

    }

    override fun getRecentUsers(userId: String, sToken: String, pageSize: Int, maxSortField: String): Observable<List<RelationBean>> {
        return service.fetchRecentUsers(userId, sToken, pageSize, maxSortField).map(BaseResponseFunc())
    }

    override fun followUser(userId: String, followId: String, sToken: String, source: String): Observable<FollowResultBean> {
        return service.followUser(userId, followId, sToken, source).map(BaseResponseFunc())

    }

    override fun unfollowUser(userId: String, followId: String, sToken: String, source: String): Observable<FollowResultBean> {
        return service.unfollowUser(userId, followId, sToken, source).map(BaseResponseFunc())

    }

    /**
     * Despite its name, this calls fetchApproveCount and emits a MessageCountBean.
     */
    override fun getMessageCount(userId: String, sToken: String): Observable<MessageCountBean> {
        return service.fetchApproveCount(userId, sToken).map(BaseResponseFunc())

    }

    /**
     * initialFlag is forwarded as a Boolean, and the emitted value is a Boolean from the response.
     */
    override fun reportPushToken(userId: String, sToken: String, pushToken: String, initialFlag: Boolean): Observable<Boolean> {
        return service.reportPushToken(userId, sToken, pushToken, initialFlag).map(BaseResponseFunc())

    }

    /**
     * fromId is nullable here and in the other message fetches. A null is passed through unchanged,
     * and how the service treats it depends on its parameter declaration.
     */
    override fun getOfficialMessages(userId: String, sToken: String, fromId: Long?, pageSize: Int): Observable<List<MessageOfficialBean>> {
        return service.fetchPushMessages(userId, sToken, fromId, pageSize).map(BaseResponseFunc())

    }

    override fun getFanMessages(userId: String, sToken: String, fromId: Long?, pageSize: Int): Observable<List<MessageFansBean>> {
        return service.fetchFans(userId, sToken, fromId, pageSize).map(BaseResponseFunc())

    }

    override fun getLikeMessages(userId: String, sToken: String, fromId: Long?, pageSize: Int): Observable<List<MessageLikeBean>> {
        return service.fetchLikeMessages(userId, sToken, fromId, pageSize).map(BaseResponseFunc())

    }

    override fun getAtMessages(userId: String, sToken: String, fromId: Long?, pageSize: Int): Observable<List<MessageAtmeBean>> {
        return service.fetchAtMeMessages(userId, sToken, fromId, pageSize).map(BaseResponseFunc())

    }

    override fun getCommentMessages(userId: String, sToken: String, fromId: Long?, pageSize: Int): Observable<List<MessageCommentBean>> {
        return service.fetchCommentMessages(userId, sToken, fromId, pageSize).map(BaseResponseFunc())

    }

    /**
     * No token is sent here, unlike the message and follow-flow calls.
     */
    override fun getProfile(userId: String, followId: String): Observable<ProfileBean> {
        return service.fetchProfile(userId, followId).map(BaseResponseFunc())

    }

    /**
     * All ids go as one String, so any joining of several ids must be done by the caller in the
     * form the service expects.
     */
    override fun approveMessages(userId: String, sToken: String, messageType: Int, messageIds: String): Observable<String> {
        return service.approveMessages(userId, sToken, messageType, messageIds).map(BaseResponseFunc())

    }

    /**
     * Both other-user listings put the viewed user first and the caller second. The Long in the
     * third slot is forwarded unchanged.
     */
    override fun getOtherUserPosts(otherUser: String, userId: String, count: Long, size: Int): Observable<List<Video>> {
        return service.fetchOtherUserPosts(otherUser, userId, count, size).map(BaseResponseFunc())

    }

    override fun getOtherUserLikes(otherUser: String, userId: String, cursor: Long, size: Int): Observable<List<Video>> {
        return service.fetchOtherUserLikes(otherUser, userId, cursor, size).map(BaseResponseFunc())

    }

    /**
     * opt is an Int here, while getFeed takes opt as a String.
     */
    override fun getFlowUpdateCount(userId: String, sToken: String, opt: Int): Observable<Long> {
        return service.fetchFlowUpdateCount(userId, sToken, opt).map(BaseResponseFunc())

    }

    override fun getFollowSortList(userId: String, sToken: String): Observable<List<RelationBean>> {
        return service.fetchFollowSortList(userId, sToken).map(BaseResponseFunc())

    }

    override fun getCelebrityProfiles(userId: String, sToken: String, pageSize: Int, index: Int): Observable<List<RelationBean>> {
        return service.fetchCelebrityProfiles(userId, sToken, pageSize, index).map(BaseResponseFunc())

    }

    /**
     * Eight values go positionally, with three Int indexes between pageSize and deviceId. They
     * must stay in the order of service.fetchFollowFlow, because swapping two Ints compiles
     * silently.
     */
    override fun getFollowFlow(userId: String, sToken: String, from: String, pageSize: Int, requestPageIndex: Int, rmdPageIndex: Int, celebrityPos: Int, deviceId: String): Observable<FollowFlowOutput> {
        return service.fetchFollowFlow(userId, sToken, from, pageSize, requestPageIndex, rmdPageIndex, celebrityPos, deviceId).map(BaseResponseFunc())

    }

    override fun refreshCelebrities(userId: String, sToken: String, pageIndex: Int, celebrityPos: Int): Observable<List<RelationBean>> {
        return service.fetchRefreshCelebrities(userId, sToken, pageIndex, celebrityPos).map(BaseResponseFunc())

    }

    /**
     * Unlike the other calls, the four values reach the service wrapped in one bean rather than as
     * separate arguments.
     */
    override fun batchFollow(userId: String, sToken: String, followIds: List<Long>, source: String): Observable<FollowResultBean> {
        val requestBean = BatchFollowRequestBean()
        requestBean.userId=userId
        requestBean.sToken=sToken
        // followIds is assigned without checks, so an empty list or duplicate ids are sent as
        // given.
        requestBean.followIds=followIds
        requestBean.source=source
        return service.batchFollow(requestBean).map(BaseResponseFunc())

    }

    /**
     * Emits an ArrayList rather than a List, giving callers a mutable type. pageNumber is a Long
     * while pageSize is an Int.
     */
    override fun getHotHashTags(userId: String, deviceId: String, pageNumber: Long, pageSize: Int): Observable<ArrayList<HotHashTagBean>> {
        return service.fetchHashTagTrend(userId, deviceId, pageNumber, pageSize).map(BaseResponseFunc())

    }

    /**
     * The only call without arguments, so no user id, device id or token is sent from here.
     */
    override fun getTrends(): Observable<TrendResultBean> {
        return service.fetchTrendEntry().map(BaseResponseFunc())
    }
}
