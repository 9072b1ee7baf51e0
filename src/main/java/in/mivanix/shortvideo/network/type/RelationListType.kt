/*
 * Kinds of relation list to fetch, each with an int code that only the enum itself can read.
 */
package `in`.mivanix.shortvideo.network.type

/**
 * 关系列表拉取类型
 */
enum class RelationListType(private val type:Int) {
    FOLLOWING(0),//关注
    FANS(1),//粉丝
    MENTION(2)//@
}
