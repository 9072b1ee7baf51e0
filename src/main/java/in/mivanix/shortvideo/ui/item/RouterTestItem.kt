/*
 * Shows a title and an editable route URL, taken from a Pair, with a button that opens the URL
 * through UrlRouter. The Pair's first value becomes the title and its second the starting text of
 * the edit field.
 */
package `in`.mivanix.shortvideo.ui.item

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.UrlRouter
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * No item action listener is passed, so all behaviour comes from the button handler set in
 * bindViewHolder.
 */
class RouterTestItem(data: Pair<String, String>) :
    CallbackRecyclerDataItem<RouterTestItem.ViewHolder, Pair<String, String>>(data, null) {

    override fun getLayoutRes() = R.layout.item_router_test

    override fun bindViewHolder(viewHolder: ViewHolder) {
        val (title, content) = data
        viewHolder.title.text = title
        viewHolder.mEditText.setText(content)

        // The text is read when the button is clicked, not when the item is bound, so whatever the
        // user typed in the field is what gets routed.
        viewHolder.mButton.onClick {
            openRoute(viewHolder.mButton.context, viewHolder.mEditText.text.toString())
        }
    }

    /**
     * If UrlRouter cannot build an intent for the URL, a short toast appears instead of an
     * activity being started.
     */
    private fun openRoute(context: Context, url: String) {
        val intent = UrlRouter.instance.buildIntent(context, url)
        if (intent != null) context.startActivity(intent)
        else Toast
            .makeText(context, "intent is null", Toast.LENGTH_SHORT)
            .apply {
                show()
            }
    }

    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<RouterTestItem>(itemView) {
        internal var title: TextView
        internal var mEditText: EditText
        internal var mButton: Button

        init {
            title = itemView.findViewById(R.id.title)
            mEditText = itemView.findViewById(R.id.test_router_content)
            mButton = itemView.findViewById(R.id.test_router)
        }
    }
}
