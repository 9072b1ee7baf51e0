/*
 * Shows RelationBean entries as fixed-size cards with an avatar, a gender icon, a nickname and a
 * follow button. setDatas sets the list and works out the card size of 120 by 146 dp, which
 * bindItem applies to each card root. The avatar, nickname and follow button carry the bean and
 * the position as view tags. onClick maps the follow button to BY_FOLLOW and the avatar or
 * nickname to BY_USER, passes them to the OnActionListener and logs an analytics event.
 * updateFollowStatus changes one bean and returns its index for the caller to redraw.
 * createLoadMoreFooter builds the footer used by LoadMoreWrapper.
 */
package `in`.mivanix.shortvideo.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.commonui.helper.AvatarHelper
import `in`.mivanix.shortvideo.commonui.recyclerview.LoadMoreWrapper
import `in`.mivanix.shortvideo.commonui.recyclerview.ViewHolder
import `in`.mivanix.shortvideo.text.ViewUtils
import `in`.mivanix.shortvideo.analytics.Analytics
import `in`.mivanix.shortvideo.model.KeyValue
import `in`.mivanix.shortvideo.network.response.bean.RelationBean
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.util.ScreenUtils

class HotHashTagCelebrityAdapter(private val context: Context?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var datas: ArrayList<RelationBean>? = null
    /**
     * Both stay 0 until setDatas runs; bindItem does not resize cards while either is 0.
     */
    private var avatarWidth: Int = 0
    private var avatarHeight: Int = 0
    private var listener: OnActionListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun setDatas(datas: ArrayList<RelationBean>) {
        this.datas = datas
        avatarWidth = ScreenUtils.dpToPxInt(120)
        avatarHeight = ScreenUtils.dpToPxInt(146)
        notifyDataSetChanged()
    }

    /**
     * Sets followStatus on the first bean whose userId matches and returns that index. It returns
     * -1 for a null or empty id or when no bean matches. It does not call notify, so the caller
     * must refresh the returned position.
     */
    fun updateFollowStatus(userId: String?, newFollowStatus: String?): Int {
        if (!userId.isNullOrEmpty()) {
            val itemCount = itemCount
            for (i in 0 until itemCount) {
                val bean = getItem(i)
                if (bean != null) {
                    if (bean.userId != null && bean.userId == userId) {
                        bean.followStatus = newFollowStatus
                        return i
                    }
                }
            }
        }
        return -1
    }


    fun setListener(listener: OnActionListener) {
        this.listener = listener
    }

    fun createLoadMoreFooter(context: Context?): LoadMoreWrapper.OnLoadMoreViewListener? {
        // With no context there is no footer view, so null is returned.
        return if (context == null) null else object : LoadMoreWrapper.OnLoadMoreViewListener {
            override fun getLoadMoreView(): View {
                // Inflated with a null parent, so the root layout params from the XML are not
                // applied.
                return LayoutInflater.from(context).inflate(R.layout.view_load_more_horizontal, null)
            }

            override fun bindLoadMoreView(isLoadingDone: Boolean, isLoadError: Boolean, holder: ViewHolder?) {
                // When loading is done the progress bar is hidden and the end-of-list text is
                // shown; otherwise the progress bar and the loading text are shown.
                if (isLoadingDone) {
                    holder?.setVisible(R.id.pb_load_progress, false)
                    holder?.setText(R.id.tv_text_load, context.getString(R.string.mivanix_end_of_list))
                } else {
                    holder?.setVisible(R.id.pb_load_progress, true)
                    holder?.setText(R.id.tv_text_load, context.getString(R.string.mivanix_loading_with_dot))
                }
            }
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.create(context, LayoutInflater.from(context).inflate(R.layout.item_hot_hash_tag_celebrity, parent, false))
    }

    override fun getItemCount(): Int {
        return if (datas == null) 0 else datas!!.size
    }

    fun bindItem(holder: ViewHolder, pos: Int) {
        val bean = getItem(pos)

        if (bean != null) {
            // With a null context the row is left unbound.
            if (context != null) {
                val ivUserAvatar = holder.findViewById<ImageView>(R.id.iv_user_avatar)
                AvatarHelper.loadAvatar(context, bean.avatar, ivUserAvatar)
                val vUserSex = holder.findViewById<ImageView>(R.id.iv_user_sex)
                AvatarHelper.showGenderIcon(bean.sex, vUserSex)
                val nickName = holder.findViewById<TextView>(R.id.tv_nick_name)
                nickName.text = bean.nickName
                val follow = holder.findViewById<Button>(`in`.mivanix.video.lite.R.id.btn_follow)
                updateFollowButton(context, bean, follow)
                val celebrityRoot = holder.findViewById<View>(R.id.rl_celebrity_root)
                val marginLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // Example: the card at position 0 gets a 15 dp left margin, the others get none,
                // and every card gets a 5 dp right margin.
                marginLayoutParams.setMargins(if (pos == 0) ScreenUtils.dpToPxInt(15) else 0, 0, ScreenUtils.dpToPxInt(5), 0)
                celebrityRoot?.layoutParams = marginLayoutParams
                // The fixed size is set after the new layout params, so the margins and the size
                // both apply.
                if (avatarWidth > 0 && avatarHeight > 0 && celebrityRoot != null) {
                    ViewUtils.setSize(celebrityRoot, avatarWidth, avatarHeight)
                }
                // The avatar, the nickname and the follow button become the click targets.
                bindClickViews(bean, pos, ivUserAvatar, nickName, follow)
            }
        }
    }

    private fun updateFollowButton(context: Context?, bean: RelationBean?,
                                   button: Button?) {
        if (bean != null && button != null && context != null) {
            val followStatus = bean.followStatus
            // A null followStatus is treated as STRANGER, which leaves the button enabled with the
            // follow text.
            val followable = isFollowable(
                followStatus ?: RelationType.STRANGER.type.toString()
            )
            // Any status other than STRANGER or MY_FANS disables the button and shows the
            // following text.
            button.isEnabled = followable
            button.text = context.getString(
                if (followable) R.string.mivanix_btn_follow else R.string.mivanix_btn_following
            )
        }
    }

    private fun getItem(position: Int): RelationBean? {
        val count = itemCount
        val lastIndex = count - 1
        return if (position < 0 || lastIndex < position) null else if (datas == null) null else datas!![position]
    }

    private fun isFollowable(followStatus: String): Boolean {
        // Statuses are compared as strings of the RelationType type values.
        return (RelationType.STRANGER.type.toString() == followStatus
                || RelationType.MY_FANS.type.toString() == followStatus)
    }

    private fun bindClickViews(bean: RelationBean?, position: Int, vararg views: View?) {
        if (bean != null || position < 0) {
            for (view in views) {
                // The bean goes under custom_full_id and the position under custom_small_id;
                // onClick needs both.
                view?.setTag(R.id.custom_full_id, bean)
                view?.setTag(R.id.custom_small_id, position)
                view?.setOnClickListener(this)
            }
        }
    }

    override fun onClick(view: View?) {
        val bean = view?.getTag(R.id.custom_full_id)
        val position = view?.getTag(R.id.custom_small_id)
        // A click is ignored unless both tags have the expected types.
        if (bean is RelationBean && position is Int) {
            when (view?.id) {
                // The follow event is logged even when no listener is set, with an empty string
                // for a null userId.
                `in`.mivanix.video.lite.R.id.btn_follow -> {
                    if (listener != null) {
                        listener!!.onAction(BY_FOLLOW, bean, position)
                    }
                    //  埋点
                    Analytics.getInstance().logEventWithParams(
                            "u39_hot_users_follow",
                            KeyValue("hot_users", bean.userId ?: "")
                    )
                }
                // The avatar and the nickname both lead to BY_USER.
                R.id.iv_user_avatar, R.id.tv_nick_name -> {
                    if (listener != null) {
                        listener!!.onAction(BY_USER, bean, position)
                    }
                    //  埋点
                    Analytics.getInstance().logEventWithParams(
                            "u39_hot_users_click_to_u27",
                            KeyValue("hot_users", bean.userId ?: "")
                    )
                }
            }
        }
    }

    /**
     * actionType is BY_FOLLOW or BY_USER, and position is the adapter position stored when the row
     * was bound.
     */
    interface OnActionListener {
        fun onAction(actionType: Int, bean: RelationBean?, position: Int)
    }

    companion object {
        const val BY_FOLLOW = 1
        const val BY_USER = 2
    }

}
