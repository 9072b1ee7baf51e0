/*
 * Holds one music track as a mutable, Serializable bean, in which every field has a default, so a
 * partly filled response still yields an object. The companion constants give named values to
 * compare against status and musicType.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

/**
 * 音乐bean
 */
class Song : Serializable {

    /**
     * 音乐id
     */
    var id: String? = null
    /**
     * 音乐状态：1上线
     */
    var status: Int? = 0
    /**
     * 是否原创声音
     */
    var isOriginal: Boolean? = false
    /**
     * 下架理由，指状态不为上线的理由
     */
    var offlineDesc: String? = null
    /**
     * 音乐版本：1：公共版本
     */
    var sourcePlatform: Int? = 0
    /**
     * 时长，m为单位的
     */
    var duration: Int? = 0
    /**
     * 封面url
     */
    var coverUrl: String? = null
    /**
     * 用户数量
     */
    var userCount: Long? = null
    /**
     * 视频数量
     */
    var videoCount: Long? = null
    /**
     * 音乐标题
     */
    var title: String? = null
    /**
     * 播放链接，mp3
     */
    var playUrlList: List<String>? = null
    /**
     * 作者昵称
     */
    var author: String? = null
    /**
     * 类型
     */
    var musicType: Int? = 0
    /**
     * 跳转链接
     */
    var schemaUrl: String? = null
    /**
     * 所有者
     */
    var ownerId: String? = null
    /**
     * 创建时间
     */
    var createTime: String? = null
    /**
     * 更新时间
     */
    var updatedTime: String? = null
    /**
     * 权重
     */
    var weight: String? = null
    /**
     * A non-null flag kept apart from the nullable isOriginal; nothing here keeps the two in step.
     */
    var original: Boolean = false
    /**
     * 是否正在播放
     */
    var isPlaying: Boolean = false

    companion object {

        /**
         * The status value that marks a track as online.
         */
        const val MUSIC_STATUS_ONLINE = 1

        /**
         * The musicType value for original sound.
         */
        const val MUSIC_TYPE_ORIGINAL = 20
    }
}
