/*
 * View contract for a screen that mixes several result types: relation pages, hot hashtag pages,
 * keyword video search results and follow outcomes. Page indices arrive as Int for relations and
 * search but as Long for hashtags, and the lists may be null.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.FollowResultBean
import `in`.mivanix.shortvideo.network.response.bean.HotHashTagBean
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.response.bean.Video
import java.util.ArrayList

interface MixedListView : LoadingView {
    fun showRelations(pageIndex: Int, isRefresh: Boolean, series1: Boolean, output: List<RelationBean>?)

    fun showHotHashTags(pageIndex: Long, series: Boolean, output: ArrayList<HotHashTagBean>?)

    fun showSearchVideos(keyWord: String?, data: List<Video>?, pageIndex: Int)

    fun showFollowResult(id: String?, isSuccess: Boolean, result: FollowResultBean?)
}
