package `in`.mivanix.shortvideo.ui.event

/**
 * 基础事件父类
 */
open class BaseEvent
