/*
 * An open class with mutable fields: label, index (default -1), url and iconUrl.
 */
package `in`.mivanix.shortvideo.commonui.state

open class ViewState {
    var label: String? = null
    var index: Int? = -1
    var url: String? = null
    var iconUrl: String? = null
}
