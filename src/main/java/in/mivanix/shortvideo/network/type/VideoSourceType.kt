package `in`.mivanix.shortvideo.network.type

/**
 * 视频来源渠道
 */
enum class VideoSourceType(val code: Int) {
    SOURCE_DOWNLOAD(1),//热门下载
    SOURCE_LIKES(2),//热门喜欢
    SOURCE_POSTS(3),//热门发布

    SOURCE_DRAFTS(4),//草稿箱

    SOURCE_LOCAL(5),//本地视频

    SOURCE_USER_CENTER_VIDEO(6),//个人中心视频
    SOURCE_USER_CENTER_LIKES(7),//个人中心点赞

    SOURCE_HASH_TAG_SET_HOT(8),//视频挑战赛最热
    SOURCE_HASH_TAG_SET_LATEST(9),//视频挑战赛最新

    SOURCE_MUSIC_VIDEO_SET_HOT(10),//配乐详情热门
    SOURCE_MUSIC_VIDEO_SET_LATEST(11),//配乐详情最新


    SOURCE_MESSAGE_AT(12),//消息中Tab中@我的列表


    SOURCE_MESSAGE_COMMENT(13),//消息中Tab中 评论列表
     SOURCE_MESSAGE_LIKE(14),//消息中Tab中 喜欢列表

    SOURCE_SCHEME_SHARE(15),//视频链接分享


    SOURCE_FOLLOW_TAB(16),//关注Tab中列表


    SOURCE_NOTIFICATION(17),//通知中心

    SOURCE_SCHEME(18),//视频链接分享

    SOURCE_HOT_HASH_TAG(19),//首页热门hashTag的video列表

    SOURCE_FEED(20)//首页推流
}
