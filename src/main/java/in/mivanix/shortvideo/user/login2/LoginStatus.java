/*
 * Source-retained IntDef naming the int status codes passed to LoginStatusListener and in the
 * login broadcast. Lint then flags annotated parameters given other values. Value 3 is not among
 * them.
 */
package in.mivanix.shortvideo.user.login2;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({LoginStatus.LOGIN_STATUS_INVALID, LoginStatus.LOGIN_STATUS_SUCCESS, LoginStatus.LOGIN_STATUS_FAIL,
         LoginStatus.LOGIN_STATUS_CANCEL, LoginStatus.LOGOUT_STATUS_SUCCESS, LoginStatus.LOGOUT_STATUS_FAIL})
public @interface LoginStatus
{
    int LOGIN_STATUS_INVALID = 0;
    int LOGIN_STATUS_SUCCESS = 1;
    int LOGIN_STATUS_FAIL = 2;
    int LOGIN_STATUS_CANCEL = 4;
    int LOGOUT_STATUS_SUCCESS = 5;
    int LOGOUT_STATUS_FAIL = 6;
}
