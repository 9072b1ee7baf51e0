/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; Retrofit turns each method into a
 * request whose Observable emits the decoded BaseResponse wrapper around that call's payload type.
 * Paths without a leading slash resolve against the configured base URL, while paths starting with
 * "/" resolve from the host root. Methods marked @FormUrlEncoded or @Multipart send their values
 * in the request body; every other method, including the bodiless POSTs, puts all of its inputs in
 * the query string. Many calls carry the caller's user id and an sToken value alongside the
 * resource id.
 */
package `in`.mivanix.shortvideo.network

import `in`.mivanix.shortvideo.network.response.BaseResponse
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

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Several Kotlin parameter names differ from the wire names given in the annotations, so the
 * annotation string, not the parameter name, is what the server receives.
 */
internal interface MivanixApiService {

  /**
   * The body object is serialized to JSON by whatever converter the Retrofit instance was built
   * with; the header is declared here explicitly.
   */
  @Headers("Content-Type: application/json")
  @POST("user/follow/batchFollow")
  fun batchFollow(@Body body: BatchFollowRequestBean): Observable<BaseResponse<FollowResultBean?>>

  /**
   * voteShare, voteDownload and voteLike send identical form fields and differ only in the last
   * path segment; the Kotlin parameter verison is sent as field "v".
   */
  @FormUrlEncoded
  @POST("user/votes/{mediaId}/shares")
  fun voteShare(
    @Path("mediaId") mediaId: String,
    @Field("user") user: String,
    @Field("cts") cts: String,
    @Field("source") source: Int,
    @Field("targetUserId") targetUserId: String,
    @Field("v") verison: Int,
    @Field("type") type: String): Observable<BaseResponse<CountResult?>>

  /**
   * Every parameter is a non-null String or Int, so every field is always sent; a caller with no
   * reply or mention target must still supply a value.
   */
  @FormUrlEncoded
  @POST("user/comments/{id}/v2")
  fun postComment(@Path("id") id: String,
    @Field("user") user: String,
    @Field("content") content: String,
    @Field("replyId") replyId: String,
    @Field("atUser") atUser: String,
    @Field("sToken") sToken: String,
    @Field("source") source: Int,
    @Field("targetUserId") targetUserId: String): Observable<BaseResponse<Comment?>>

  /**
   * Both the account id in the path and the sToken form field identify the session being ended.
   */
  @FormUrlEncoded
  @POST("user/accounts/{tid}/logout")
  fun logout(@Path("tid") tid: String, @Field("sToken") sToken: String): Observable<BaseResponse<String?>>

  /**
   * Paging is cursor based, with the cursor passed as a String; fetchLatestMusicVideos takes
   * exactly the same query parameters.
   */
  @GET("music/hotVideos")
  fun fetchMusicHotVideos(
    @Query("user") user: String,
    @Query("musicId") musicId: String,
    @Query("musicType") musicType: Int,
    @Query("cursor") cursor: String,
    @Query("size") size: Int
  ): Observable<BaseResponse<List<Video>?>>

  /**
   * The fixed type=medias query in the path is kept, and Retrofit appends user, minCursor and size
   * after it; the leading slash ignores any path prefix on the base URL.
   */
  @GET("/{otherUser}/likes/v3?type=medias")
  fun fetchOtherUserLikes(@Path("otherUser") otherUser: String, @Query("user") user: String,
    @Query("minCursor") cursor: Long, @Query("size") size: Int): Observable<BaseResponse<List<Video>?>>

  /**
   * A POST with no body: userId, followId, size and maxSortField all travel as query parameters.
   */
  @POST("/user/follow/followList")
  fun fetchFollowList(@Query("userId") userId: String, @Query("followId") followId: String,
    @Query("size") size: Int,
    @Query("maxSortField") maxSortField: String): Observable<BaseResponse<List<RelationBean>?>>

  /**
   * mobile is sent as field "rid" and captcha as field "token", the same field names the platform
   * logins use for their credentials.
   */
  @FormUrlEncoded
  @POST("user/accounts/m/login")
  fun loginByMobile(
    @Field("rid") mobile: String,
    @Field("token") captcha: String,
    @Field("regSource") regSource: Int): Observable<BaseResponse<Account?>>

