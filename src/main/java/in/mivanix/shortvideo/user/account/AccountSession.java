/*
 * Holds the signed-in Account as a process-wide singleton that persists through AccountPrefs.
 * getAccount falls back to storage when nothing is cached, and each getAccount, setAccount and
 * clear call mirrors the current account into AccountStore.INSTANCE. setAccount also sends a local
 * "profile_changed" broadcast carrying the old and new accounts, while clear sends none.
 */
package in.mivanix.shortvideo.user.account;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.web.AccountStore;

public class AccountSession {

    private Account account;
    private AccountPrefs store;
    private LocalBroadcastManager broadcaster;

    /**
     * AppInfo must already hold the Application when getInstance is first called, because that
     * call is when the holder builds this instance.
     */
    private AccountSession() {
        Application application =  AppInfo.getInstance().getApplication();
        this.store = new AccountPrefs(application);
        this.broadcaster = LocalBroadcastManager.getInstance(application);
    }

    public static AccountSession getInstance() {
        return SessionHolder.INSTANCE;
    }

    public Account getAccount() {
        // A null load is not remembered, so while nothing is stored every call reads storage
        // again.
        if (account == null) {
            account = loadAccount();
        }
        AccountStore.INSTANCE.setAccount(account);
        return account;
    }

    public String getUserId() {
        // getAccount is called twice here, and the numeric tid becomes a string through
        // concatenation.
        return getAccount() == null ? "" : getAccount().getTid() + "";
    }

    public String getNickname() {
        return getAccount() == null ? "" : getAccount().getNick();
    }

    public void clear() {
        account = null;
        AccountStore.INSTANCE.setAccount(null);
        store.clearAccount();
    }

    public Account loadAccount() {
        return store != null ? store.loadAccount() : null;
    }

    public void setAccount(Account profile) {
        Account previous = this.account;
        this.account = profile;
        if (profile == null) {
            store.clearAccount();
        } else {
            store.saveAccount(profile);
        }
        AccountStore.INSTANCE.setAccount(account);
        notifyChanged(previous, profile);
    }

    public void notifyChanged(Account previous, Account current) {
        Intent intent = new Intent("profile_changed");
        intent.putExtra("old_profile", previous);
        // Receivers must read these extras with exactly these key strings, including the space
        // inside the second one.
        intent.putExtra("new _profile", current);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * 单例持有者
     */
    private static class SessionHolder {
        /**
         * The JVM initialises this holder class on its first access, so the instance is created
         * lazily by the first getInstance call.
         */
        public static AccountSession INSTANCE = new AccountSession();
    }
}
