/*
 * Wraps the FileDownloader library. init configures it with 15-second connect and read timeouts.
 * startDownload creates a task for a URL and target file path, and CallbackListener forwards that
 * task's library events to an optional DownloadCallback. init uses setupOnApplicationOnCreate, so
 * it belongs in Application.onCreate, before any startDownload call.
 */
package `in`.mivanix.shortvideo.download

import android.app.Application
import android.content.Context
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import `in`.mivanix.shortvideo.logging.Logger

object DownloadManager {
    fun init(application: Application) {
        FileDownloader
            .setupOnApplicationOnCreate(application)
            .connectionCreator(
                FileDownloadUrlConnection.Creator(
                    FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000).readTimeout(15_000)
                )
            )
            .commit()
    }

    /**
     * Returns the task id that start() gives, which VideoDownloader can later pass to getTotal and
     * getSoFar. Progress is reported at most 100 times per task. The false in setPath means path
     * names the target file, not a directory. Downloads are allowed on any network, not only
     * Wi-Fi.
     */
    fun startDownload(context: Context?, url: String?, path: String?, callback: DownloadCallback?): Int = FileDownloader.getImpl().create(url)
        .setWifiRequired(false)
        .setCallbackProgressTimes(100)
        .setPath(path, false)
        .setListener(CallbackListener(callback))
        .start()

    /**
     * Only pending, started, progress, completed, error and warn reach the callback. connected,
     * blockComplete and paused are only traced. With a null callback, each event does nothing
     * beyond tracing.
     */
    class CallbackListener(private val callback: DownloadCallback?) : FileDownloadListener() {

        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            Logger.instance.trace()
            callback?.onPending()
        }

        override fun started(task: BaseDownloadTask?) {
            Logger.instance.trace()
            callback?.onStarted()
        }

        override fun connected(
            task: BaseDownloadTask?,
            etag: String?,
            isContinue: Boolean,
            soFarBytes: Int,
            totalBytes: Int
        ) {
            Logger.instance.trace()
        }

        override fun blockComplete(task: BaseDownloadTask?) {
            Logger.instance.trace()
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            callback?.onProgress(soFarBytes, totalBytes)
        }

        override fun completed(task: BaseDownloadTask) {
            callback?.onCompleted()
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            Logger.instance.trace()
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            Logger.instance.trace()
            callback?.onError(e)
        }

        override fun warn(task: BaseDownloadTask) {
            Logger.instance.trace()
            callback?.onWarn()
        }
    }
}
