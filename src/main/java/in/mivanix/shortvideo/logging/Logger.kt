/*
 * Routes log calls from many short entry points into printLog, which reads the calling class,
 * method and line from the current thread's stack, picks a tag, and formats the arguments into one
 * message. Each entry point fixes a level, and printLog dispatches on it, handing the prefix,
 * message and location to LogFileWriter as three separate strings. State such as the enabled flag,
 * debug mode and global tag lives in private fields of this object and is read on every call.
 */
package `in`.mivanix.shortvideo.logging

import android.text.TextUtils

object Logger {

        private const val LOG_EXTENSION = ".log"
                val levelVerbose = 1
                val levelDebug = 2
                val levelInfo = 3
                val levelWarn = 4
                val levelError = 5
                val levelAssert = 6
                val levelFatal = 7
                val levelDefault = 4
        private const val DEFAULT_TAG = "MivaNix"
        val nullObjectMessage = "Log with null object"
        /**
         * Falls back to "/" when the system property is not set.
         */
        val lineSeparator = System.getProperty("line.separator") ?: "/"

        private const val HERE_LABEL = "here"
        private const val PARAM_LABEL = "Param"
        private const val NULL_STRING = "null"
        private const val TAG_PREFIX_SHORT = "L"

        private const val JAVA_EXTENSION = ".java"
        /**
         * Index into the thread's stack trace that buildLogParts treats as the caller; adding or
         * removing a call layer between the public entry points and buildLogParts shifts which
         * frame gets named.
         */
        private const val STACK_DEPTH = 5
        private const val STACK_INDEX = STACK_DEPTH -1

        private var globalTag: String? = null
        private var isEnabled = true
        private var isDebugMode = true
        private var showThreadInfo = true

        private const val MAX_FILE_SIZE = (100 * 1024 * 1024).toLong()
        private var minLevel = Integer.MAX_VALUE
        private const val TAG_PREFIX = TAG_PREFIX_SHORT + "_"

        @JvmStatic
        fun logDebug(msg: Any?) {
            printLog(levelDebug, null, msg)
        }

        @JvmStatic
        fun logDebugTagged(tag: String, vararg objects: Any?) {
            printLog(levelDebug, tag, *objects)
        }

        @JvmStatic
        fun logError(msg: Any?) {
            printLog(levelError, null, msg)
        }

        @JvmStatic
        fun logErrorTagged(tag: String?, vararg objects: Any?) {
            printLog(levelError, tag, *objects)
        }

        @JvmStatic
        fun logInfoHere() {
            printLog(levelInfo, null, HERE_LABEL)
        }

        @JvmStatic
        fun logErrorHere() {
            printLog(levelError, null, HERE_LABEL)
        }

        /**
         * Returns the object itself, for callers that expect an instance accessor.
         */
        val instance: Logger
            get() = this

        // Short forms used across the app: log/d/debug at debug level, i/info at info, e/error and
        // the exception forms at error, logResult/logResponse at debug, trace marks the caller.
        @JvmStatic fun log(vararg objects: Any?) = printLog(levelDebug, null, *objects)
        @JvmStatic fun d(vararg objects: Any?) = printLog(levelDebug, null, *objects)
        @JvmStatic fun debug(vararg objects: Any?) = printLog(levelDebug, null, *objects)
        @JvmStatic fun i(vararg objects: Any?) = printLog(levelInfo, null, *objects)
        @JvmStatic fun info(vararg objects: Any?) = printLog(levelInfo, null, *objects)
        @JvmStatic fun e(vararg objects: Any?) = printLog(levelError, null, *objects)
        @JvmStatic fun error(vararg objects: Any?) = printLog(levelError, null, *objects)
        @JvmStatic fun printError(msg: Any?) = printLog(levelError, null, msg)
        @JvmStatic fun printException(msg: Any?) = printLog(levelError, null, msg)
        @JvmStatic fun logException(e: Throwable?) = printLog(levelError, null, e ?: HERE_LABEL)
        @JvmStatic fun logException() = printLog(levelError, null, HERE_LABEL)
        @JvmStatic fun logResult(result: Any?) = printLog(levelDebug, null, result)
        @JvmStatic fun logResponse(result: Any?) = printLog(levelDebug, null, result)
        @JvmStatic fun trace() = printLog(levelInfo, null, HERE_LABEL)

