/*
 * Holds another user's profile data as nullable fields; toString gives JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

import java.io.Serializable

class ProfileBean : Serializable {
    var otherId: Long? = null
    var nick: String? = null
    var avatar: String? = null
    var sex: String? = null
    var personalDesc: String? = null
    var likesNum: Long? = null
    var followingNum: Long? = null
    var fansNum: Long? = null
    var videoNum: Long? = null
    var likeVideoNum: Long? = null
    var followStatus: String? = null
    /**
     * Gson omits nulls, so a bean with only videoNum = 3 set prints {"videoNum":3}.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
