/*
 * Delivers pages of RelationBean items, each with a flag that marks load-more pages.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.LoadingView
import `in`.mivanix.shortvideo.network.response.bean.RelationBean

interface RelationListView : LoadingView {
    fun showRelationList(isLoadMore: Boolean, relations: List<RelationBean>)
}
