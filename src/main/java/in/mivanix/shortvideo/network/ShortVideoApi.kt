/*
 * Declares the app's remote calls in one interface, each returning an RxJava Observable that emits
 * the result type named in its signature. The calls cover sign-in, profiles, follow relations,
 * video feeds, hashtag and music listings, comments, messages and counters. Paging differs by
 * call. Some take a String cursor or from value, some a Long cursor, message lists a nullable Long
 * fromId, and celebrity and follow-flow calls take Int page indexes. The interface holds no state,
 * so callers pass the ids and tokens as arguments each time.
 */
package `in`.mivanix.shortvideo.network

import `in`.mivanix.shortvideo.network.response.bean.Account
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

/**
 * Each call returns an Observable of its result type. Most calls pass a userId and token pair. The other
 * calls pass no token.
 */
interface ShortVideoApi {

    /**
     * Signs in with the rid and token pair plus profile fields and regSource, and emits an
     * Account. loginWithGoogle takes the identical parameter list.
     */
    fun loginWithFacebook(
        rid: String,
        token: String,
        gender: String,
        birthday: String,
        avatar: String,
        nickName: String,
        regSource: Int
    ): Observable<Account>

    /**
     * Mobile sign-in sends only the mobile, captcha and regSource, with no session token, and
     * emits an Account like the social logins.
     */
    fun login(
        mobile: String,
        captcha: String,
        regSource: Int
    ): Observable<Account>

    /**
     * Keys the user by tid rather than userId and emits an Account. uploadAvatar and logout use
     * tid the same way.
     */
    fun updateProfile(
        tid: String,
        gender: String,
        birthday: String,
        nickName: String,
        sToken: String,
        desc: String
    ): Observable<Account>

    /**
     * Takes no paging arguments, unlike the other RelationBean list calls that pass a size and a
     * String maxSortField.
     */
    fun getFollowSortList(userId: String, sToken: String): Observable<List<RelationBean>>

    /**
     * Pages by pageSize plus a String maxSortField, the same style as getFansList and
     * getFollowList.
     */
    fun getRecentUsers(
        userId: String,
        sToken: String,
        pageSize: Int,
        maxSortField: String
    ): Observable<List<RelationBean>>

    /**
     * Sends userId and followId with no token. size and maxSortField page the RelationBean list.
     */
    fun getFansList(
        userId: String,
        followId: String,
        size: Int,
        maxSortField: String
    ): Observable<List<RelationBean>>

    /**
     * Mirrors loginWithFacebook parameter for parameter, including regSource, and also emits an
     * Account.
     */
    fun loginWithGoogle(
        rid: String,
        token: String,
        gender: String,
        birthday: String,
        avatar: String,
        nickName: String,
        regSource: Int
    ): Observable<Account>

    /**
     * messageIds travels as a single String rather than a list, unlike batchFollow's List<Long>.
     * messageType is an Int.
     */
    fun approveMessages(
        userId: String,
        sToken: String,
        messageType: Int,
        messageIds: String
    ): Observable<String>

    /**
     * Needs no token. The ProfileBean is requested for the userId and followId pair.
     */
    fun getProfile(userId: String, followId: String): Observable<ProfileBean>

    /**
     * Returns an ArrayList, and pageNumber is a Long.
     */
    fun getHotHashTags(
        userId: String,
        deviceId: String,
        pageNumber: Long,
        pageSize: Int
    ): Observable<ArrayList<HotHashTagBean>>

    /**
     * Sends playCount as an Int, playSecond as a Long and duration as a String. source,
     * targetUserId and type travel alongside, as in the count calls.
     */
    fun savePlayRate(
        mediaId: String,
        userId: String,
        playCount: Int,
        playSecond: Long,
        duration: String,
        source: Int,
        targetUserId: String,
        type: String
    ): Observable<String>

    /**
     * initialFlag is sent as a Boolean, and the call emits a Boolean.
     */
    fun reportPushToken(
        userId: String,
        sToken: String,
        pushToken: String,
        initialFlag: Boolean
    ): Observable<Boolean>

    /**
     * Takes only tid and sToken and emits a String.
     */
    fun logout(
        tid: String,
        sToken: String
    ): Observable<String>

    /**
     * Emits a Long count. opt is an Int here, while getFeed takes opt as a String.
     */
    fun getFlowUpdateCount(
        userId: String,
        sToken: String,
        opt: Int
    ): Observable<Long>

    /**
     * Carries three separate positions, requestPageIndex, rmdPageIndex and celebrityPos, plus a
     * String from and a deviceId. The whole page comes back as one FollowFlowOutput.
     */
    fun getFollowFlow(
        userId: String,
        sToken: String,
        from: String,
        pageSize: Int,
        requestPageIndex: Int,
        rmdPageIndex: Int,
        celebrityPos: Int,
        deviceId: String
    ): Observable<FollowFlowOutput>