  /**
   * pageNumber is a Long and pageSize an Int; the payload is decoded as a mutable ArrayList rather
   * than a List.
   */
  @GET("hashTag/trend")
  fun fetchHashTagTrend(@Query("user") user: String, @Query("deviceId") deviceId: String,
    @Query("pageNumber") pageNumber: Long, @Query("pageSize") pageSize: Int): Observable<BaseResponse<ArrayList<HotHashTagBean>?>>

  /**
   * gender goes out as "sex", birthday as "birth", nickName as "nick" and desc as "personalDesc".
   */
  @FormUrlEncoded
  @POST("user/accounts/profile/upd")
  fun updateProfile(
    @Field("tid") tid: String,
    @Field("sex") gender: String,
    @Field("birth") birthday: String,
    @Field("nick") nickName: String,
    @Field("sToken") sToken: String,
    @Field("personalDesc") desc: String): Observable<BaseResponse<Account?>>

  /**
   * Unlike the other calls here, the payload type is a non-null String.
   */
  @FormUrlEncoded
  @POST("flow/play/savePlayRate")
  fun savePlayRate(
    @Field("mediaId") mediaId: String,
    @Field("userId") userId: String,
    @Field("playCount") playCount: Int,
    @Field("playSecond") playSecond: Long,
    @Field("duration") duration: String,
    @Field("source") source: Int,
    @Field("targetUserId") targetUserId: String,
    @Field("type") type: String): Observable<BaseResponse<String>>

  /**
   * pageIndex is sent as "rmdPageIndex", the same name fetchFollowFlow uses.
   */
  @GET("user/follow/refresh/getCelebrities")
  fun fetchRefreshCelebrities(@Query("userId") userId: String, @Query("sToken") sToken: String,
    @Query("rmdPageIndex") pageIndex: Int,
    @Query("celebrityPos") celebrityPos: Int): Observable<BaseResponse<List<RelationBean>?>>

  @POST("/user/message/fans")
  fun fetchFans(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("fromId") fromId: Long?,
    @Query("pageSize") pageSize: Int): Observable<BaseResponse<List<MessageFansBean>?>>

  @POST("/user/message/likes")
  fun fetchLikeMessages(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("fromId") fromId: Long?,
    @Query("pageSize") pageSize: Int): Observable<BaseResponse<List<MessageLikeBean>?>>

  /**
   * visibility is sent as "privacySet" and the reply payload is an Int.
   */
  @FormUrlEncoded
  @POST("{user}/video/visibleSet")
  fun setVideoVisibility(@Path("user") user: String,
    @Field("id") videoId: String,
    @Field("privacySet") visibility: Int,
    @Field("sToken") token: String): Observable<BaseResponse<Int?>>

  /**
   * type is sent as a plain Int form field.
   */
  @FormUrlEncoded
  @POST("user/accounts/sendSms")
  fun sendSms(
    @Field("mobile") mobile: String,
    @Field("type") type: Int): Observable<BaseResponse<String?>>

  /**
   * The sToken part takes its content type from the given RequestBody; the unnamed data part must
   * be a MultipartBody.Part that already carries its own part name and file name.
   */
  @Multipart
  @POST("user/accounts/{tid}/avatar")
  fun uploadAvatar(
    @Path("tid") tid: String,
    @Part("sToken") token: RequestBody,
    @Part data: MultipartBody.Part): Observable<BaseResponse<String?>>

  /**
   * Same parameters and null-fromId rule as fetchFans.
   */
  @POST("/user/message/comment")
  fun fetchCommentMessages(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("fromId") fromId: Long?,
    @Query("pageSize") pageSize: Int): Observable<BaseResponse<List<MessageCommentBean>?>>

  /**
   * Same parameters and null-fromId rule as fetchFans.
   */
  @POST("/user/message/atMe")
  fun fetchAtMeMessages(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("fromId") fromId: Long?,
    @Query("pageSize") pageSize: Int): Observable<BaseResponse<List<MessageAtmeBean>?>>

