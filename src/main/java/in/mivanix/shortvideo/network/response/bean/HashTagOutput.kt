/*
 * Hashtag record with creator, rank, video count, timestamps and status; its numeric fields
 * default to 0 but still accept null.
 */
package `in`.mivanix.shortvideo.network.response.bean

class HashTagOutput{
    var id : String? = null
    var tagName : String? = null
    var userId : Int? = 0
    var creator : String? = null
    var recommendFlag : Int? = 0
    var rank : Int? = 0
    var videoCount : Long? = 0
    /** 描述  */
    var description : String? = null
    var createTime : String? = null
    var modifyTime : String? = null
    /** 状态  */
    var status : Int? = 0

    companion object {
        /**
         * Values for status: 1 marks a banned tag, 0 a normal one, which matches the field's
         * default.
         */
        const val HASH_TAG_STATUS_BAN = 1
        const val HASH_TAG_STATUS_NORMAL = 0
    }
}
