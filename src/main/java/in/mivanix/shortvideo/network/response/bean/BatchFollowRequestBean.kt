/*
 * Request body naming the ids to follow in one batch, with the user id and sToken.
 */
package `in`.mivanix.shortvideo.network.response.bean

class BatchFollowRequestBean {
    var userId: String? = null
    var sToken: String? = null
    var followIds: List<Long>? = null
    /** 此字段用于标记是哪里发起的关注请求*/
    var source: String? = null
}
