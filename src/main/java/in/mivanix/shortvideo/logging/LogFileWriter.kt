package `in`.mivanix.shortvideo.logging

import `in`.mivanix.shortvideo.app.AppInfo
import java.io.File
import java.util.Date

/**
 * Appends one line per call to files/logs/mivanix.log in the app's private storage. A write that
 * fails is dropped, so logging never throws.
 */
internal object LogFileWriter {

    fun write(prefix: String, msg: String, location: String) {
        try {
            val dir = File(AppInfo.getInstance().application.filesDir, "logs")
            dir.mkdirs()
            File(dir, "mivanix.log").appendText("${Date()} $prefix $location$msg\n")
        } catch (e: Exception) {
        }
    }
}
