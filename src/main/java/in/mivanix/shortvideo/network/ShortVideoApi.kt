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

    fun loginWithFacebook(
        nickname: String,
        thirdUid: String,
        accessToken: String,
        icon: String,
        deviceId: String,
        isVpn: String,
        thirdType: Int
    ): Observable<Account>

    /**
     * isVpn is an Int here, but a String in loginWithFacebook and updateProfile.
     */
    fun login(
        userId: String,
        userPass: String,
        isVpn: Int
    ): Observable<Account>

    fun updateProfile(
        mobilecode: String,
        userPass: String,
        nickname: String,
        email: String,
        deviceId: String,
        isVpn: String
    ): Observable<Account>

    fun getFollowSortList(meId: String, token: String): Observable<List<RelationBean>>

    /**
     * channel is a String here, but an Int in refreshCelebrities, getCelebrityProfiles, getMusicLatestVideos, getHotHashTags
     * and getFlowUpdateCount. Callers must match each signature.
     */
    fun getRecentUsers(
        userId: String,
        token: String,
        offset: Int,
        channel: String
    ): Observable<List<RelationBean>>

    fun getFansList(
        userId: String,
        token: String,
        offset: Int,
        channel: String
    ): Observable<List<RelationBean>>

    fun loginWithGoogle(
        userId: String,
        token: String,
        nickname: String,
        icon: String,
        intro: String,
        location: String,
        gender: Int
    ): Observable<Account>

    fun approveMessages(
        userId: String,
        token: String,
        originPass: Int,
        newPass: String
    ): Observable<String>

    fun getProfile(userId: String, token: String): Observable<ProfileBean>

    /**
     * Returns an ArrayList, and offset is a Long, whereas most paged lists here take an Int
     * offset.
     */
    fun getHotHashTags(
        userId: String,
        token: String,
        offset: Long,
        channel: Int
    ): Observable<ArrayList<HotHashTagBean>>

    fun savePlayRate(
        userId: String,
        token: String,
        resourceType: Int,
        resourceId: Long,
        reason: String,
        forwardType: Int,
        content: String,
        channel: String
    ): Observable<String>

    fun reportPushToken(
        userId: String,
        token: String,
        videoId: String,
        isLike: Boolean
    ): Observable<Boolean>

    /**
     * Takes app credentials only, with no user id or token.
     */
    fun logout(
        appId: String,
        clientSecret: String
    ): Observable<String>

    fun getFlowUpdateCount(
        userId: String,
        token: String,
        channel: Int
    ): Observable<Long>

    /**
     * deviceId is an Int here, while the login and register calls take it as a String.
     */
    fun getFollowFlow(
        userId: String,
        token: String,
        lastTime: String,
        first: Int,
        count: Int,
        deviceId: Int,
        channel: Int,
        extendField: String
    ): Observable<FollowFlowOutput>

    fun deleteComment(
        userId: String,
        token: String,
        value: Long,
        updateField: String
    ): Observable<String>

    fun getFeed(
        userId: String,
        token: String,
        tag: String,
        offset: Int
    ): Observable<List<Video>>

    fun getMusicLatestVideos(
        userId: String,
        token: String,
        offset: Int,
        match: String,
        channel: Int
    ): Observable<List<Video>>

    fun getUserVideos(
        userId: String,
        mediasType: Long,
        offset: Int,
        token: String,
    ): Observable<List<Video>>

    fun getFollowList(
        meId: String,
        keyword: String,
        offset: Int,
        channel: String
    ): Observable<List<RelationBean>>

    fun getCommentList(
        userId: String,
        commentId: String,
        offset: Int
    ): Observable<CommnetOutput>

    fun getHashTagLatestVideos(
        userId: String,
        token: String,
        tag: String,
        offset: Int
    ): Observable<List<Video>>

    fun setVideoVisibility(
        userId: String,
        token: String,
        mediaType: Int,
        expriseId: String
    ): Observable<Int>

    fun getOtherUserLikes(
        userId: String,
        channel: String,
        lastTime: Long,
        offset: Int,
    ): Observable<List<Video>>

    /**
     * first is nullable; the same Long? paging start appears in every message list call.
     */
    fun getOfficialMessages(
        userId: String,
        token: String,
        first: Long?,
        count: Int
    ): Observable<List<MessageOfficialBean>>

    /**
     * Defaults count to 1 and mediaType to "medias". The parameter is named mediaType here but
     * exprise_type in the view, like and share counters, so named arguments differ.
     */
    fun addDownloadsCount(
        userId: String,
        token: String,
        expriseId: String,
        exprise_owner: Int,
        exprise_member: String,
        count: Int = 1,
        mediaType: String = "medias"
    ): Observable<CountResult>

    fun postComment(
        userId: String,
        token: String,
        videoId: String,
        content: String,
        atUsers: String,
        atPos: String,
        replyId: Int,
        channel: String
    ): Observable<Comment>

    fun getLikeMessages(
        userId: String,
        token: String,
        first: Long?,
        count: Int
    ): Observable<List<MessageLikeBean>>

    fun getMessageCount(userId: String, token: String): Observable<MessageCountBean>

    fun uploadAvatar(
        mobilecode: String,
        clientId: String,
        deviceId: String
    ): Observable<String>

    fun requestToken(mobilecode: String, isHuawei: Int): Observable<String>

    /**
     * channel comes before the defaulted count and exprise_type. Positional callers must supply it
     * before overriding either default.
     */
    fun addViewsCount(
        userId: String,
        token: String,
        expriseId: String,
        exprise_owner: Int,
        exprise_member: String,
        channel: String,
        count: Int = 1,
        exprise_type: String = "medias"
    ): Observable<CountResult>

    fun getAtMessages(
        userId: String,
        token: String,
        first: Long?,
        count: Int
    ): Observable<List<MessageAtmeBean>>

    fun getVideoDetail(userId: String, expriseId: String): Observable<Video>

    fun getHashTagsByIds(match: String): Observable<List<HashTagOutput>>

    /**
     * userId is a Long here, unlike the String used by every other call.
     */
    fun bindMobile(
        userId: Long,
        token: String,
        type: Int,
        title: String,
        desc: String,
        thumbUrl: String,
        playUrl: String
    ): Observable<String>

    /**
     * Takes many Long ids at once, whereas followUser and unfollowUser take a single String id.
     */
    fun batchFollow(
        userId: String,
        token: String,
        otherIds: List<Long>,
        channel: String
    ): Observable<FollowResultBean>

    fun getMusicHotVideos(
        userId: String,
        token: String,
        offset: Int,
        naming: String,
        count: Int
    ): Observable<List<Video>>

    fun addLikesCount(
        userId: String,
        token: String,
        expriseId: String,
        exprise_owner: Int,
        exprise_member: String,
        count: Int = 1,
        exprise_type: String = "medias"
    ): Observable<CountResult>

    fun refreshCelebrities(
        userId: String,
        token: String,
        offset: Int,
        channel: Int
    ): Observable<List<RelationBean>>

    /**
     * Takes the same parameters as getFeed and also returns a List.
     */
    fun getHashTagHotVideos(
        userId: String,
        token: String,
        tag: String,
        offset: Int
    ): Observable<List<Video>>

    fun getFavoriteVideos(
        userId: String,
        token: String,
        offset: Long,
        count: Int,
        channel: String
    ): Observable<List<Video>>

    fun getOtherUserPosts(
        userId: String,
        token: String,
        offset: Long,
        count: Int
    ): Observable<List<Video>>

    fun addSharesCount(
        userId: String,
        token: String,
        expriseId: String,
        exprise_owner: Int,
        exprise_member: String,
        count: Int = 1,
        exprise_type: String = "medias"
    ): Observable<CountResult>

    fun followUser(
        userId: String,
        token: String,
        followId: String,
        channel: String
    ): Observable<FollowResultBean>

    fun unfollowUser(
        userId: String,
        token: String,
        followId: String,
        channel: String
    ): Observable<FollowResultBean>

    fun getFanMessages(
        userId: String,
        token: String,
        first: Long?,
        count: Int
    ): Observable<List<MessageFansBean>>

    fun deleteVideo(
        userId: String,
        token: String,
        videoId: String
    ): Observable<String>

    fun getCelebrityProfiles(
        userId: String,
        token: String,
        offset: Int,
        channel: Int
    ): Observable<List<RelationBean>>

    fun getSongDetail(userId: String, songId: String): Observable<Song>

    fun getCommentMessages(
        userId: String,
        token: String,
        first: Long?,
        count: Int
    ): Observable<List<MessageCommentBean>>

    /**
     * Takes no arguments, so it sends no user or token.
     */
    fun getTrends(): Observable<TrendResultBean>

}
