/*
 * Holds string constants for scheme actions and query keys; NavigatorUtil reads KEY_NEED_LOGIN.
 */
package `in`.mivanix.shortvideo.scheme

object SchemeAction {
    val ACTION_OPEN_URL = "openurl"
    val ACTION_PATH_H5_PAGE = "jumpH5Page"
    val ACTION_HOME = "home"

    val ACTION_VIDEO = "video"

    val KEY_NEED_LOGIN = "needLogin"
    val KEY_ID = "id"
}
