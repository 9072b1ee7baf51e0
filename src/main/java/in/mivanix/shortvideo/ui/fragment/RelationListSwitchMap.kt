package `in`.mivanix.shortvideo.ui.fragment

import `in`.mivanix.shortvideo.network.type.RelationListType

// Ordinal lookup tables for switches over RelationListType
object RelationListSwitchMap {
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType` = IntArray(RelationListType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$` = IntArray(RelationListType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$` = IntArray(RelationListType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$` = IntArray(RelationListType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$` = IntArray(RelationListType.values().size)
    @JvmField
    val `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$$` = IntArray(RelationListType.values().size)

    init {
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType`[RelationListType.FANS.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$`[RelationListType.FANS.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$`[RelationListType.FANS.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$`[RelationListType.FANS.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$`[RelationListType.FANS.ordinal] = 2
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$$`[RelationListType.FOLLOWING.ordinal] = 1
        `$SwitchMap$in$mivanix$shortvideo$network$type$RelationListType$$$$$`[RelationListType.FANS.ordinal] = 2
    }
}