        private fun printLog(level: Int, tag: String?, vararg objects: Any?) {
            // Returning first skips the stack walk and the formatting entirely when logging is
            // off.
            if (!isEnabled) return

            val msgParts: Array<String> = buildLogParts(STACK_DEPTH, tag, *objects)
            val prefix: String = msgParts[0]
            val fullMsg: String = msgParts[1]
            val locationInfo: String = msgParts[2]

            // only the fatal level is written to the log file
            when(level) {
                levelVerbose,
                levelDebug,
                levelInfo,
                levelWarn,
                levelError -> {
                }
                levelAssert -> {
                }
                levelFatal -> {
                LogFileWriter.write(prefix, fullMsg, locationInfo)
                }
            }
        }

        /**
         * Returns prefix, message and location in that fixed order; printLog reads them by index
         * 0, 1 and 2, so the order must stay in step.
         */
        private fun buildLogParts(methodCount: Int, callerTag: String?, vararg objects: Any?): Array<String> {
            val currentThread: Thread = Thread.currentThread()
            val stackTraceElement: StackTraceElement = currentThread.stackTrace[methodCount]
            var className: String = stackTraceElement.className

            val parts = className.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.isNotEmpty()) {
                className = parts[parts.size - 1] + JAVA_EXTENSION
            }
            // if className contains '$' then there is a high possibility it's a nested class
            if (className.contains("$")) {
                className = className.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + JAVA_EXTENSION
            }

            val methodName: String = stackTraceElement.methodName
            var lineNumber: Int = stackTraceElement.lineNumber
            // A negative line number, which StackTraceElement uses when the line is unknown or the
            // method is native, is shown as 0.
            if (lineNumber < 0) lineNumber = 0

            // An explicit tag wins even when it is empty; an empty tag, as in logDebugTagged("",
            // x), then falls through to the prefix "L" in debug mode.
            val tag = if (callerTag != null) callerTag else className
            var prefix : String
            if (isDebugMode) {
                // In debug mode, use the given tag or the class name, or the tag prefix if that is empty
                prefix = if (!TextUtils.isEmpty(tag)) tag else TAG_PREFIX_SHORT
            } else {
                // In pro mode, use global tag
                prefix = globalTag!!
            }

            // A single null argument does not make the array empty, so logDebug(null) prints
            // "null"; only a call with no arguments, such as log(), gets nullObjectMessage.
            var fullMsg: String = if (objects.isEmpty()) nullObjectMessage else formatObjects(*objects)
            val stringFileLocation = "[ ($className:$lineNumber)#$methodName ] "

            return arrayOf(prefix, fullMsg, stringFileLocation)
        }

        /**
         * Several arguments become one numbered line each after a leading newline, so ("a", 3)
         * gives "\nParam[0] = a\nParam[1] = 3\n"; a lone argument is printed bare through
         * toString, which yields "null" for null. At least one argument is required because
         * objects[0] is read, and buildLogParts checks this before calling.
         */
        private fun formatObjects(vararg objects: Any?): String {
            var fullMsg: String
            if (objects.size > 1) {
                val builder = StringBuilder()
                builder.append("\n")
                for (i in objects.indices) {
                    val obj = objects[i]
                    builder.append(PARAM_LABEL).append("[").append(i).append("]").append(" = ").append(obj.toString())
                    builder.append("\n")
                }
                fullMsg = builder.toString()
            } else {
                fullMsg = objects[0].toString()
            }
            return fullMsg
        }
}
