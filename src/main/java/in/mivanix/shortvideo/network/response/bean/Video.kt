/*
 * Video is a data model that Gson fills from server JSON, that LitePal can save through
 * DataSupport, and that Serializable lets travel as a single object. Local cache and download
 * fields sit beside the server's video fields. The isPrivate, isLiked and isBanned flags are
 * worked out from privacySet, voted and auditStatus, so they are not stored themselves.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.annotations.SerializedName
import org.litepal.crud.DataSupport
import java.io.Serializable

class Video: DataSupport(), Serializable {

    // 短视频缓存相关
    var localPath: String? = null
    var timeStamp: Long = 0
    var avatar: String? = null
    var downloadState = -1
    var downloadTimestamp : Long = 0
    var downloadId = -1

    var customSourceType = CUSTOM_VIDEO_SOURCE.FEED

    var videoHash: String? = null


    // 视频相关属性
    @SerializedName("id")
    var myID: String? = null
    var mediaId: String? = null
    var type: String? = null
    var cateId: Int = 0
    var tags: String? = null
    var owner: Int = 0
    var ownerName: String? = null
    var title: String? = null
    var publishStatus: Int = 0
    var description: String? = null
    var publishAt: String? = null
    var visibleLevel: String? = null
    var commentsLevel: String? = null
    var musicId: String? = null
    var musicUrl: String? = null
    var musicCoverUrl: String? = null
    var shareUrl: String? = null
    var status: Long = 0
    /**
     * The default of -1 matches neither VIDEO_PRIVACY_ALL (1) nor VIDEO_PRIVACY_ONLY_ME (0), so
     * isPrivate reads false until the server sets privacySet.
     */
    var privacySet = -1
    var musicStatus = -1
    var views: Long = 0
    var votes: Long = 0
    var shares: Long = 0
    var comments: Long = 0
    var downloads: Long = 0
    var duration: String? = null
    var format: String? = null
    var size: String? = null
    var bitrate: String? = null
    var width: Int = 0
    var height: Int = 0
    var fps: String? = null
    var encryption: String? = null
    var file: String? = null
    var snapshats: String? = null
    var customCoverURL: String? = null
    var nick: String? = null
    /**
     * Only the exact value 1 makes isLiked true; 0, 2 or any other number reads as not liked.
     */
    var voted: Int = 0
    var isShared: Boolean = false

    var hashTagMap: HashMap<String, String>? = null
    var hashTagFlag = -1
    var musicFlag = -1

    var followStatus = 0
    var atUser: String? = null

    var auditStatus = -1


    /**
     * This property has a getter and no backing field, so Gson neither reads nor writes it; it
     * always follows privacySet.
     */
    val isPrivate: Boolean
        get() {
            return privacySet == VIDEO_PRIVACY_ONLY_ME
        }

    val isLiked: Boolean get() {
        return voted == 1
    }
    /**
     * auditStatus starts at -1, so isBanned stays false until the server sends a value equal to
     * the BANNED code.
     */
    val isBanned: Boolean
        get() {
            return auditStatus == VIDEO_AUDIT_STATUS.BANNED.code
        }

    companion object {
        const val TAG_PIONEER = 0 // 首页视频上，按到圆了

        const val TAG_CREATOR = 2 // 主页上，按到圆或上半部背景

        const val TAG_DEMO = 4 // 示例视频

        const val TAG_BOTH = 6 // 支持 6--- 首页到主页，或者 主页到首页

        const val VIDEO_PRIVACY_ALL = 1 // 视频公开

        const val VIDEO_PRIVACY_ONLY_ME = 0 // 只自己可见

         const val VIDEO_SCALE_MIN_THRESHOLD = 0.4F

         const val VIDEO_SCALE_MAX_THRESHOLD = 0.625F



    }


    /**
     * The string is built from the raw fields, not the computed flags, so a log line shows values
     * such as privacySet=0 rather than isPrivate.
     */
    override fun toString(): String {
        return "Video(myID=$myID, mediaId=$mediaId, type=$type, cateId=$cateId, tags=$tags, owner=$owner, ownerName=$ownerName, title=$title, publishStatus=$publishStatus, description=$description, publishAt=$publishAt, visibleLevel=$visibleLevel, commentsLevel=$commentsLevel, musicId=$musicId, musicUrl=$musicUrl, musicCoverUrl=$musicCoverUrl, shareUrl=$shareUrl, status=$status, privacySet=$privacySet, musicStatus=$musicStatus, views=$views, votes=$votes, shares=$shares, comments=$comments, downloads=$downloads, duration=$duration, format=$format, size=$size, bitrate=$bitrate, width=$width, height=$height, fps=$fps, encryption=$encryption, file=$file, snapshats=$snapshats, customCoverURL=$customCoverURL, nick=$nick, voted=$voted, localPath=$localPath, timeStamp=$timeStamp, avatar=$avatar, downloadState=$downloadState, downloadTimestamp=$downloadTimestamp, downloadId=$downloadId, customSourceType=$customSourceType, videoHash=$videoHash, hashTagFlag=$hashTagFlag, musicFlag=$musicFlag, hashTagMap=$hashTagMap, followStatus=$followStatus, atUser=$atUser, auditStatus=$auditStatus, isShared=$isShared)"
    }


}
