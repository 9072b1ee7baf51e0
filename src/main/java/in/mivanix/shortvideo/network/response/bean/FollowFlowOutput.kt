/*
 * Follow feed result: videos, a celebrity relation list and an integer position defaulting to 0.
 */
package `in`.mivanix.shortvideo.network.response.bean

import java.util.ArrayList

class FollowFlowOutput {
    var flowList : ArrayList<Video>? = null
    var celebrityList : ArrayList<RelationBean>? = null
    var celebrityPos : Int? = 0
}
