/*
 * Callbacks CommentEditorDialog raises for back, submit, dismiss with cursor and mentions, and @
 * requests.
 */
package `in`.mivanix.shortvideo.commonui.widget.dialog

interface CommentListener {
    fun onBack()

    fun onSubmit(content:String)

    fun onDismiss(cursor:Int,content:String,atUsers:LinkedHashMap<String, String>)

    fun onAtUser( cursor: Int,add:Boolean)
}
