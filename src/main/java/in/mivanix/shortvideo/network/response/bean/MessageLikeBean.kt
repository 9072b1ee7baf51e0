/*
 * Holds one like notification as nullable fields that start at null.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class MessageLikeBean : Serializable {
    var userId: Long? = null
    var id: Long? = null
    var likeUserId: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var likeTime: Long? = null
    var mediaId: String? = null
    var snapshats: String? = null
    var status: Int? = null
    /**
     * Uses a string template, so every field appears even when unset, for example mediaId:null
     * snapshats:null.
     */
    override fun toString(): String {
        return "userId:$userId id:$id likeUserId:$likeUserId nickName:$nickName avatar:$avatar likeTime:$likeTime mediaId:$mediaId snapshats:$snapshats status:$status"
    }
}