    /**
     * Identifies the comment by mediaId together with a Long publishAt, not by a comment id.
     */
    fun deleteComment(
        mediaId: String,
        userId: String,
        publishAt: Long,
        sToken: String
    ): Observable<String>

    /**
     * Pages by the String from and a count, with opt as a String. No token is sent.
     */
    fun getFeed(
        userId: String,
        opt: String,
        from: String,
        count: Int
    ): Observable<List<Video>>

    /**
     * musicType accompanies musicId. The String cursor and size page the list, exactly as in
     * getMusicHotVideos.
     */
    fun getMusicLatestVideos(
        userId: String,
        musicId: String,
        musicType: Int,
        cursor: String,
        size: Int
    ): Observable<List<Video>>

    /**
     * Pages by a Long cursor and pageSize. sToken comes last, and the trailing comma in the
     * parameter list is legal Kotlin.
     */
    fun getUserVideos(
        userId: String,
        cursor: Long,
        pageSize: Int,
        sToken: String,
    ): Observable<List<Video>>

    /**
     * Has the same shape as getFansList: userId, followId, size and a String maxSortField, with no
     * token.
     */
    fun getFollowList(
        userId: String,
        followId: String,
        size: Int,
        maxSortField: String
    ): Observable<List<RelationBean>>

    /**
     * Pages by the String from and size. The result is wrapped in CommnetOutput rather than
     * returned as a bare list.
     */
    fun getCommentList(
        id: String,
        from: String,
        size: Int
    ): Observable<CommnetOutput>

    /**
     * Has no type argument, unlike the music listings. Otherwise it pages like
     * getHashTagHotVideos, with a String cursor and size.
     */
    fun getHashTagLatestVideos(
        userId: String,
        hashTagId: String,
        cursor: String,
        size: Int
    ): Observable<List<Video>>

    /**
     * visibility is an Int, and the call emits an Int.
     */
    fun setVideoVisibility(
        userId: String,
        videoId: String,
        visibility: Int,
        sToken: String
    ): Observable<Int>

    /**
     * otherUser comes first and userId second. A Long cursor and size page the list, and no token
     * is sent.
     */
    fun getOtherUserLikes(
        otherUser: String,
        userId: String,
        cursor: Long,
        size: Int,
    ): Observable<List<Video>>

    /**
     * fromId is nullable; the same Long? paging start appears in every message list call.
     */
    fun getOfficialMessages(
        userId: String,
        sToken: String,
        fromId: Long?,
        pageSize: Int
    ): Observable<List<MessageOfficialBean>>

    /**
     * Defaults version to 1 and type to "medias".
     */
    fun addDownloadsCount(
        mediaId: String,
        userId: String,
        flowVideoId: String,
        source: Int,
        targetUserId: String,
        version: Int = 1,
        type: String = "medias"
    ): Observable<CountResult>

    /**
     * replyId and atUser are non-null Strings without defaults, so every caller must supply both.
     * source and targetUserId mirror the count calls.
     */
    fun postComment(
        id: String,
        userId: String,
        content: String,
        replyId: String,
        atUser: String,
        sToken: String,
        source: Int,
        targetUserId: String
    ): Observable<Comment>

    /**
     * Follows the message-list pattern: a nullable Long fromId and a pageSize.
     */
    fun getLikeMessages(
        userId: String,
        sToken: String,
        fromId: Long?,
        pageSize: Int
    ): Observable<List<MessageLikeBean>>

    /**
     * Emits a single MessageCountBean and needs the token.
     */
    fun getMessageCount(userId: String, sToken: String): Observable<MessageCountBean>

    /**
     * The avatar is passed as a filePath String keyed by tid, and the call emits a String.
     */
    fun uploadAvatar(
        tid: String,
        filePath: String,
        sToken: String
    ): Observable<String>

    /**
     * Takes no token and no user id, only the mobile and an Int type, and emits a String.
     */
    fun requestToken(mobile: String, type: Int): Observable<String>

    /**
     * targetUserId comes before the defaulted version and type. Positional callers must supply it
     * before overriding either default.
     */
    fun addViewsCount(
        mediaId: String,
        userId: String,
        flowVideoId: String,
        source: Int,
        action: String,
        targetUserId: String,
        version: Int = 1,
        type: String = "medias"
    ): Observable<CountResult>

    /**
     * Same paging as the other message lists: a nullable Long fromId and pageSize.
     */
    fun getAtMessages(
        userId: String,
        sToken: String,
        fromId: Long?,
        pageSize: Int
    ): Observable<List<MessageAtmeBean>>

