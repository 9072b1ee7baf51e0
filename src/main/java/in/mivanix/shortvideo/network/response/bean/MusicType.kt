/*
 * Holds one music category as four nullable strings, with no custom toString.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class MusicType : Serializable {
    var musicTypeUrl: String? = null
    var musicType: String? = null
    var id: String? = null
    var status: String? = null
}
