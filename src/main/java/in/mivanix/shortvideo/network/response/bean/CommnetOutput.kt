/*
 * One page of comments: the comment list plus a total count, both nullable.
 */
package `in`.mivanix.shortvideo.network.response.bean

class CommnetOutput {
    var total: Long? = null
    var list: List<Comment>? = null
}
