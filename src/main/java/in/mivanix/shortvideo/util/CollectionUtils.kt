/*
 * True for a null collection or one with no elements; a collection holding only nulls is not
 * empty.
 */
package `in`.mivanix.shortvideo.util

object CollectionUtils {

    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
