package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.network.type.VideoSourceType

// Ordinal lookup tables for switches over VideoSourceType
object VideoSourceSwitchMap {
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$` = IntArray(VideoSourceType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$` = IntArray(VideoSourceType.values().size)

    init {
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_USER_CENTER_VIDEO.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_USER_CENTER_LIKES.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_POSTS.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_LIKES.ordinal] = 4
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType`[VideoSourceType.SOURCE_DOWNLOAD.ordinal] = 5
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_POSTS.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_LIKES.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$`[VideoSourceType.SOURCE_DOWNLOAD.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_USER_CENTER_VIDEO.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_USER_CENTER_LIKES.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_LIKES.ordinal] = 3
        `$SwitchMap$in$mivanix$shortvideo$network$type$VideoSourceType$$`[VideoSourceType.SOURCE_DOWNLOAD.ordinal] = 4
    }
}
