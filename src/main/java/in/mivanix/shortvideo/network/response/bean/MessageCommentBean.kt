/*
 * Holds one comment notification as nullable fields that start at null; toString gives its JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

import java.io.Serializable

class MessageCommentBean : Serializable {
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
     * Gson skips null fields by default, so a bean with only id = 5 set prints {"id":5}.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
