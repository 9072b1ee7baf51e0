/*
 * Minimal view contract through which a presenter delivers a single long count.
 */
package `in`.mivanix.shortvideo.ui.contract

import `in`.mivanix.shortvideo.commonui.mvp.BaseView

interface IdView : BaseView {
    fun showCount(count: Long)
}
