/*
 * File helpers for sharing URIs, measuring and clearing the app's cache directories, triggering
 * media scans, and checking whether a URI points to a GIF. The cache methods walk directory trees
 * recursively and cover external cache only while StorageHelper reports external storage as
 * mounted. isGifUri relies on resolveFilePath to turn file or content URIs into a filesystem path
 * first.
 */
package `in`.mivanix.shortvideo.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.text.TextUtils2
import java.io.File

object FileUtils {
    fun getFileUri(context: Context?, file: File?): Uri? {
        return if (context == null || file == null) {
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority =
                if (TextUtils2.isNotBlank(context.packageName))
                    AppInfo.getInstance().packageName + ".fileprovider"
                else
                    "in.mivanix.video.lite.fileprovider"

            FileProvider.getUriForFile(context, authority, file)
        } else {
            Uri.fromFile(file)
        }
    }

    fun getCacheSize(context: Context): Long {
        var size = computeDirSize(context.cacheDir)
        if (StorageHelper.isExternalStorageMounted()) {
            size += computeDirSize(context.externalCacheDir)
        }
        return size
    }

    private fun computeDirSize(dir: File?): Long {
        if (dir == null) {
            return 0
        }
        var size: Long = 0
        // listFiles returns null for a missing or unreadable directory, which then counts as 0
        // bytes.
        val list = dir.listFiles()
        if (list != null) {
            for (file in list) {
                if (file.isDirectory) {
                    size += computeDirSize(file)
                } else {
                    size += file.length()
                }
            }
        }
        return size
    }

    fun clearCache(context: Context) {
        deleteDir(context.cacheDir)
        if (StorageHelper.isExternalStorageMounted()) {
            deleteDir(context.externalCacheDir)
        }
    }

    private fun deleteDir(dir: File?): Boolean {
        if (dir == null) {
            return false
        }
        // Child deletion results are ignored. The returned value is only whether the directory
        // itself was removed, which fails if any entry survived. The cache root is deleted too,
        // not just emptied.
        val list = dir.listFiles()
        if (list != null) {
            for (file in list) {
                if (file.isDirectory) {
                    deleteDir(file)
                } else {
                    file.delete()
                }
            }
            return dir.delete()
        }
        // A missing or unlistable directory reports false without attempting deletion.
        return false
    }

    fun scanMediaFile(context: Context, str: String?) {
        // Null or empty paths are ignored. Otherwise the media scanner is asked to index that
        // single file by broadcast.
        if (!TextUtils.isEmpty(str)) {
            val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            scanIntent.data = Uri.fromFile(File(str))
            context.sendBroadcast(scanIntent)
        }
    }

    fun scanDirectory(context: Context, str: String?) {
        if (TextUtils.isEmpty(str)) {
            return
        }
        val directory = File(str)
        try {
            if (directory.isDirectory) {
                val array = directory.listFiles()
                // Only the top level is scanned, with no recursion. Subdirectory paths are
                // broadcast like files, and map is used here only for its side effect.
                array?.map { file ->
                    scanMediaFile(context, file.absolutePath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun resolveFilePath(context: Context, uri: Uri?): String? {
        var filePath: String? = null
        if (uri == null) {
            return null
        }
        val scheme = uri.scheme
        if (scheme == null) {
            filePath = uri.path
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            filePath = uri.path
        } else if (ContentResolver.SCHEME_CONTENT == scheme) {
            val filePathColumns = arrayOf(MediaStore.Images.ImageColumns.DATA)
            val cursor = context.contentResolver.query(
                uri,
                filePathColumns,
                null,
                null,
                null
            )
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndex(filePathColumns[0])
                    // getColumnIndex returns -1 when the provider lacks the DATA column, and the
                    // path then stays null.
                    if (columnIndex > -1) {
                        filePath = cursor.getString(columnIndex)
                    }
                }
                cursor.close()
            }
        }
        return filePath
    }

    fun isGifUri(context: Context, uri: Uri?): Boolean {
        val path = resolveFilePath(context, uri)
        // The suffix check is case-sensitive, so "clip.GIF" returns false, as does any URI whose
        // path cannot be resolved.
        return path != null && path.endsWith(".gif")
    }
}
