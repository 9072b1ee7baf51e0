/*
 * Hot hashtag summary: id, name, video count and a list of its videos.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.util.ArrayList

class HotHashTagBean {
    var id: String? = null
    var name: String? = null
    var videoCount: Long? = 0
    var videos: ArrayList<Video>? = null
}
