/*
 * Shows a list of RelationBean entries in a RecyclerView, using the shared ViewHolder and the
 * item_follow_person layout. setDatas swaps in a list and redraws everything, and bindItem fills
 * each row. Rows at an adapter position of maxSize or more become a "view all" cell; the others
 * show an avatar, a shortened nickname and an update dot. Each row root stores its bind position
 * as a tag. onClick reads that tag, zeroes the bean's flowUpdateCount, redraws that row, and then
 * passes the position to the OnItemClickListener.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.listener.OnItemClickListener
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.network.response.bean.RelationBean

/**
 * maxSize is the first adapter position drawn as the view-all cell; with maxSize 5 and 7 items,
 * positions 0–4 show people and positions 5 and 6 both show the view-all cell.
 */
class FollowPersonListAdapter(private val context: Context? , private val maxSize:Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * The list is held by reference, not copied, so clear() and clearUpdatePoint change the
     * caller's list too; null means zero items.
     */
    private var datas: ArrayList<RelationBean>? = null
    private var listener: OnItemClickListener? = null

    companion object {
        /**
         * Nicknames longer than this many characters are cut to this length and followed by the
         * ellipsis string.
         */
        private var maxNickLength = 12
    }

    override fun onBindViewHolder(viewholder: RecyclerView.ViewHolder, position: Int) {
        bindItem(viewholder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent , viewType)
    }

    fun setDatas(datas: ArrayList<RelationBean>) {
        this.datas = datas
        notifyDataSetChanged()
    }

    fun clear() {
        // The same list object is kept and emptied, so a list returned earlier by getDatas is now
        // empty as well; if no list was set, the adapter only redraws.
        datas?.clear()
        notifyDataSetChanged()
    }

    fun getDatas(): ArrayList<RelationBean>? {
        return datas
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * Positions below 0 or at itemCount and above give null, so bind and click calls with stale
     * positions do nothing.
     */
    fun getItem(position: Int): RelationBean? {
        val lastIndex = itemCount - 1
        return if (position < 0 || lastIndex < position) null else datas?.get(position)
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int):ViewHolder{
        // The row is inflated against parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        return ViewHolder.create(context , LayoutInflater.from(context).inflate(R.layout.item_follow_person , parent , false))
    }


    override fun getItemCount(): Int {
        return if (datas == null) 0 else datas!!.size
    }

    fun bindItem(holder: ViewHolder, pos: Int) {
        val bean = getItem(pos)
        if (bean != null) {
            // The view-all choice uses the holder's adapterPosition, while the bean comes from the
            // pos argument.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition >= maxSize) {
                holder.setVisible(R.id.tv_view_all, true)
                holder.setVisible(`in`.mivanix.video.lite.R.id.img_round_avatar, false)
                holder.setVisible(R.id.tv_nick_name, false)
                holder.setVisible(R.id.view_update_point, false)
            } else {
                holder.setVisible(R.id.tv_view_all, false)
                holder.setVisible(`in`.mivanix.video.lite.R.id.img_round_avatar, true)
                AvatarHelper.loadAvatar(context, bean.avatar, holder.findViewById<ImageView>(`in`.mivanix.video.lite.R.id.img_round_avatar))
                holder.setVisible(R.id.tv_nick_name, true)
                // Both empty-text branches reset the field, so a recycled row does not keep an
                // earlier person's name.
                if(context != null && bean.nickName != null){
                    if(!bean.nickName.isNullOrEmpty()){
                        val textNickName = StringBuilder()
                        // Example: a 15-character nickname becomes its first 12 characters plus
                        // the ellipsis; a 12-character one is shown whole.
                        if(bean.nickName != null && (bean.nickName?.length ?: 0) > maxNickLength){
                            textNickName.append(bean.nickName?.substring(0 , maxNickLength))
                            textNickName.append(context.getString(R.string.mivanix_ellipsis_dots))
                        }else{
                            textNickName.append(bean.nickName)
                        }
                        holder.setText(R.id.tv_nick_name, textNickName)
                    }else{
                        holder.setText(R.id.tv_nick_name, "")
                    }
                }else{
                    holder.setText(R.id.tv_nick_name, "")
                }
                val updateCount = bean.flowUpdateCount
                // A null or zero count hides the dot; only a positive count shows it.
                holder.setVisible(R.id.view_update_point, updateCount != null && updateCount > 0)
            }
            val rlRoot = holder.findViewById<RelativeLayout>(R.id.rl_root)
            if (rlRoot != null) {
                // The position set here is what onClick reads back; the view-all cell also gets
                // the click listener.
                rlRoot.setTag(R.id.custom_full_id, pos)
            }
            rlRoot?.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        val pos = view?.getTag(R.id.custom_full_id)
        if (pos is Int) {
            // The dot is cleared before the listener runs, so it goes away even when no listener
            // is set.
            clearUpdatePoint(pos)
            if (listener != null) {
                listener!!.onItemClickListener(view, pos)
            }
        }
    }

    private fun clearUpdatePoint(position: Int) {
        val bean = getItem(position)
        if (bean != null) {
            // This changes the bean in the shared list, so the cleared count stays after later
            // rebinds.
            bean.flowUpdateCount = 0
            notifyItemChanged(position)
        }
    }

}
