/*
 * Singleton that binds the FileDownloader service and relays its connect and disconnect events to
 * a single StateListener. It also reads a task's byte counts by id and stores finished videos
 * through LitePal. bind starts the service only when it is not already connected, and it registers
 * a fresh connect listener that holds a weak reference to the activity. Events are dropped once
 * that activity is collected. The listener reads callback when each event fires, so setCallback
 * works before or after bind. release clears the callback, removes the listener and empties tasks.
 */
package `in`.mivanix.shortvideo.download

import android.app.Activity
import android.util.SparseArray
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadConnectListener
import com.liulishuo.filedownloader.FileDownloader
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.isNotBlank
import java.lang.ref.WeakReference
import org.litepal.crud.DataSupport

/**
 * Bind download service
 * Save downloaded videos
 */
class VideoDownloader private constructor() {
    val isConnected: Boolean
        get() = FileDownloader.getImpl().isServiceConnected

    private val tasks = SparseArray<BaseDownloadTask>()
    private var connectListener: FileDownloadConnectListener? = null
    private var callback: StateListener? = null

    interface StateListener {
        fun onConnected()
        fun onDisconnected()
    }

    /**
     * Holder idiom: the instance is built on the first read of instance, and JVM class
     * initialization makes that happen once.
     */
    private object InstanceHolder {
        val videoDownloader = VideoDownloader()
    }

    fun clearTasks() {
        tasks.clear()
    }

    companion object {
        val instance: VideoDownloader
            get() = InstanceHolder.videoDownloader
    }

    private fun registerConnectListener(activity: WeakReference<Activity>?) {
        // Removing the previous listener first keeps at most one listener from this class
        // registered with the service.
        if (connectListener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(connectListener)
        }
        connectListener = object : FileDownloadConnectListener() {
            override fun connected() {
                // A null reference or a collected activity means the binding screen is gone, so
                // the event is ignored.
                if (activity == null || activity.get() == null) {
                    return
                }
                if (callback != null) {
                    callback?.onConnected()
                }
            }

            override fun disconnected() {
                if (activity == null || activity.get() == null) {
                    return
                }
                if (callback != null) {
                    callback?.onDisconnected()
                }
            }
        }
        FileDownloader.getImpl().addServiceConnectListener(connectListener)
    }

    fun unregisterConnectListener() {
        FileDownloader.getImpl().removeServiceConnectListener(connectListener)
        connectListener = null
    }

    /**
     * When the service is already connected, nothing is registered here, so a StateListener gets
     * no event from this call.
     */
    fun bind(activityWeakReference: WeakReference<Activity>) {
        if (!FileDownloader.getImpl().isServiceConnected) {
            FileDownloader.getImpl().bindService()
            registerConnectListener(activityWeakReference)
        }
    }

    fun setCallback(listener: StateListener?) {
        callback = listener
    }

    fun release() {
        callback = null
        unregisterConnectListener()
        clearTasks()
    }

    fun getTotal(id: Int): Long {
        return FileDownloader.getImpl().getTotal(id)
    }

    fun getSoFar(id: Int): Long {
        return FileDownloader.getImpl().getSoFar(id)
    }

    /**
     * The mediaId is passed as a bound query parameter, not spliced into the condition.
     */
    fun isSaved(mediaId: String): Boolean {
        return DataSupport.isExist(Video::class.java, "mediaId = ?", mediaId)
    }

    /**
     * Logs instead of saving when mediaId is null, blank or the text "null", or when a row with
     * that mediaId already exists. Otherwise it stamps the download id, the current time and the
     * local path onto the video. clearSavedState then makes LitePal's save() insert it as a new
     * row.
     */
    fun saveDownload(video: Video?, path: String, id: Int) {
        val videoId = video?.mediaId
        // videoId!! cannot throw here because isNotBlank returns false for null.
        if (videoId.isNotBlank() && !isSaved(videoId!!)) {
            video.downloadId = id
            video.downloadTimestamp = System.currentTimeMillis()
            video.localPath = path
            video.clearSavedState()
            video.save()
        } else {
            Logger.instance.log("DataSupport.isExist")
        }
    }
}
