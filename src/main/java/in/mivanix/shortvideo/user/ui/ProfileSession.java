package in.mivanix.shortvideo.user.ui;

import in.mivanix.shortvideo.network.login.LoginCallback;
import in.mivanix.shortvideo.network.login.LoginSession;

/**
 * Lazily created singleton that forwards every call to a ProfileSessionDelegate.
 */
public class  ProfileSession  {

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

    public String getToken() {
        return api.getToken();
    }

    /**
     * The account id comes from the delegate's getUserId.
     */
    public String getAccountId() {
        return api.getUserId();
    }
}
