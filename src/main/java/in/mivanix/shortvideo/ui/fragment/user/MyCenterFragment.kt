/*
 * Handles profile-load failures on the user's own center screen, using the profile state and views
 * it inherits from UserCenterFragment. With no network it rebuilds the profile from the stored
 * account; other failures switch the profile layout to an empty or exception view.
 */
package `in`.mivanix.shortvideo.ui.fragment.user

import `in`.mivanix.shortvideo.commonui.statemanager.c.ExceptionState
import `in`.mivanix.shortvideo.network.exception.ApiException
import `in`.mivanix.shortvideo.network.exception.ApiExceptionType
import `in`.mivanix.shortvideo.network.response.bean.ProfileBean
import `in`.mivanix.shortvideo.network.type.RelationType
import `in`.mivanix.shortvideo.ui.fragment.UserCenterFragment
import `in`.mivanix.shortvideo.user.account.AccountSession
import kotlinx.android.synthetic.main.fragment_user_center.*

class MyCenterFragment : UserCenterFragment() {

    // Only ApiException carries a code to branch on, so any other throwable goes straight to the
    // exception view.
    override fun error(e: Throwable) {
        if (e is ApiException) {
            when (e.code) {
                ApiExceptionType.NETWORK_UNAVAILABLE.code -> fillProfileFromAccount()
                ApiExceptionType.DATA_IS_NULL.code -> showEmptyState()
                else -> {
                    state_layout_profile.switchToTag(ExceptionState())
                    state_layout_profile.switchState("ExceptionState")
                }
            }
        } else {
            state_layout_profile.switchToTag(ExceptionState())
            state_layout_profile.switchState("ExceptionState")
        }
    }

    private fun fillProfileFromAccount() {
        // The profile is built only when none is loaded, so data already shown is kept and the
        // views are not redrawn.
        if (profileBean == null) {
            val userInfo = AccountSession.getInstance().account

            profileBean = ProfileBean()
            profileBean?.otherId = userInfo.tid
            profileBean?.nick = userInfo.nick
            profileBean?.avatar = userInfo.avatar
            profileBean?.sex = userInfo.sex
            profileBean?.personalDesc = userInfo.personalDesc
            // The relation is marked SELF because this profile is the account holder's own.
            profileBean?.followStatus = RelationType.SELF.type.toString()
            initProfileViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
