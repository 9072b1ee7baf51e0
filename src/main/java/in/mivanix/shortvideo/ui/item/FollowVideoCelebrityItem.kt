/*
 * Shows a recycler list item with one or two recommended users from a list of RelationBean, each
 * with an avatar, gender icon, nickname and follow button. bindViewHolder picks the single layout
 * when the list has exactly one entry and the two-user layout otherwise. It tags every clickable
 * view with its bean so onClick can route the click to FollowActionListener. updateData,
 * updateFollowStatus and setLoading change state and then redraw through boundHolder, so views
 * change only while a holder is bound.
 */
package `in`.mivanix.shortvideo.ui.item

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CallbackRecyclerDataItem
import `in`.mivanix.shortvideo.commonui.listitem.recycle.CustomRecyclerViewHolder
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.util.ScreenUtils

/**
 * The page value is never changed here and is handed back unchanged through onRefresh. A null
 * listener means every click is dropped after the tag check.
 */
class FollowVideoCelebrityItem(data: ArrayList<RelationBean>, private var page: Int, private var listener: FollowVideoCelebrityItem.FollowActionListener?, private val itemListener: CallbackRecyclerDataItem.OnItemActionListener<RelationBean>?) : CallbackRecyclerDataItem<FollowVideoCelebrityItem.ViewHolder, List<RelationBean>>(data, itemListener), View.OnClickListener {
    private var isLoading = false
    /**
     * Toggles the progress bar on the bound holder. With no holder bound, only the flag changes,
     * and bindViewHolder never touches loadingView, so a later bind does not reapply it.
     */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        val holder = boundHolder
        if (holder != null) {
            holder.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null list is ignored and the old data kept. Otherwise the list is replaced and rebound at
     * once, but an empty list makes bindViewHolder return early, so the previous views stay on
     * screen.
     */
    fun updateData(data: ArrayList<RelationBean>?) {
        if (data != null) {
            this.data = data
            bindViewHolder(boundHolder)
        }
    }

    /**
     * Writes the new status into the first bean whose userId matches, with a null status falling
     * back to the stranger type, then refreshes that entry's button. It returns true on any match,
     * even one at index 2 or later that has no button: with three beans and a match at index 2,
     * the status is stored, no button changes and the result is true. It returns false for a null
     * or empty id or no match.
     */
    fun updateFollowStatus(userId: String?, status: String?): Boolean {
        if (userId.isNullOrEmpty()) {
            return false
        }
        val singleFollow = boundHolder?.singleFollow
        val firstFollow = boundHolder?.firstFollow
        val secondFollow = boundHolder?.secondFollow
        val data = data
        // Null data counts as zero, so the loop does not run and the method returns false.
        val count: Int = if (data == null) 0 else data.size
        for (i in 0 until count) {
            val bean: RelationBean? = data!!.get(i)
            if (userId == bean!!.userId) {
                bean.followStatus = status ?: RelationType.STRANGER.type.toString()
                when (i) {
                    // Index 0 maps to the single button when the list has exactly one entry,
                    // otherwise to the first button. Index 1 targets the second button; later
                    // indexes are not shown and update no button.
                    0 -> if (count == 1) {
                        updateFollowButton(if (singleFollow == null) null else singleFollow?.getContext(), bean, singleFollow)
                    } else {
                        // This branch only runs when count is not 1, so the inner check always
                        // resolves to firstFollow.
                        updateFollowButton(if (firstFollow == null) null else firstFollow?.getContext(), bean, if (count == 1) singleFollow else firstFollow)
                    }

                    1 -> updateFollowButton(if (secondFollow == null) null else secondFollow?.getContext(), bean, secondFollow)
                }
                return true
            }
        }
        return false
    }

    /**
     * Returns without drawing when no holder is given or the list is empty. One entry fills the
     * single layout. Two or more entries fill the two-user layout from indexes 0 and 1, and any
     * further entries are not shown.
     */
    override fun bindViewHolder(viewHolder: ViewHolder?) {
        val data = data
        val count: Int = if (data == null) 0 else data.size
        if (viewHolder == null || count <= 0) {
            return
        }
        viewHolder.singleLayout.setVisibility(if (count == 1) View.VISIBLE else View.GONE)
        viewHolder.twoLayout.setVisibility(if (count == 1) View.GONE else View.VISIBLE)
        if (count == 1) {
            val bean: RelationBean? = data!!.get(0)
            AvatarHelper.showAvatar(viewHolder.singleAvatar.context, bean!!.avatar, viewHolder.singleAvatar)
            viewHolder.singleNickName.text = bean.nickName
            AvatarHelper.showGenderIcon(bean.sex, viewHolder.singleSex)
            // The Context comes from firstFollow, which belongs to the same item view as
            // singleFollow.
            updateFollowButton(viewHolder.firstFollow.context, bean, viewHolder.singleFollow)
            // The refresh view is tagged with a bean only so onClick passes its RelationBean
            // check. onRefresh receives page, not this bean.
            viewHolder.refreshTv.setTag(R.id.custom_full_id, bean)
            viewHolder.refreshTv.setOnClickListener(this)
            bindClickTargets(bean, viewHolder.singleAvatar, viewHolder.singleNickName, viewHolder.singleFollow)
        } else {
            val bean1: RelationBean? = data!!.get(0)
            AvatarHelper.showAvatar(viewHolder.firstAvatar.context, bean1!!.avatar, viewHolder.firstAvatar)
            viewHolder.firstNickName.text = bean1.nickName
            AvatarHelper.showGenderIcon(bean1.sex, viewHolder.firstSex)
            updateFollowButton(viewHolder.firstFollow.context, bean1, viewHolder.firstFollow)
            val bean2: RelationBean? = data.get(1)
            AvatarHelper.showAvatar(viewHolder.secondAvatar.context, bean2!!.avatar, viewHolder.secondAvatar)
            viewHolder.secondNickName.text = bean2.nickName
            AvatarHelper.showGenderIcon(bean2.sex, viewHolder.secondSex)
            updateFollowButton(viewHolder.secondFollow.context, bean2, viewHolder.secondFollow)
            // As in the single case, the bean tag only lets the refresh click get past the type
            // check in onClick.
            viewHolder.refreshTv.setTag(R.id.custom_full_id, bean1)
            viewHolder.refreshTv.setOnClickListener(this)
            bindClickTargets(bean1, viewHolder.firstAvatar, viewHolder.firstNickName, viewHolder.firstFollow)
            bindClickTargets(bean2, viewHolder.secondAvatar, viewHolder.secondNickName, viewHolder.secondFollow)
        }
    }

    /**
     * With a null bean the views keep whatever tag and listener they had before. Otherwise each
     * non-null view gets the bean as its tag and this item as its click listener.
     */
    private fun bindClickTargets(bean: RelationBean?, vararg views: View?) {
        if (bean == null) {
            return
        }
        for (view in views) {
            if (view != null) {
                view.setTag(R.id.custom_full_id, bean)
            }
            if (view != null) {
                view.setOnClickListener(this)
            }
        }
    }

    /**
     * Leaves the button untouched if the bean, button or context is missing. A followable status
     * enables the button with the follow label. Any other status disables it with the following
     * label, so a followed user cannot be followed again from here.
     */
    private fun updateFollowButton(context: Context?, bean: RelationBean?, button: Button?) {
        if (bean == null || button == null || context == null) {
            return
        }
        val status = bean.followStatus ?: RelationType.STRANGER.type.toString()
        val isFollow = isFollowable(status)
        button.isEnabled = isFollow
        button.text = context.getString(if (isFollow) R.string.mivanix_btn_follow else R.string.mivanix_btn_following)
    }

    /**
     * Only the stranger and my-fans statuses count as followable. Any other string, including
     * null, does not.
     */
    private fun isFollowable(status: String?): Boolean {
        return RelationType.STRANGER.type.toString() == status || RelationType.MY_FANS.type.toString() == status
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_follow_video_celebrity
    }

    /**
     * Views without a RelationBean tag are ignored. The view id then decides the route: the three
     * follow buttons go to onFollowClicked, avatars and nicknames go to onUserClicked, and the
     * refresh view goes to onRefresh with page.
     */
    override fun onClick(v: View?) {
        val relationBean = v?.getTag(R.id.custom_full_id)
        if (v == null || relationBean !is RelationBean) {
            return
        }
        when (v.id) {
            R.id.btn_first_follow, R.id.btn_second_follow, R.id.btn_single_follow -> if (this.listener != null) {
                this.listener!!.onFollowClicked(relationBean)
            }

            R.id.iv_first_user_avatar, R.id.iv_second_user_avatar, R.id.iv_single_user_avatar, R.id.tv_first_user_nick, R.id.tv_second_user_nick, R.id.tv_single_user_nick -> if (this.listener != null) {
                this.listener!!.onUserClicked(relationBean)
            }

            R.id.tv_follow_refresh -> if (this.listener != null) {
                this.listener!!.onRefresh(page)
            }

            else -> {}
        }
    }

    /**
     * 关注事件回调
     *
     */
    interface FollowActionListener {
        /**
         * 刷新数据
         */
        fun onRefresh(page: Int)

        /**
         * 关注用户
         *
         * @param bean 主播基本信息
         */
        fun onFollowClicked(bean: RelationBean?)

        /**
         * 点击用户信息
         *
         * @param bean 主播基本信息
         */
        fun onUserClicked(bean: RelationBean?)
    }

    /**
     * Looks up every child view once and resizes the item view to fit column items across the
     * screen.
     */
    class ViewHolder(itemView: View) : CustomRecyclerViewHolder<FollowVideoCelebrityItem?>(itemView) {
        private val driverWidth = 1
        private val column = 2
        internal val loadingView: ProgressBar
        internal var refreshTv: TextView
        internal var singleLayout: RelativeLayout
        internal var singleAvatar: ImageView
        internal var singleSex: ImageView
        internal var singleNickName: TextView
        internal var singleFollow: Button
        internal var twoLayout: LinearLayout
        internal var firstAvatar: ImageView
        internal var firstSex: ImageView
        internal var firstNickName: TextView
        internal var firstFollow: Button
        internal var secondAvatar: ImageView
        internal var secondSex: ImageView
        internal var secondNickName: TextView
        internal var secondFollow: Button

        init {
            loadingView = itemView.findViewById(R.id.pb_loading_progress)
            refreshTv = itemView.findViewById(R.id.tv_follow_refresh)
            singleLayout = itemView.findViewById(R.id.rl_single_recommend)
            singleAvatar = itemView.findViewById(R.id.iv_single_user_avatar)
            singleSex = itemView.findViewById(R.id.iv_single_user_sex)
            singleNickName = itemView.findViewById(R.id.tv_single_user_nick)
            singleFollow = itemView.findViewById(R.id.btn_single_follow)
            twoLayout = itemView.findViewById(R.id.ll_two_recommend)
            firstAvatar = itemView.findViewById(R.id.iv_first_user_avatar)
            firstSex = itemView.findViewById(R.id.iv_first_user_sex)
            firstNickName = itemView.findViewById(R.id.tv_first_user_nick)
            firstFollow = itemView.findViewById(R.id.btn_first_follow)
            secondAvatar = itemView.findViewById(R.id.iv_second_user_avatar)
            secondSex = itemView.findViewById(R.id.iv_second_user_sex)
            secondNickName = itemView.findViewById(R.id.tv_second_user_nick)
            secondFollow = itemView.findViewById(R.id.btn_second_follow)
            // Integer division splits the screen width minus driverWidth into column equal parts,
            // and height is 1.3 times width, truncated. For example, a 1080-pixel screen gives
            // width 539 and height 700, from 700.7.
            val width = (ScreenUtils.getScreenWidth() - driverWidth) / column
            val height = (width * 1.3).toInt()
            ViewUtils.setSize(itemView, width, height)
        }
    }

}
