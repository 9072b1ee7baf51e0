/*
 * Download states keyed by integer code; FAILED uses 5, not 4.
 */
package `in`.mivanix.shortvideo.network.response.bean

enum class DOWNLOAD_STATUS(val code: Int) {
    PROGRESS(1),
    PAUSED(2),
    SUCCESS(3),
    FAILED(5)
}
