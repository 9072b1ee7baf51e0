package `in`.mivanix.shortvideo.ui.event

/**
 * 传值事件
 */
class CommentsEvent(private val meidaId: String, private val commentsCount: Long) : BaseEvent()