  /**
   * The leading slash resolves this from the host root.
   */
  @GET("/user/accounts/profile/getById")
  fun fetchProfile(@Query("userId") userId: String,
    @Query("followId") followId: String): Observable<BaseResponse<ProfileBean?>>

  /**
   * Same fields as loginWithPlatformF; the two differ only in the "g" or "f" path segment.
   */
  @FormUrlEncoded
  @POST("user/accounts/g/login")
  fun loginWithPlatformG(
    @Field("rid") rid: String,
    @Field("token") token: String,
    @Field("sex") gender: String,
    @Field("birth") birthday: String,
    @Field("avatar") avatar: String,
    @Field("nick") nickName: String,
    @Field("regSource") regSource: Int
  ): Observable<BaseResponse<Account?>>

  /**
   * The comment is identified by mediaId, user and the publishAt timestamp, not by a comment id.
   */
  @FormUrlEncoded
  @POST("user/comments/delete")
  fun deleteComment(@Field("mediaId") mediaId: String,
    @Field("user") user: String,
    @Field("publishAt") publishAt: Long,
    @Field("sToken") sToken: String): Observable<BaseResponse<String?>>

  /**
   * Bodiless POST with all four inputs in the query string.
   */
  @POST("/user/accounts/profile/getRecentUsers")
  fun fetchRecentUsers(@Query("userId") userId: String,
    @Query("sToken") sToken: String,
    @Query("pageSize") pageSize: Int,
    @Query("maxSortField") maxSortField: String): Observable<BaseResponse<List<RelationBean>?>>

  /**
   * Same as the other vote calls plus an extra "action" form field.
   */
  @FormUrlEncoded
  @POST("user/votes/{mediaId}/views")
  fun voteView(
    @Path("mediaId") mediaId: String,
    @Field("user") user: String,
    @Field("cts") cts: String,
    @Field("source") source: Int,
    @Field("action") action: String,
    @Field("targetUserId") targetUserId: String,
    @Field("v") verison: Int,
    @Field("type") type: String): Observable<BaseResponse<CountResult?>>

  /**
   * The path is sent exactly as written; the query shape matches fetchMusicHotVideos.
   */
  @GET("music/lastestVideos")
  fun fetchLatestMusicVideos(
    @Query("user") user: String,
    @Query("musicId") musicId: String,
    @Query("musicType") musicType: Int,
    @Query("cursor") cursor: String,
    @Query("size") size: Int
  ): Observable<BaseResponse<List<Video>?>>

  /**
   * The owner goes in the path, while the video id and token go in the form body.
   */
  @FormUrlEncoded
  @POST("{user}/video/deleteV2")
  fun deleteVideo(@Path("user") user: String, @Field("id") id: String,
    @Field("sToken") sToken: String): Observable<BaseResponse<String?>>

  /**
   * A GET with the owner in the path and the item id as a query parameter.
   */
  @GET("{user}/item/get")
  fun fetchVideo(@Path("user") user: String, @Query("id") id: String): Observable<BaseResponse<Video?>>

  /**
   * messageIds is a single String, so it is sent as one query value, encoded as given.
   */
  @POST("/user/message/approveMessage")
  fun approveMessages(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("messageType") messageType: Int,
    @Query("messageIds") messageIds: String): Observable<BaseResponse<String?>>

  /**
   * Same parameters as fetchFollowList, against fansList.
   */
  @POST("/user/follow/fansList")
  fun fetchFansList(
    @Query("userId") userId: String,
    @Query("followId") followId: String,
    @Query("size") size: Int,
    @Query("maxSortField") maxSortField: String): Observable<BaseResponse<List<RelationBean>?>>

  /**
   * hashTagId is sent as query parameter "id".
   */
  @GET("hashTag/lastestVideos")
  fun fetchLatestHashTagVideos(
    @Query("user") user: String,
    @Query("id") hashTagId: String,
    @Query("cursor") cursor: String,
    @Query("size") size: Int): Observable<BaseResponse<List<Video>?>>

