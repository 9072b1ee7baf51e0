/*
 * Serializable mention message with sender, media, content, publish time, and integer type and
 * status; toString renders it as JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson
import java.io.Serializable

class MessageAtmeBean : Serializable {

    var userId: Long? = null
    var id: Long? = null
    var publishUserId: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var mediaId: String? = null
    var publishAt: Long? = null
    var content: String? = null
    var snapshats: String? = null
    var atUser: String? = null
    var type: Int? = null
    var status: Int? = null

    /**
     * Creates a fresh Gson on every call; with Gson's default settings, null fields are left out
     * of the string.
     */
    override fun toString(): String {

        return Gson().toJson(this)
    }
}
