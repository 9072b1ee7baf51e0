/*
 * Follow outcome with a message, a single relation value and a per-key relation map; toString
 * gives JSON.
 */
package `in`.mivanix.shortvideo.network.response.bean

import com.google.gson.Gson

class FollowResultBean {
    var message: String? = null
    var relation: Int? = null
    var relationMap: Map<String, Int>? = null

    override fun toString(): String {

        return Gson().toJson(this)
    }
}
