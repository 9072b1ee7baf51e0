/*
 * View contract that receives a nullable list of hashtag outputs and, separately, a non-null trend
 * result.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.HashTagOutput
import `in`.mivanix.shortvideo.network.response.bean.TrendResultBean

interface TrendHashTagView : LoadingView {
    fun showHashTags(output: List<HashTagOutput>?)
    fun showTrendResult(it: TrendResultBean)

}
