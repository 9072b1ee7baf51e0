/*
 * A RecyclerView adapter for a grid of recommended users, each tile with an avatar, a nickname, a
 * gender icon and a checkbox. Selection lives in each RelationBean's isChecked field. Tapping a
 * tile flips its checkbox, and every change sends the full list of checked beans to the
 * SelectionListener. The adapter shows nothing, and the tiles keep their layout size, until
 * setRelations supplies data and computes the tile dimensions.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.util.ScreenUtils

class FollowCelebrityAdapter(private val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Stays null until setRelations is called with a non-null list, so getItemCount is 0 until
     * then.
     */
    private var relations: ArrayList<RelationBean>? = null
    private var listener: SelectionListener? = null
    /**
     * Zero until setRelations runs; bindItem skips sizing and tile clicks while it is zero.
     */
    private var itemWidth: Int = 0
    private var itemHeight: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as ViewHolder
        bindItem(viewHolder, i)
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, i)
    }

    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    fun setRelations(relations: ArrayList<RelationBean>?) {
        if (relations == null) return
        this.relations = relations
        // Three columns share the screen width minus 38dp, and the height is 6/5 of the width; for
        // example, a 1080px screen with 38dp equal to 114px gives a width of (1080-114)/3 = 322
        // and a height of 322*6/5 = 386.
        itemWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxInt(38)) / 3
        itemHeight = itemWidth * 6 / 5
        notifyDataSetChanged()
    }

    private fun getRelation(i: Int): RelationBean? {
        // Positions from 0 to itemCount-1 are valid; anything else gives null.
        val size = itemCount - 1
        if (i < 0 || size < i || relations == null) return null
        return relations?.get(i)
    }

    fun createItemViewHolder(parent: ViewGroup, manager: Int): ViewHolder {
        return ViewHolder.createViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_folllow_recommend_celebrity, parent, false))
    }

    override fun getItemCount(): Int {
        return relations?.size ?: 0
    }

    fun bindItem(holder: ViewHolder, i: Int) {
        val relation = getRelation(i)
        if (relation != null) {
            if (itemHeight > 0 && itemHeight > 0) {
                val rootView = holder.getView<View>(R.id.item_view_root)
                rootView?.let { ViewUtils.setSize(it, itemWidth, itemHeight) }
                // The holder is stored as the tag so onClick can reach this tile's checkbox.
                rootView?.let { it.tag = holder }
                rootView?.setOnClickListener(this)
            }
            // avatar
            val avatar = relation.avatar
            val avatarView = holder.getView<ImageView>(R.id.iv_recommend_avatar)
            AvatarHelper.showAvatar(context, avatar, avatarView)
            val tvView = holder.getView<TextView>(R.id.tv_recommend_nick_name)

            // An empty nickname is hidden but keeps its space; a null nickname stays visible with
            // null text.
            tvView.visibility = if (relation.nickName != null && relation.nickName!!.isEmpty()) View.INVISIBLE else View.VISIBLE
            tvView.text = if (relation.nickName != null && relation.nickName!!.isEmpty()) "" else relation.nickName
            AvatarHelper.showGenderIcon(relation.sex, holder.getView<View>(R.id.iv_user_sex) as ImageView?)

            val cbView = holder.getView<CheckBox>(R.id.cb_agreement)
            // The listener is detached first so that setting the bound state does not fire
            // onCheckedChanged or notify the listener.
            cbView.setOnCheckedChangeListener(null)
            // A null isChecked is drawn as checked, but the bean stays null, so checkedRelations
            // leaves it out until the box is toggled.
            cbView.setChecked(if (relation.isChecked != null) relation.isChecked!! else true)
            cbView.setTag(i)
            cbView.setOnCheckedChangeListener(this)
        }
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
        val tag = compoundButton?.tag
        // The tag is the adapter position set in bindItem.
        if (tag is Int) {
            setItemChecked(tag, b)
            listener?.onSelectionChanged(checkedRelations)
        }
    }

    override fun onClick(view: View?) {
        val tag = view?.tag
        if (tag is ViewHolder) {
            val checkBox = tag.getView<CheckBox>(R.id.cb_agreement)
            // Flipping the box goes through onCheckedChanged, which updates the bean and notifies
            // the listener.
            checkBox.setChecked(!checkBox.isChecked())
        }
    }

    private fun setItemChecked(i: Int, checked: Boolean) {
        val relation: RelationBean? = getRelation(i)
        if (relation != null) {
            relation.isChecked = checked
        }
    }

    /**
     * A new list is built on each read; it is empty when relations is null and holds only the
     * beans whose isChecked is true.
     */
    val checkedRelations: ArrayList<RelationBean>
        get() {
            val relations: ArrayList<RelationBean> = ArrayList<RelationBean>()
            val relationList = this.relations ?: return relations
            for (i in relationList) {
                if (i.isChecked == true)  relations.add(i)
            }
            return relations
        }

    interface SelectionListener {
        fun onSelectionChanged(selectionList: ArrayList<RelationBean>?)
    }
}
