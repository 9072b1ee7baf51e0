/*
 * Shared Intent extra keys; handleH5 passes its page URL under KEY_H5_URL.
 */
package `in`.mivanix.shortvideo.scheme

object IntentConstants {

    val KEY_H5_URL = "url"

    val INTENT_FROM_MAIN_PAGE = "is_from_main_page"

    val INTENT_USER_INFO = "user_info"
}
