/*
 * Coordinates one login attempt at a time and tells interested code how it ended. A static login
 * call opens the login screen and keeps that caller's listener, unless an attempt is already
 * running. The login screens then report the outcome through loginSuccess, loginFail or
 * loginCancel, and logout clears the token, the account and the push state. Every outcome passes
 * through dispatchStatus, which ends the attempt and notifies the caller's listener, then each
 * registered listener, then a local broadcast. Whether a user is logged in is read from the token
 * that TokenManager holds.
 */
package in.mivanix.shortvideo.user.login2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.token.TokenManager;
import in.mivanix.shortvideo.user.ui.LoginActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginManager {

    public static class Holder {
        public static LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return Holder.INSTANCE;
    }

    private LoginManager() {
    }

    private Context context = AppInfo.getInstance().getApplication();

    /**
     * Listener of the latest accepted login call. It is replaced only by the next accepted call
     * and is not cleared after a dispatch, so it also receives later statuses such as logout.
     */
    private static LoginStatusListener listener;
    private ArrayList<LoginStatusListener> listeners = new ArrayList<>();
    /**
     * Set by login and cleared by dispatchStatus. While it is set, a further login call returns at
     * once, without opening a second screen or replacing the listener.
     */
    private static AtomicBoolean loggingIn = new AtomicBoolean();

    /**
     * 启动登录页
     */
    public static synchronized void login(Context context, LoginStatusListener listener) {
        if (loggingIn.get()) {
            return;
        }
        loggingIn.set(true);
        LoginManager.listener = listener;

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as the other login, but passes fromPage through LoginActivity.start, which reports it
     * with the screen for analytics.
     */
    public static synchronized void login(Context context, String fromPage, LoginStatusListener listener) {
        if (loggingIn.get()) return;

        loggingIn.set(true);
        LoginManager.listener = listener;

        LoginActivity.start(context, fromPage);
    }


    /**
     * 登录成功
     */
    public void loginSuccess(String token) {
        // The token is stored before dispatching, so listeners that call isLoggedIn or getToken
        // already see the new session.
        TokenManager.getInstance().setToken(token);
        dispatchStatus(LoginStatus.LOGIN_STATUS_SUCCESS);
    }

    /**
     * 登录失败
     */
    public void loginFail() {
        dispatchStatus(LoginStatus.LOGIN_STATUS_FAIL);
    }

    /**
     * 登录取消
     */
    public void loginCancel() {
        dispatchStatus(LoginStatus.LOGIN_STATUS_CANCEL);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Token and account are cleared before the dispatch, so listeners receiving
        // LOGOUT_STATUS_SUCCESS already get false from isLoggedIn.
        TokenManager.getInstance().clearAll();
        TokenManager.getInstance().clearToken();

        AccountSession.getInstance().clear();
        dispatchStatus(LoginStatus.LOGOUT_STATUS_SUCCESS);
        PushMessageManager.INSTANCE.clearPushState();
    }


    public void addListener(LoginStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoginStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoggedIn() {
        // A null or empty token counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    @Nullable
    public Account getAccount() {
        return AccountSession.getInstance().getAccount();
    }

    public String getToken() {
        return TokenManager.getInstance().getToken();
    }

    public void broadcastStatus(@LoginStatus int loginStatus) {
        // Receivers must register for this exact action and read the int extra "login_status".
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("mivanix.android.user.login");
        intent.putExtra("login_status", loginStatus);
        localBroadcastManager.sendBroadcast(intent);
    }

    public void dispatchStatus(@LoginStatus int loginStatus) {
        // The guard is cleared first, so a listener can start a new login from inside its
        // callback.
        loggingIn.set(false);

        if (listener != null) {
            listener.onStatusChanged(loginStatus);
        }

        notifyListeners(loginStatus);
        broadcastStatus(loginStatus);
    }

    private void notifyListeners(@LoginStatus int loginStatus) {
        // A copy, so a listener can remove itself while being notified.
        for (LoginStatusListener listener : new ArrayList<>(listeners)) {
            if (listener == null) {
                continue;
            }
            listener.onStatusChanged(loginStatus);
        }
    }

}
