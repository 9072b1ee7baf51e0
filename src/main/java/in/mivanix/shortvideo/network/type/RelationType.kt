package `in`.mivanix.shortvideo.network.type

/**
 * 关注关系
 */
enum class RelationType(val type:Int) {
    STRANGER(0),//陌生人
    MY_FANS(1),//我的粉丝
    FOLLOW(2),//关注TA
    FRIENDS(3),//好友
    SELF(4)//自己

}