  /**
   * Only userId and sToken are sent, as query parameters.
   */
  @POST("/user/message/approveCount")
  fun fetchApproveCount(@Query("userId") userId: String,
    @Query("sToken") sToken: String): Observable<BaseResponse<MessageCountBean?>>

  /**
   * Same fields as loginWithPlatformG; only the path segment differs.
   */
  @FormUrlEncoded
  @POST("user/accounts/f/login")
  fun loginWithPlatformF(
    @Field("rid") rid: String,
    @Field("token") token: String,
    @Field("sex") gender: String,
    @Field("birth") birthday: String,
    @Field("avatar") avatar: String,
    @Field("nick") nickName: String,
    @Field("regSource") regSource: Int
  ): Observable<BaseResponse<Account?>>

  /**
   * Resolved from the host root; the paging value here is a Long named count rather than a cursor.
   */
  @GET("/{otherUser}/post")
  fun fetchOtherUserPosts(
    @Path("otherUser") otherUser: String,
    @Query("user") user: String,
    @Query("count") count: Long,
    @Query("size") size: Int): Observable<BaseResponse<List<Video>?>>

  /**
   * A GET rather than a POST, but with the same nullable-fromId rule as the other message calls.
   */
  @GET("/user/message/getMsgPushList")
  fun fetchPushMessages(@Query("userId") userId: String,
    @Query("sToken") token: String,
    @Query("fromId") fromId: Long?,
    @Query("pageSize") pageSize: Int): Observable<BaseResponse<List<MessageOfficialBean>?>>

  /**
   * All paging state (from, requestPageIndex, rmdPageIndex, celebrityPos) is supplied by the
   * caller; nothing is kept between calls.
   */
  @GET("{userId}/getFollowFlowList")
  fun fetchFollowFlow(@Path("userId") userId: String,
    @Query("sToken") sToken: String,
    @Query("from") from: String,
    @Query("pageSize") pageSize: Int,
    @Query("requestPageIndex") requestPageIndex: Int,
    @Query("rmdPageIndex") rmdPageIndex: Int,
    @Query("celebrityPos") celebrityPos: Int,
    @Query("deviceId") deviceId: String): Observable<BaseResponse<FollowFlowOutput?>>

  /**
   * pushSupplier=0 is fixed in the path, and Retrofit appends the other queries after it;
   * initialFlag is written through toString as "true" or "false".
   */
  @POST("/tsmessage/user-push-device/report?pushSupplier=0")
  fun reportPushToken(@Query("userId") userId: String, @Query("sToken") sToken: String,
    @Query("pushToken") pushToken: String,
    @Query("initialFlag") initialFlag: Boolean): Observable<BaseResponse<Boolean?>>

  /**
   * max-age=0 makes the OkHttp cache revalidate any stored copy with the server instead of serving
   * it directly.
   */
  @Headers("Cache-Control: max-age=0")
  @GET("user/comments/{id}/listV2")
  fun fetchComments(@Path("id") id: String,
    @Query("from") from: String,
    @Query("size") size: Int): Observable<BaseResponse<CommnetOutput?>>

  /**
   * Same query shape as fetchLatestHashTagVideos, against hashTag/hotVideos.
   */
  @GET("hashTag/hotVideos")
  fun fetchHashTagHotVideos(
    @Query("user") user: String,
    @Query("id") hashTagId: String,
    @Query("cursor") cursor: String,
    @Query("size") size: Int): Observable<BaseResponse<List<Video>?>>

  /**
   * Same inputs as unfollowUser; source is a String here, whereas the vote calls send source as an
   * Int.
   */
  @POST("/user/follow/follow")
  fun followUser(@Query("userId") userId: String,
    @Query("followId") followId: String,
    @Query("sToken") sToken: String,
    @Query("source") source: String): Observable<BaseResponse<FollowResultBean?>>

  /**
   * userId fills the {user} path, pageSize goes out as "size" and tokenInfo as "sToken".
   */
  @GET("{user}/video/postV2")
  fun fetchUserPosts(
    @Path("user") userId: String,
    @Query("cursor") cursor: Long,
    @Query("size") pageSize: Int,
    @Query("sToken") tokenInfo: String): Observable<BaseResponse<List<Video>?>>

