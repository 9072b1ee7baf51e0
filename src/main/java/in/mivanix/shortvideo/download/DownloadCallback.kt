/*
 * Receives one download's pending, start, progress, completion, warning and error events.
 */
package `in`.mivanix.shortvideo.download

interface DownloadCallback {
    fun onStarted()

    fun onProgress(soFarBytes: Int, totalBytes: Int)

    fun onError(throwable: Throwable)

    fun onPending()

    fun onCompleted()

    fun onWarn()
}
