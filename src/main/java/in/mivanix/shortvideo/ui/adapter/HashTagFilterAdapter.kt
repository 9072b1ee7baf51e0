/*
 * Shows hash tags as rows, each with a "topic" name and a formatted video count, from the
 * view_list_item_hash_tag layout. setTags replaces the list and redraws all rows. bindItem stores
 * the row position as the root's tag. onClick forwards that position to the OnItemClickListener,
 * but only for clicks on the rl_filter_root view. Rows whose tagName is null are blanked and their
 * tag is set to null, so clicks on them are not forwarded.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.text.TextUtils2
import `in`.mivanix.shortvideo.network.response.bean.HashTagOutput

class HashTagFilterAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    /**
     * Null counts as an empty list; the list is kept by reference.
     */
    private var tags: List<HashTagOutput>? = null
    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setTags(tags: List<HashTagOutput>?) {
        this.tags = tags
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(view: RecyclerView.ViewHolder, position: Int) {
        bindItem(view as HashTagViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * Returns null for a negative position or one at itemCount or beyond.
     */
    fun getItem(position: Int): HashTagOutput? {
        val lastIndex = itemCount - 1
        return if (position < 0 || lastIndex < position) null else tags?.get(position)
    }


    override fun getItemCount(): Int {
        return if (tags == null) 0 else tags!!.size
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): HashTagViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.view_list_item_hash_tag, parent, false)
        return HashTagViewHolder(view)
    }

    inner class HashTagViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder; each as-cast throws if the layout has no view with
         * that id.
         */
        var root: RelativeLayout = itemView.findViewById<View>(R.id.rl_filter_root) as RelativeLayout
            private set
        var tagName: TextView = itemView.findViewById<View>(R.id.tv_tag_name) as TextView
            private set
        var tagNumber: TextView = itemView.findViewById<View>(R.id.tv_tag_number) as TextView
            private set
    }

    fun bindItem(holder: HashTagViewHolder, position: Int) {
        val tag = getItem(position)
        if (tag != null) {
            // A null name resets every field of a recycled row and drops its position tag, so
            // onClick finds no Int and ignores the row.
            if (tag.tagName == null) {
                holder.tagName.text = ""
                holder.tagNumber.text = ""
                holder.tagNumber.visibility = View.GONE
                holder.root.tag = null
                return
            }
            // The mivanix_topic string is formatted with the tag name as its argument.
            holder.tagName.text = context.getString(R.string.mivanix_topic, tag.tagName)
            // The name is known to be non-null here, so the count is hidden only when the name is
            // empty.
            holder.tagNumber.visibility =
                if (!tag.tagName.isNullOrEmpty()) View.VISIBLE else View.GONE
            // A null videoCount is formatted as 0.
            holder.tagNumber.text = TextUtils2.formatCount((tag.videoCount ?: 0).toLong())
            holder.root.tag = position
            holder.root.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        // Only clicks on the row root are handled, and only when its tag holds an Int position.
        if(view != null && view.id == R.id.rl_filter_root){
            val position = view.tag
            if(position is Int){
                if(listener != null){
                    listener!!.onItemClickListener(view, position)
                }
            }
        }
    }
}
