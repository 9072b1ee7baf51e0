package in.mivanix.shortvideo.user.ui;

import android.os.Handler;
import android.os.Looper;

import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.network.login.LoginCallback;
import in.mivanix.shortvideo.network.login.LoginSession;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login2.LoginManager;

/**
 * Connects the LoginSession interface to LoginManager for login state and token, and to
 * AccountSession for the user id.
 */
public class ProfileSessionDelegate implements LoginSession {

    private static final String TAG = "d";

    @Override
    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    @Override
    public void login(LoginCallback loginCallback) {
        // status 1 means success; 0, 2 and 4 mean failure; others are ignored
        LoginManager.login(AppInfo.getInstance().getApplication(), status -> {
            switch (status) {
                case 1:
                    loginCallback.onLoginSuccess();
                    break;
                case 0:
                case 2:
                case 4:
                    loginCallback.onLoginFail();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void loginWithCallback(String from, LoginCallback baseCallback) {
        // status 1 means success; 0, 2 and 4 mean failure; others are ignored
        LoginManager.login(AppInfo.getInstance().getApplication(), from, status -> {
            switch (status) {
                case 1:
                    baseCallback.onLoginSuccess();
                    break;
                case 0:
                case 2:
                case 4:
                    baseCallback.onLoginFail();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public String getToken() {
        return LoginManager.getInstance().getToken();
    }

    @Override
    public String getUserId() {
        return AccountSession.getInstance().getUserId();
    }

    /**
     * After logging out, a new login starts right away, and its outcome is ignored.
     * Both run on the main thread (an expired session is noticed on a network thread), where
     * listeners and the login screen need them.
     */
    @Override
    public void logout() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::logout);
            return;
        }
        LoginManager.getInstance().logout();
        ProfileSession.getInstance().login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {

            }

            @Override
            public void onLoginFail() {

            }
        });
    }
}
