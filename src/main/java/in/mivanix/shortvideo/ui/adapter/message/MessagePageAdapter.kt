/*
 * Supplies the five notification-centre tabs to a view pager. getItem builds each tab's fragment
 * on its first request and keeps it in a field, getPageTitle looks up the matching title, and
 * setAllLoadingMore reaches every fragment built so far. The video-open listener goes only to the
 * at-me, comment and like fragments, and only when they are created. So setVideoOpenListener must
 * be called before the pager first asks for those pages.
 */
package `in`.mivanix.shortvideo.ui.adapter.message

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.app.AppInfo
import `in`.mivanix.shortvideo.ui.fragment.message.MessageAtMeFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageBaseFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageCommentFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageFansFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageLikeFragment
import `in`.mivanix.shortvideo.ui.fragment.message.MessageOfficialFragment

class MessagePageAdapter(fm: FragmentManager?): FragmentStatePagerAdapter(fm){
    private var fansFragment: MessageBaseFragment? = null // 粉丝
    private var likeFragment: MessageBaseFragment? = null // 喜欢
    private var atMeFragment: MessageBaseFragment? = null // @我的
    private var commentFragment: MessageBaseFragment? = null // 评论
    private var officialFragment: MessageOfficialFragment? = null // 官方

    /**
     * Only stores the listener for later creations; fragments already built keep whatever listener
     * they received.
     */
    fun setVideoOpenListener(videoOpenListener: MessageFragment.VideoOpenListener?){
        this.videoOpenListener = videoOpenListener
    }
    private var videoOpenListener: MessageFragment.VideoOpenListener? = null

    /** 通知中心的tab数目 */
    override fun getCount(): Int = 5
    companion object
    /**
     * Indexed by page position, in the same order as getItem: official, fans, at me, comment,
     * like.
     */
    private val titleResList: ArrayList<Int> = arrayListOf(
            R.string.mivanix_notification_tab_official_title,
            R.string.mivanix_notification_tab_fans_title,
            R.string.mivanix_notification_tab_at_me_title,
            R.string.mivanix_notification_tab_comment_title,
            R.string.mivanix_notification_tab_like_title)

    /**
     * Each fragment is created once and returned again on later calls for the same position.
     * Positions outside 0 to 4 give null, which the trailing non-null assertion turns into a
     * NullPointerException.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> {
            if (officialFragment == null) {
                officialFragment = MessageOfficialFragment()
            }
            officialFragment
        }
        1 -> {
            if (fansFragment == null) {
                fansFragment = MessageFansFragment()
            }
            fansFragment
        }
        2 -> {
            if (atMeFragment == null) {
                atMeFragment = MessageAtMeFragment()
                (atMeFragment as? MessageAtMeFragment)?.callback = videoOpenListener
            }
            atMeFragment
        }
        3 -> {
            if (commentFragment == null) {
                commentFragment = MessageCommentFragment()
                (commentFragment as? MessageCommentFragment)?.callback = videoOpenListener
            }
            commentFragment
        }
        4 -> {
            if (likeFragment == null) {
                likeFragment = MessageLikeFragment()
                (likeFragment as? MessageLikeFragment)?.videoOpenListener = videoOpenListener
            }
            likeFragment
        }
        else -> null
    }!!


    /**
     * Reads the string through the application's resources; a position outside 0 to 4 makes
     * titleResList throw an index error.
     */
    override fun getPageTitle(position: Int): CharSequence? = AppInfo.getInstance().application.resources.getString(titleResList[position])

    /**
     * Asks the pager to look at its pages again.
     */
    fun refresh() = notifyDataSetChanged()

    /**
     * Tabs never requested are still null and are skipped by the safe calls.
     */
    fun setAllLoadingMore() {
        officialFragment?.setLoadingMore(true)
        fansFragment?.setLoadingMore(true)
        likeFragment?.setLoadingMore(true)
        atMeFragment?.setLoadingMore(true)
        commentFragment?.setLoadingMore(true)
    }

}
