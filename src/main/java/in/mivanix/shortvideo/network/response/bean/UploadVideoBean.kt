/*
 * Records one video upload job: local paths, editing choices, music, caption, and a status that
 * should take one of the companion constants. Extending DataSupport lets LitePal store it as a
 * row, and Serializable lets the whole object be written out at once. toString dumps the fields as
 * JSON through Gson.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson
import java.io.Serializable
import org.litepal.crud.DataSupport

/**
 * 分片视频数据类
 */
class UploadVideoBean : DataSupport(), Serializable {
    /**
     * 0: 草稿
     * 1：上传中
     * 2：上传失败，有错误码不为0，显示错误信息
     * 3：上传成功
     */
    var status = -1;
    /**
     * 错误码
     */
    var errorCode = 0;
    /**
     * 错误提示
     */
    var errorMsg: String? = null;
    /**
     * 总分片数
     */
    var partCount = 0

    /**
     * 本地地址
     */
    var filePath: String? = null;
    /**
     * 封面地址，有的话就展示，否则用分片首帧作为封面
     */
    var imagePath: String? = null;

    /**
     * createtime
     */
    var createTime: Long = 0;

    /**
     * markpicinfo
     */
    var coverFrame: String? = "0";

    /**
     * markinfo
     */
    var usedPaster: String? = ""
    /**
     * filterId
     */
    var usedFilter: String? = ""
    /**
     * colorfilterid
     */
    var colorFilterId = 0
    /**
     * usetimeeffecid
     */
    var usedTimeEffectId = 0
    /**
     * effectinfo
     */
    var usedEffect: String? = ""

    /**
     * 声音标签
     */
    var usedMagicProps: String? = ""

    /**
     * 音声id
     */
    var musicid: String? = ""

    /**
     * videohash
     */
    var videoHash: String? = null

    /**
     * videsource
     */
    var videoSource = 2

    /**
     * isOrigin
     */
    var hasOrigin = true

    /**
     * audio
     */
    var silentvideo: Boolean? = false
    /**
     * 音声打包上传地址和参数
     */
    var musicplayurl: String? = ""
    /**
     * 音乐缩略图
     */
    var musiccoverurl: String? = ""
    /**
     * 描述
     */

    var caption: String? = null

    /**
     * json上传地址
     */

    var projectJsonPath: String? = null;

    var shootSource = 0
    var isFromDraft = 0
    var publisher: String? = null
    var privacySet: String? = null
    var atUser: String? = null
    var progressNumber = 0

    override fun toString(): String {
        // Each call builds a new Gson, and fields that are still null, such as filePath before it
        // is set, are left out.
        return Gson().toJson(this)
    }

    companion object {

        /**
         * status starts at -1, which matches none of these four values until code assigns one.
         */
        const val DRAFT = 0
        const val PROGRESS = 1
        /**
         * Per the status note, a FAILED job shows errorMsg when errorCode is not 0.
         */
        const val FAILED = 2
        const val SUCCESS = 3
    }
}
