package `in`.mivanix.shortvideo.util

import android.content.Context
import android.os.Environment
import java.io.File

object StorageHelper {

    /**
     * The object itself, for callers that write StorageHelper.instance.
     */
    val instance: StorageHelper
        get() = this


    fun isExternalStorageMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * The query string is dropped, so URLs that differ only in their query map to the same file.
     */
    fun getVideoPath(url: String?): String {
        var uris = url
        if (uris != null && uris.contains("?")) {
            uris = uris.substring(0, uris.indexOf("?"))
        }
        val name = "mivanix_${Md5Utils.md5(uris)}.mp4"
        // An empty hash yields "mivanix_.mp4". That case, and an unavailable DCIM folder, both
        // return "".
        val path = if (name != "mivanix_.mp4" && getDcimMivanixDir() != null) {
            getDcimMivanixDir() + name.toLowerCase()
        } else {
            ""
        }
        return path
    }

    /**
     * Returns DCIM/mivanix/ with a trailing separator. mkdir creates only that last folder, and
     * null means storage is unmounted or the folder could not be made.
     */
    fun getDcimMivanixDir(): String? {
        if (isExternalStorageMounted()) {
            val dir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM)?.absolutePath + File.separator + "mivanix" + File.separator)
            if (!dir.exists() && !dir.mkdir()) {
                return null
            }
            return dir.absolutePath + File.separator
        }
        return null
    }

    fun getVideoCacheDir(context: Context): String {
        // Falls back to the internal cache when external storage is unmounted or has no cache dir.
        return if (isExternalStorageMounted() && context.externalCacheDir != null) {
            context.externalCacheDir?.absolutePath + File.separator + "video"
        } else {
            context.cacheDir.absolutePath + File.separator + "video"
        }
    }

    fun getHttpCacheDir(context: Context?): String {
        return "${context?.cacheDir?.absolutePath}${File.separator}http"
    }

    fun getAvatarPath(context: Context): String {
        // Uses the same fallback as the video cache dir, with one fixed file name, so each save
        // replaces the previous avatar.
        return if (isExternalStorageMounted() && context.externalCacheDir != null) {
            context.externalCacheDir?.absolutePath + File.separator + "avatar.jpg"
        } else {
            context.cacheDir.absolutePath + File.separator + "avatar.jpg"
        }
    }
}