  /**
   * musicId is sent as "id".
   */
  @GET("music/get")
  fun fetchMusic(@Query("id") musicId: String, @Query("user") user: String): Observable<BaseResponse<Song?>>

  /**
   * Takes no parameters.
   */
  @GET("hashTag/trend/entry")
  fun fetchTrendEntry(): Observable<BaseResponse<TrendResultBean?>>

  /**
   * tid is a Long here, whereas the other account calls take tid as a String.
   */
  @FormUrlEncoded
  @POST("user/accounts/bindMobile")
  fun bindMobile(@Field("tid") tid: Long, @Field("mobile") mobile: String,
    @Field("regSource") regSource: Int,
    @Field("refType") refType: String, @Field("rid") rid: String, @Field("token") token: String,
    @Field("sToken") sToken: String): Observable<BaseResponse<String?>>

  /**
   * type is caller-supplied here, whereas fetchOtherUserLikes fixes it to medias.
   */
  @GET("{user}/likes/v2")
  fun fetchUserLikes(
    @Path("user") userId: String,
    @Query("type") type: String,
    @Query("minCursor") cursor: Long,
    @Query("size") pageSize: Int,
    @Query("sToken") tokenInfo: String): Observable<BaseResponse<List<Video>?>>

  /**
   * Returns the whole list in one call, with no paging inputs.
   */
  @GET("user/follow/followSortList")
  fun fetchFollowSortList(
    @Query("userId") userId: String,
    @Query("sToken") sToken: String): Observable<BaseResponse<List<RelationBean>?>>

  /**
   * Same inputs as followUser.
   */
  @POST("/user/follow/unfollow")
  fun unfollowUser(@Query("userId") userId: String,
    @Query("followId") followId: String,
    @Query("sToken") sToken: String,
    @Query("source") source: String): Observable<BaseResponse<FollowResultBean?>>

  /**
   * Same fields as voteShare, against the downloads segment.
   */
  @FormUrlEncoded
  @POST("user/votes/{mediaId}/downloads")
  fun voteDownload(
    @Path("mediaId") mediaId: String,
    @Field("user") user: String,
    @Field("cts") cts: String,
    @Field("source") source: Int,
    @Field("targetUserId") targetUserId: String,
    @Field("v") verison: Int,
    @Field("type") type: String): Observable<BaseResponse<CountResult?>>

  /**
   * Same fields as voteShare, against the likes segment.
   */
  @FormUrlEncoded
  @POST("user/votes/{mediaId}/likes")
  fun voteLike(
    @Path("mediaId") mediaId: String,
    @Field("user") user: String,
    @Field("cts") cts: String,
    @Field("source") source: Int,
    @Field("targetUserId") targetUserId: String,
    @Field("v") verison: Int,
    @Field("type") type: String): Observable<BaseResponse<CountResult?>>

  /**
   * ids is a single query value, sent as the caller formats it.
   */
  @GET("flow/tag/hashTag/get")
  fun fetchHashTags(@Query("ids") ids: String): Observable<BaseResponse<List<HashTagOutput>?>>

  /**
   * The relative path puts the user id before the v1 segment.
   */
  @GET("{user}/v1/feed")
  fun fetchFeed(@Path("user") user: String,
    @Query("opt") opt: String,
    @Query("from") from: String,
    @Query("count") count: Int,
    @Query("feedType") feedType: String): Observable<BaseResponse<List<Video>?>>

  /**
   * index and pageSize are the only paging inputs.
   */
  @GET("user/follow/profile/getCelebrity")
  fun fetchCelebrityProfiles(@Query("userId") userId: String, @Query("sToken") sToken: String,
    @Query("pageSize") pageSize: Int, @Query("index") index: Int): Observable<BaseResponse<List<RelationBean>?>>

  /**
   * opt is an Int here, whereas fetchFeed takes opt as a String; the payload is a nullable Long
   * count.
   */
  @GET("user/message/getFlowUpdateCount")
  fun fetchFlowUpdateCount(@Query("userId") userId: String, @Query("sToken") sToken: String,
                           @Query("opt") opt: Int): Observable<BaseResponse<Long?>>

}
