package `in`.mivanix.shortvideo.network.type

/**
 * 消息类别
 */
enum class MessageType(val type: Int) {
    FOLLOW(0),//关注

    LIKE(1),//喜欢

    AT_ME(2),//@我

    COMMENT(3),//评论消息

    OFFICIAL(4),//官方消息

}
