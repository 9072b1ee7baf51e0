/*
 * Holds one official notice as nullable fields that start at null.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class MessageOfficialBean : Serializable {
    var id: Long? = null
    var userId: Long? = null
    var status: Int? = null
    var publicAt: Long? = null
    var icon: String? = null
    var title: String? = null
    var body: String? = null
    var clickAction: String? = null

    /**
     * Written out by hand since this is a plain class; unset fields print as null, for example
     * icon=null.
     */
    override fun toString(): String {
        return "MessageOfficialBean(id=$id, userId=$userId, status=$status, publicAt=$publicAt, icon=$icon, title=$title, body=$body, clickAction=$clickAction)"
    }

    companion object
}
