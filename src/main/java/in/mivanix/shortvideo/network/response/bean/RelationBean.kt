/*
 * Holds one user in a follow list as nullable fields; toString gives JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

import java.io.Serializable

class RelationBean : Serializable {
    var userId: String? = null
    var nickName: String? = null
    var avatar: String? = null
    var followStatus: String? = null
    var recent: Boolean? = false
    var sortField: String? = null
    var flowUpdateCount: Int? = 0
    var sex: String? = null
    /**
     * Starts true; Gson keeps that value when the key is missing, because it builds the bean
     * through the no-arg constructor.
     */
    var isChecked: Boolean? = true
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
