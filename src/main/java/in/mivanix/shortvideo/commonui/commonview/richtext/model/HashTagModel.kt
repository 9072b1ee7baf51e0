/*
 * A serializable hashtag with a name and an id; toString gives the name.
 */
package `in`.mivanix.shortvideo.commonui.commonview.richtext.model

import java.io.Serializable

class HashTagModel constructor(
    val name: String = "",
    val id: String = ""
) : Serializable {
    override fun toString(): String {
        return name
    }
}
