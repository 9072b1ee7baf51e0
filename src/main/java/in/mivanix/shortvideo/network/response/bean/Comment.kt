/*
 * Serializable comment record with author, content, publish time, vote count and an optional
 * nested reply comment.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.io.Serializable

class Comment : Serializable {
    var mediaId: String? = null
    var anonymFlag: Boolean = false
    var atUsers: String? = null
    var avatar: String? = null
    var content: String? = null
    var nick: String? = null
    var publishAt: Long = 0
    /**
     * reId is typed Any, so it keeps whatever generic object the parser produces.
     */
    var reId: Any? = null
    var replyId: String? = null
    var status: String? = null
    var user: String? = null
    var votes: Int = 0
    var replyComment: ReplyComment? = null
}
