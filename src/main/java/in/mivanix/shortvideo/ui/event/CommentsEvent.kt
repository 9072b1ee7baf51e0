package `in`.mivanix.shortvideo.ui.event

/**
 * 传值事件
 */
class CommentsEvent(val meidaId: String, val commentsCount: Long) : BaseEvent()
