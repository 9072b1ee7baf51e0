package `in`.mivanix.shortvideo.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import `in`.mivanix.shortvideo.R
import `in`.mivanix.shortvideo.network.type.RelationType

/**
 * Follow button of the relation lists and the user page. It shows the relation it is given:
 * "Follow" for a stranger or a fan, "Following" or "Friends" once followed. Clicks are the
 * owner's to handle.
 */
class RelationButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        textSize = 13f
        setRelation(null)
    }

    /**
     * followStatus is a RelationType value as text; null or an unknown value shows "Follow".
     */
    fun setRelation(followStatus: String?) {
        val followed = followStatus == RelationType.FOLLOW.type.toString() || followStatus == RelationType.FRIENDS.type.toString()
        setText(when (followStatus) {
            RelationType.FOLLOW.type.toString() -> R.string.mivanix_btn_following
            RelationType.FRIENDS.type.toString() -> R.string.mivanix_btn_friends
            else -> R.string.mivanix_btn_follow
        })
        // Followed: grey with white text; can follow: yellow with dark text.
        setBackgroundResource(if (followed) R.drawable.mivanix_user_relation_followed_bg else R.drawable.mivanix_user_relation_follow_bg)
        setTextColor(resources.getColor(if (followed) R.color.mivanix_text_white else R.color.mivanix_black_393430))
    }
}
