/*
 * Video helpers for local download detection, orientation by aspect ratio, and URL comparison that
 * ignores the query string.
 */
package `in`.mivanix.shortvideo.e

import com.liulishuo.filedownloader.util.FileDownloadUtils
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.util.StorageHelper
import java.io.File
import org.litepal.crud.DataSupport

val Video?.isDownloaded: Boolean
    get() {
        // Needs a stored Video row with the same mediaId. It then checks for a file or a temp file
        // at the path built from shareUrl, or from file when shareUrl is blank.
        return if (this != null && DataSupport.isExist(Video::class.java, "mediaId = ?", mediaId ?: "")) {
            val url = if (TextUtils2.isBlank(shareUrl)) file else shareUrl
            val filePath = StorageHelper.instance.getVideoPath(url)
            val tempFilePath = FileDownloadUtils.getTempPath(filePath)
            File(filePath).exists() || File(tempFilePath).exists()
        } else {
            false
        }
    }

val Video.aspectRatio: Float
    get() {
        return try {
            width.toFloat() / height
        } catch (e: Exception) {
            0f
        }
    }

val Video.isPortraitVideo: Boolean
    get() {
        val aspectRatio = this.aspectRatio
        // For example, 720 by 1280 gives 0.5625, which counts as portrait, while a square at 1.0
        // does not.
        return aspectRatio > 0.4f && aspectRatio <= 0.625f
    }

fun String?.stripQuery(): String? = this?.substringBefore("?")

infix fun String?.isSameUrl(url: String?): Boolean {
    // Both sides must be non-blank; for example, a.mp4?sig=1 matches a.mp4?sig=2.
    return if (TextUtils2.isNotBlank(this) && TextUtils2.isNotBlank(url)) {
        val url1 = this.stripQuery()
        val url2 = url.stripQuery()

        url1 == url2
    } else {
        false
    }
}
