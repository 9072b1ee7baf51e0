/*
 * Serializable on-device video reference: file path, last modified time and duration.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class LocalVideoModel : Serializable {
    var filePath: String? = null
    var lastModifiedTime: Long = 0
    var duration: Int = 0
}
