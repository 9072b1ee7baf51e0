/*
 * Tags where a custom video came from, each with a fixed integer code.
 */
package `in`.mivanix.shortvideo.network.response.bean

enum class CUSTOM_VIDEO_SOURCE(val code: Int) {
    SCHEME(1),
    FEED(2)
}
