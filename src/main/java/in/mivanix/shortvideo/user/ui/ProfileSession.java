/*
 * Gives the app one shared entry point for login state, login requests, the session token and the
 * user id. The lazily created instance forwards almost every call to a ProfileSessionDelegate.
 * That delegate reads LoginManager and AccountSession and maps LoginManager status codes onto a
 * LoginCallback. addLoginCallback is the only method that talks to LoginManager directly.
 */
package in.mivanix.shortvideo.user.ui;

import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.network.login.LoginCallback;
import in.mivanix.shortvideo.network.login.LoginSession;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.login2.LoginStatus;
import in.mivanix.shortvideo.user.login2.LoginStatusListener;

public class  ProfileSession  {

    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static ProfileSession instance;

    private LoginSession api;

    public static ProfileSession getInstance() {
        if (instance == null) {
            instance = new ProfileSession();
        }
        return instance;
    }

    private ProfileSession() {
        api = new ProfileSessionDelegate();
    }

    public boolean isLoggedIn() {
        return api.isLoggedIn();
    }

    public void login(LoginCallback loginCallback) {
        api.login(loginCallback);
    }

    public void loginWithCallback(String from, LoginCallback loginCallback) {
        api.loginWithCallback(from, loginCallback);
    }

    /**
     * Forwards to loginWithCallback, so the from tag reaches LoginManager.login.
     */
    public void login(String from, LoginCallback loginCallback) {
        loginWithCallback(from, loginCallback);
    }

    public String getToken() {
        return api.getToken();
    }

    /**
     * The session token, the same value as getToken.
     */
    public String getSession() {
        return api.getToken();
    }

    public String getUserId() {
        return api.getUserId();
    }

    /**
     * Starts a login like login(LoginCallback), but the callback joins LoginManager's listeners, so
     * it also hears a login already in progress. It is told the first outcome only.
     */
    public void addLoginCallback(LoginCallback loginCallback) {
        LoginManager.getInstance().addListener(new LoginStatusListener() {
            @Override
            public void onStatusChanged(int status) {
                if (status == LoginStatus.LOGIN_STATUS_SUCCESS) {
                    loginCallback.onLoginSuccess();
                } else if (status == LoginStatus.LOGIN_STATUS_INVALID || status == LoginStatus.LOGIN_STATUS_FAIL
                        || status == LoginStatus.LOGIN_STATUS_CANCEL) {
                    loginCallback.onLoginFail();
                } else {
                    // Statuses other than success, invalid, fail and cancel keep the listener
                    // registered, so it waits for a final outcome.
                    return;
                }
                LoginManager.getInstance().removeListener(this);
            }
        });
        // The null listener means the outcome reaches loginCallback only through the LoginManager
        // listener added above.
        LoginManager.login(AppInfo.getInstance().getApplication(), null);
    }

    /**
     * Gives the same value as getUserId, since both come from the delegate's getUserId.
     */
    public String getAccountId() {
        return api.getUserId();
    }
}
