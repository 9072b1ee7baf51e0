/*
 * Binds one entry of a downloads grid to its cell and drives its download through the
 * FileDownloader library. On bind, it loads the cover, wires the click handlers and reads the
 * task's current status to choose which overlay to show. Tapping the cell starts a new download
 * when the status is invalid, failed or paused, and reports a play action once it has completed.
 * While a task is pending, started, connected or in progress, a DownloadListener tied to this view
 * holder is swapped in, so progress and completion callbacks redraw this cell.
 */
package `in`.mivanix.shortvideo.ui.item

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus

import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.commonui.widget.progress.PieView
import `in`.mivanix.shortvideo.download.VideoDownloader
import `in`.mivanix.shortvideo.logging.Logger
import `in`.mivanix.shortvideo.network.response.bean.Video
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.util.DimenUtils
import `in`.mivanix.shortvideo.util.ImageLoader
import `in`.mivanix.shortvideo.util.ScreenUtils

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Grid item for a Video that renders download state and forwards play and "more" actions as
 * numeric action codes with the adapter position.
 */
internal class MyDownloadVideoItem(data: Video, private val listener: CallbackRecyclerDataItem.OnItemActionListener<Video>) : CallbackRecyclerDataItem<MyDownloadVideoItem.ViewHolder, Video>(data, listener) {

    override fun getLayoutRes() = R.layout.item_my_stuffs_video


