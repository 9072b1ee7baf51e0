package `in`.mivanix.shortvideo.network.type

/**
 * 喜欢取消喜欢
 */
enum class LikeType(val code: Int) {
    UNLIKE(0),//取消喜欢
    LIKE(1)//喜欢
}
