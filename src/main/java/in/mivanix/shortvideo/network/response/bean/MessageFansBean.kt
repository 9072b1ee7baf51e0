/*
 * Holds one new-follower notification as nullable fields that start at null.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class MessageFansBean : Serializable {
    var userId: Long? = null
    var id: Long? = null
    var followId: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var followTime: Long? = null
    var relation: String? = null
    var status: Int? = null
    /**
     * Built by string template, not Gson, so an unset field still prints, as null, for example
     * avatar:null.
     */
    override fun toString(): String {
        return "userId:$userId id:$id followId:$followId nickName:$nickName avatar:$avatar followTime:$followTime relation$relation status:$status"
    }
}