    /**
     * Everything is recomputed on each bind, so a recycled holder gets fresh handlers and overlay
     * state for the current data.
     */
    override fun onBindViewHolder(viewHolder: MyDownloadVideoItem.ViewHolder) {
        val ctx = viewHolder.videoCover.context
        // The elvis applies only to the else branch, so a blank customCoverURL falls back to
        // snapshats, and otherwise a null customCoverURL becomes an empty string.
        val coverUrl = if (TextUtils2.isBlank(data.customCoverURL)) data.snapshats else data.customCoverURL ?: ""
        // The same placeholder image is used both while loading and on error.
        ImageLoader.loadWithPlaceholderAndError(ctx, coverUrl, viewHolder.videoCover, R.mipmap.img_placeholder, R.mipmap.img_placeholder)

        viewHolder.bottomLeftIcon.visibility = View.INVISIBLE
        viewHolder.bottomRightIcon.setImageDrawable(viewHolder.videoCover.context.resources.getDrawable(R.mipmap.downloads_type_more))
        viewHolder.bottomText.visibility = View.GONE
        viewHolder.layoutMore.visibility = View.VISIBLE
        // The status is read at click time rather than captured at bind time, so the click reacts
        // to the download's current state.
        viewHolder.itemView.setOnClickListener {
            var status = FileDownloader.getImpl().getStatus(data.downloadId, data.localPath)
            when (status) {
                // Pending, started, connected and in-progress statuses match no branch, so a click
                // during an active download does nothing.
                FileDownloadStatus.INVALID_STATUS, FileDownloadStatus.error, FileDownloadStatus.paused -> {
                    val downloadFileUrl = data.shareUrl
                    // shareUrl is preferred, and a blank shareUrl falls back to data.file.
                    val downloadUrl = if (TextUtils2.isBlank(downloadFileUrl)) data.file else downloadFileUrl
                    // Passing false to setPath treats localPath as a file path, not a directory,
                    // and setWifiRequired(false) lets the download run on mobile data.
                    FileDownloader.getImpl().create(downloadUrl).setWifiRequired(false).setPath(data.localPath, false)
                            .setListener(DownloadListener(viewHolder)).start()
                }
                FileDownloadStatus.completed -> {
                    Logger.log("click item view video")
                    // The analytics event and the play action fire only when a click listener is
                    // set.
                    clickListener?.let {
                        Analytics.getInstance().logVideoEvent("DLlist_Play_Click", data.mediaId)
                        // 3: play the downloaded video
                        clickListener?.onItemAction(3, data, viewHolder.adapterPosition)
                    }
                }
            }
        }
        viewHolder.bottomRightIcon.visibility = View.GONE
        viewHolder.layoutMore.onClick {
            // As with the cell click, the status is read when tapped, so the action code matches
            // the state at that moment.
            val status = FileDownloader.getImpl().getStatus(data.downloadId, data.localPath)
            // the "more" action code depends on whether the download has completed
            clickListener?.let {
                if (status == FileDownloadStatus.completed) clickListener?.onItemAction(4, data, viewHolder.adapterPosition)
                else clickListener?.onItemAction(5, data, viewHolder.adapterPosition)
            }
        }

        viewHolder.setup(data.downloadId)
        val status = FileDownloader.getImpl().getStatus(data.downloadId, data.localPath)
        // When the downloader is not connected, the overlay views are left unchanged by this bind.
        if (VideoDownloader.instance.isConnected) {
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                // Replacing the listener keyed by downloadId points the running task's callbacks
                // at the holder now showing this data.
                FileDownloader.getImpl().replaceListener(data.downloadId, DownloadListener(viewHolder))
                // The bytes so far and the total come from VideoDownloader rather than from the
                // task, giving an initial percentage before the next progress callback arrives.
                viewHolder.updateDownloading(status.toInt(), VideoDownloader.instance.getSoFar(data.downloadId), VideoDownloader.instance.getTotal(data.downloadId))
            } else if (status == FileDownloadStatus.progress) {
                FileDownloader.getImpl().replaceListener(data.downloadId, DownloadListener(viewHolder))
                viewHolder.updateDownloading(status.toInt(), VideoDownloader.instance.getSoFar(data.downloadId), VideoDownloader.instance.getTotal(data.downloadId))
            } else if (status == FileDownloadStatus.completed) {
                viewHolder.updateDownloaded()
            } else {
                // Any other status lands here, but only error, paused and INVALID_STATUS change
                // the icon and text inside updateNotDownloaded.
                viewHolder.updateNotDownloaded(status.toInt())
            }
        } else {
            Logger.log("not ready")
        }

    }


    /**
     * Holds the cell's views and sizes the cell so three fit across the screen width.
     */
    class ViewHolder internal constructor(itemView: View) : CustomRecyclerViewHolder<MyDownloadVideoItem>(itemView) {

        internal var videoCover: ImageView
        internal var bottomText: TextView
        internal var bottomLeftIcon: ImageView
        internal var bottomRightIcon: ImageView
        internal var progressBar: PieView
        internal var progressTextView: TextView
        internal var statusTextView: TextView
        internal var statusImageView: ImageView
        internal var progressLayout: View
        internal var layoutMore: View

        init {
            // For a 1080 px wide screen, (1080 - 6) / 3 = 358 px wide, and 358 * 4 / 3 = 477 px
            // tall with integer division, giving a 3:4 cell.
            val itemWidth = (ScreenUtils.getScreenWidth() - 6) / 3
            val itemHeight = itemWidth * 4 / 3
            ViewUtils.setSize(itemView, itemWidth, itemHeight)
            videoCover = itemView.findViewById(R.id.stuff_item_video_cover)
            // The cover gets the same size as the cell, so the image fills it.
            ViewUtils.setSize(videoCover, itemWidth, itemHeight)
            bottomText = itemView.findViewById(R.id.stuff_item_video_bottom_text)
            bottomLeftIcon = itemView.findViewById(R.id.stuff_item_video_bottom_left_icon)
            bottomRightIcon = itemView.findViewById(R.id.stuff_item_video_bottom_right_icon)
            progressBar = itemView.findViewById(R.id.item_download_video_progressbar)
            progressTextView = itemView.findViewById(R.id.download_progress_tv)
            statusTextView = itemView.findViewById(R.id.download_status_tv)
            statusImageView = itemView.findViewById(R.id.download_status_img)
            progressLayout = itemView.findViewById(R.id.progress_layout)
            layoutMore = itemView.findViewById(R.id.layout_more)
            // The pie's color and inner padding are set once here, because the holder is reused
            // across binds.
            progressBar.setColor(ContextCompat.getColor(progressBar.context, R.color.transparent_80_white_color))
            progressBar.setInnerCirclePadding(DimenUtils.dpToPx(1f))
        }

        fun setup(id: Int) {
        }

        /**
         * Hides the whole progress overlay, leaving only the cover visible.
         */
        fun updateDownloaded() {
            progressLayout.visibility = View.GONE
        }

        /**
         * Shows the overlay in its retry form, with the percentage text kept in place but
         * invisible and the pie removed; the status argument selects the icon and text.
         */
        fun updateNotDownloaded(status: Int) {
            progressLayout.visibility = View.VISIBLE
            progressTextView.visibility = View.INVISIBLE
            progressBar.visibility = View.GONE
            when (status) {
                FileDownloadStatus.error.toInt() -> {
                    statusImageView.setImageResource(R.mipmap.downloads_type_redownload)
                    statusTextView.text = statusTextView.context.getString(R.string.mivanix_retry)
                }
                FileDownloadStatus.paused.toInt() -> {
                    statusImageView.setImageResource(R.mipmap.downloads_type_redownload)
                    statusTextView.text = statusTextView.context.getString(R.string.mivanix_retry)
                }
                FileDownloadStatus.INVALID_STATUS.toInt() -> {
                    statusImageView.setImageResource(R.mipmap.downloads_type_redownload)
                    statusTextView.text = statusTextView.context.getString(R.string.mivanix_retry)
                }
            }
        }

        /**
         * Shows the pie and percentage and hides the status icon and text; the status argument
         * does not affect the output.
         */
        fun updateDownloading(status: Int, sofar: Long, total: Long) {
            statusImageView.visibility = View.GONE
            statusTextView.visibility = View.GONE
            progressLayout.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            // Worked example: 512 of 2048 bytes gives 25.0, shown as "25%". When total is zero or
            // unknown (negative), the progress shows 0.
            val percent = if (total > 0) (sofar.toFloat()/total.toFloat() * 100).toInt() else 0
            progressBar.setProgress(percent.toInt())
            progressTextView.setText("$percent%")
        }


    }


    /**
     * An inner class, so it belongs to this item; it keeps the holder it was created for and
     * updates it only from the progress and completed callbacks.
     */
    inner class DownloadListener(private var viewHolder: MyDownloadVideoItem.ViewHolder) : FileDownloadListener() {
        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

        /**
         * The library reports Int byte counts, which are widened to match updateDownloading's Long
         * parameters.
         */
        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            viewHolder.updateDownloading(FileDownloadStatus.progress.toInt(), soFarBytes.toLong(), totalBytes.toLong())
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}

        /**
         * On completion the overlay is hidden; a later click then sees the completed status and
         * sends the play action.
         */
        override fun completed(task: BaseDownloadTask) {
            viewHolder.updateDownloaded()
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {}

        override fun warn(task: BaseDownloadTask) {}
    }
}