    /**
     * Fetches one Video by videoId. userId is passed, but no token.
     */
    fun getVideoDetail(userId: String, videoId: String): Observable<Video>

    /**
     * ids is one String, and the result is a list of HashTagOutput, so a single call can return
     * several hashtags.
     */
    fun getHashTagsByIds(ids: String): Observable<List<HashTagOutput>>

    /**
     * userId is a Long here, while every other call takes it as a String. rid and token are sent
     * alongside sToken.
     */
    fun bindMobile(
        userId: Long,
        mobile: String,
        regSource: Int,
        refType: String,
        rid: String,
        token: String,
        sToken: String
    ): Observable<String>

    /**
     * followIds is a List<Long>, so ids are numeric here, while followUser takes a single String
     * followId. Both emit FollowResultBean.
     */
    fun batchFollow(
        userId: String,
        sToken: String,
        followIds: List<Long>,
        source: String
    ): Observable<FollowResultBean>

    /**
     * Takes the same parameters as getMusicLatestVideos, including musicType and the String
     * cursor.
     */
    fun getMusicHotVideos(
        userId: String,
        musicId: String,
        musicType: Int,
        cursor: String,
        size: Int
    ): Observable<List<Video>>

    /**
     * Shares addDownloadsCount's parameter list and defaults, so omitted arguments send version 1
     * and type "medias".
     */
    fun addLikesCount(
        mediaId: String,
        userId: String,
        flowVideoId: String,
        source: Int,
        targetUserId: String,
        version: Int = 1,
        type: String = "medias"
    ): Observable<CountResult>

    /**
     * pageIndex and celebrityPos are Ints, matching the celebrity fields of getFollowFlow.
     */
    fun refreshCelebrities(
        userId: String,
        sToken: String,
        pageIndex: Int,
        celebrityPos: Int
    ): Observable<List<RelationBean>>

    /**
     * Same signature as getHashTagLatestVideos, with String cursor paging.
     */
    fun getHashTagHotVideos(
        userId: String,
        hashTagId: String,
        cursor: String,
        size: Int
    ): Observable<List<Video>>

    /**
     * type is a String chosen separately from the Long cursor and pageSize. sToken comes last.
     */
    fun getFavoriteVideos(
        userId: String,
        type: String,
        cursor: Long,
        pageSize: Int,
        sToken: String
    ): Observable<List<Video>>

    /**
     * The Long paging start is named count here, while getOtherUserLikes calls the same slot
     * cursor.
     */
    fun getOtherUserPosts(
        otherUser: String,
        userId: String,
        count: Long,
        size: Int
    ): Observable<List<Video>>

    /**
     * Same defaults as the other count calls: version 1 and type "medias" unless overridden.
     */
    fun addSharesCount(
        mediaId: String,
        userId: String,
        flowVideoId: String,
        source: Int,
        targetUserId: String,
        version: Int = 1,
        type: String = "medias"
    ): Observable<CountResult>

    /**
     * Takes a single String followId and a String source. unfollowUser has the identical list.
     */
    fun followUser(
        userId: String,
        followId: String,
        sToken: String,
        source: String
    ): Observable<FollowResultBean>

    /**
     * Same parameters and FollowResultBean result as followUser.
     */
    fun unfollowUser(
        userId: String,
        followId: String,
        sToken: String,
        source: String
    ): Observable<FollowResultBean>

    /**
     * Message-list paging again: a nullable Long fromId and pageSize.
     */
    fun getFanMessages(
        userId: String,
        sToken: String,
        fromId: Long?,
        pageSize: Int
    ): Observable<List<MessageFansBean>>

    /**
     * Keys the video by userId plus videoId with the token, and emits a String.
     */
    fun deleteVideo(
        userId: String,
        videoId: String,
        sToken: String
    ): Observable<String>

    /**
     * Pages by pageSize and an Int index.
     */
    fun getCelebrityProfiles(
        userId: String,
        sToken: String,
        pageSize: Int,
        index: Int
    ): Observable<List<RelationBean>>

    /**
     * musicId comes before userId here, the reverse of getMusicHotVideos and getMusicLatestVideos.
     */
    fun getSongDetail(musicId: String, userId: String): Observable<Song>

    /**
     * Same fromId and pageSize paging as the other message lists.
     */
    fun getCommentMessages(
        userId: String,
        sToken: String,
        fromId: Long?,
        pageSize: Int
    ): Observable<List<MessageCommentBean>>

    /**
     * Takes no arguments, so it needs neither a user id nor a token.
     */
    fun getTrends(): Observable<TrendResultBean>

}
