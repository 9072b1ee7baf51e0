package `in`.mivanix.shortvideo.util

import java.io.File

object ProcessUtils {

    /**
     * The name of process pid from /proc/pid/cmdline, or null when it cannot be read.
     */
    fun readCmdline(pid: Int): String? = try {
        File("/proc/$pid/cmdline").readText().trim { it == '\u0000' || it.isWhitespace() }.ifEmpty { null }
    } catch (e: Exception) {
        null
    }
}
