package `in`.mivanix.shortvideo.commonui.widget

/**
 * The 1 dp gaps between video covers in a three-column grid.
 */
class VideoListItemDecoration(includeEdge: Boolean) : GridListItemDecoration(1f, 3, includeEdge)
