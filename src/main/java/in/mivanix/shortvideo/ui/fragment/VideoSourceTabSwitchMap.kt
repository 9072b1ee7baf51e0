package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.network.type.VideoSourceType

// Ordinal lookup tables for switches over VideoSourceType
object VideoSourceTabSwitchMap {
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$$` = IntArray(VideoSourceType.values().size)

    init {
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_POSTS.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_FEED.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_DOWNLOAD.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_LIKES.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_POSTS.ordinal] = 4
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_DRAFTS.ordinal] = 5
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_USER_CENTER_VIDEO.ordinal] = 6
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_USER_CENTER_LIKES.ordinal] = 7
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_HASH_TAG_SET_HOT.ordinal] = 8
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_HASH_TAG_SET_LATEST.ordinal] = 9
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT.ordinal] = 10
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST.ordinal] = 11
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_MESSAGE_AT.ordinal] = 12
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_MESSAGE_COMMENT.ordinal] = 13
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_MESSAGE_LIKE.ordinal] = 14
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_FOLLOW_TAB.ordinal] = 15
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_HOT_HASH_TAG.ordinal] = 16
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_NOTIFICATION.ordinal] = 17
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_FEED.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_LIKES.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_POSTS.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_FOLLOW_TAB.ordinal] = 4
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_USER_CENTER_VIDEO.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_USER_CENTER_LIKES.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_HASH_TAG_SET_HOT.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_HOT_HASH_TAG.ordinal] = 4
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_HASH_TAG_SET_LATEST.ordinal] = 5
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_MUSIC_VIDEO_SET_HOT.ordinal] = 6
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$`[VideoSourceType.SOURCE_MUSIC_VIDEO_SET_LATEST.ordinal] = 7
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$$`[VideoSourceType.SOURCE_LIKES.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$$$`[VideoSourceType.SOURCE_POSTS.ordinal] = 2
    }
}
