/*
 * Event carrying an optional count and text, both null by default.
 */
package `in`.mivanix.shortvideo.ui.event

/**
 * 传值事件
 */
class ValueEvent : BaseEvent() {
    var count: Int? = null
    var text: String? = null
}
