/*
 * Shows one saved draft upload as a recycler list row, with a cover image, a styled caption and
 * click handlers. Clicks on the row and on the cover go to clickListener with action codes 2 and
 * 1, read together with the adapter position at click time. The delete button opens a confirm
 * dialog. On confirm it deletes database rows whose createTime matches this draft, then finds this
 * draft's index in the adapter by createTime and removes that row.
 */
package `in`.mivanix.shortvideo.ui.item

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.network.response.bean.UploadVideoBean
import `in`.mivanix.shortvideo.util.DialogUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.litepal.crud.DataSupport

class MyDraftsVideoItem(data: UploadVideoBean, listener: CallbackRecyclerDataItem.OnItemActionListener<UploadVideoBean>) : CallbackRecyclerDataItem<MyDraftsVideoItem.ViewHolder, UploadVideoBean>(data, listener) {
    private val listener: CallbackRecyclerDataItem.OnItemActionListener<UploadVideoBean>

    override fun getLayoutRes(): Int =

            R.layout.item_my_drafts_video

    init {
        this.listener = listener
    }


    override fun onBindViewHolder(viewHolder: MyDraftsVideoItem.ViewHolder) {
        // A null imagePath becomes an empty string, and the same placeholder is shown while
        // loading and on error.
        ImageLoader.loadWithPlaceholderAndError(viewHolder.videoCover.context, data.imagePath ?: "", viewHolder.videoCover,
                R.mipmap.img_placeholder, R.mipmap.img_placeholder)

        val caption: String?
        if (!data.caption.isNullOrEmpty()) {
            caption = data.caption
            viewHolder.caption.setTextAppearance(viewHolder.videoCover.context, R.style.MediumTextViewStyle)
            viewHolder.caption.setTextColor(viewHolder.videoCover.context.resources.getColor(R.color.mivanix_text_color_white))
        } else {
            caption = viewHolder.videoCover.context.resources.getString(R.string.caption_empty)
            viewHolder.caption.setTextAppearance(viewHolder.videoCover.context, R.style.LightTextViewStyle)
            viewHolder.caption.setTextColor(viewHolder.videoCover.context.resources.getColor(R.color.transparent_70_white_color))
        }
        viewHolder.caption.text = caption

        viewHolder.itemView.onClick {
            // Reading adapterPosition inside the handler gives the row's position at click time,
            // not at bind time.
            clickListener?.onItemAction(2, data, viewHolder.adapterPosition)
        }

        viewHolder.videoCover.onClick {
            clickListener?.onItemAction(1, data, viewHolder.adapterPosition)
            Analytics.getInstance().logEvent("DraftsList_EVideo_Click")
        }
        //删除
        viewHolder.deleteButton.onClick { showDeleteDialog(viewHolder.deleteButton.context, data) }
    }

    private fun showDeleteDialog(context: Context, bean: UploadVideoBean) {
        Analytics.getInstance().logEvent("DraftsList_Delete_Click")
        // The confirm event and the deletion run only from the positive button callback.
        DialogUtils.showMessageDialog(context, R.string.mivanix_delete_draft,
                R.string.mivanix_cancel, R.string.mivanix_yes,
                DialogInterface.OnClickListener { _, _ ->
                    //删除草稿列表bean
                    DataSupport.deleteAll(UploadVideoBean::class.java, "createTime = ?", bean.createTime.toString())
                    //刷新草稿界面

                    val position = findDraftPosition()
                    // The index is searched at confirm time, so rows that shifted while the dialog
                    // was open are still matched.
                    adapter.removeItem(position)
                    adapter.notifyDataSetChanged()
                    Analytics.getInstance().logEvent("DraftsList_DeleteConfirm_Click")
                }
        )
    }

    //当前草稿的位置
    private fun findDraftPosition(): Int {
        // Stays -1 if no item matches. With createTimes 10, 20 and 30 in mData and this draft at
        // 20, the loop returns 1.
        var postion = -1
        for ((i,item) in adapter.mData.withIndex()) {
            // Items whose data is not an UploadVideoBean are skipped. If two drafts share a
            // createTime, the first match wins.
            if (item.data is UploadVideoBean) {
                val itemData = item.data as UploadVideoBean
                if (itemData.createTime == data.createTime) {
                    postion = i
                    break
                }
            }
        }
        return postion
    }

    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<MyDraftsVideoItem>(itemView) {
        internal var videoCover: ImageView
        internal var caption: TextView
        internal var deleteButton: Button

        init {
            // Each view is looked up once per holder. The casts throw if the layout lacks these
            // ids or types.
            videoCover = itemView.findViewById(R.id.drafts_item_video_cover) as ImageView
            caption = itemView.findViewById(R.id.drafts_item_video_caption) as TextView
            deleteButton = itemView.findViewById(R.id.drafts_delete) as Button
        }

    }

    companion object
}
