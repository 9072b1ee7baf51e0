/*
 * Callback for each login or logout status code that LoginManager dispatches.
 */
package in.mivanix.shortvideo.user.login2;

public interface LoginStatusListener
{
    void onStatusChanged(@LoginStatus int loginStatus);
}
