/*
 * Base reply payload for JavaScript; success starts at 0, and subclasses add fields.
 */
package `in`.mivanix.shortvideo.web.jsbridge.bean

open class BaseJsCallback {
    var success:Int = 0
}
