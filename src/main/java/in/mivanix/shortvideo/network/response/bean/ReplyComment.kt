/*
 * Holds one reply under a comment as nullable fields.
 */
package `in`.mivanix.shortvideo.network.response.bean

class ReplyComment {
    var user: String? = null
    var atUsers: String? = null
    var votes: Int? = 0
    var publishAt: Long? = 0
    var nick: String? = null
    var avatar: String? = null
    var content: String? = null
    var mediaId: String? = null
    var status: String? = null // REPLY_DELETE: 回复已删除

    companion object {
        /**
         * A String to match the type of status here, unlike the Int status fields in the other
         * beans.
         */
        const val REPLY_DELETE = "1"
    }
}
