package `in`.mivanix.shortvideo.network.response.bean

//关注状态
enum class VIDEO_FOLLOW_STATUS(val code: Int) {
    /**
     * Codes run 0 to 4. They equal ordinal only while this order is kept, so match on code.
     */
    STRANGER(0),
    MY_FANS(1),     //粉丝
    FOLLOW(2),       //关注
    FRIENDS(3), //朋友
    SELF(4) //自己
}
