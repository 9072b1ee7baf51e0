package `in`.mivanix.shortvideo.share

import android.view.View

// Click listener that ignores every click.
internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {

    }
}
