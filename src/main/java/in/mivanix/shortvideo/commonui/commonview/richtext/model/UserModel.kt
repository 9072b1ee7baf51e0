/*
 * A serializable user with a changeable name, an id and a count that starts at -1.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext.model

import java.io.Serializable

class UserModel constructor(
    var name: String = "",
    val id: String = ""
) : Serializable {
    var count: Int = -1

    override fun toString(): String {
        return name
    }
}
