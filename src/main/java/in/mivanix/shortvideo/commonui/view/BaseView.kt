package `in`.mivanix.shortvideo.commonui.view

/**
 * Marker interface with no members; LoadingView extends it.
 */
interface BaseView
