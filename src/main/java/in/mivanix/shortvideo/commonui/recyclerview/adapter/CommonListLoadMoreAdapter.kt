/*
 * Supplies a fixed end-of-list footer for LoadMoreAdapter subclasses, leaving the data count and
 * item rows to them.
 */
package `in`.mivanix.shortvideo.commonui.recyclerview.adapter

import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import `in`.mivanix.shortvideo.commonui.R
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.util.ScreenUtils
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource

abstract class CommonListLoadMoreAdapter : LoadMoreAdapter() {

    /**
     * The text view is sized directly to the full screen width and 50 dp tall, with centered 14 sp
     * text from a string resource.
     */
    class NoMoreViewHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.textColorResource = R.color.transparent_30_white_color
            itemView.setTextSize(14f)
            itemView.setGravity(Gravity.CENTER)
            itemView.width = ScreenUtils.getScreenWidth()
            itemView.height = ViewUtils.dpToPx(50)
            itemView.textResource = R.string.mivanix_end_of_list
        }
    }

    override fun createFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            NoMoreViewHolder(TextView(parent.context))

    /**
     * Nothing to bind: the footer's text and style are all set when the holder is created.
     */
    override fun bindFooterViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
