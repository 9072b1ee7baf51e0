/*
 * Maps media types to their string text; MEDIA is the only entry.
 */
package `in`.mivanix.shortvideo.network.type

enum class MediaType(val text: String) {
    MEDIA("medias")
}
