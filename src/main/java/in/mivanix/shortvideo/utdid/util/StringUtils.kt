package `in`.mivanix.shortvideo.utdid.util

object StringUtils {

    /**
     * True for null or "". Whitespace and the text "null" are not empty.
     */
    fun isEmpty(str: String?): Boolean = str == null || str.isEmpty()
}
