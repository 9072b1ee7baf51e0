/*
 * Singleton front for the session token. Reads return the in-memory copy when one is set and
 * otherwise ask TokenStore, while setToken and clearToken update memory and storage together.
 */
package in.mivanix.shortvideo.user.token;

import in.mivanix.shortvideo.app.AppInfo;

public final class TokenManager {

    private TokenStore store;
    private String token;
    private String legacyToken;

    private TokenManager() {
        this.store = new TokenStore(AppInfo.getInstance().getApplication());
    }

    public static TokenManager getInstance() {
        return TokenManagerHolder.INSTANCE;
    }

    /**
     * 获取Token
     */
    public String getToken() {
        // A token loaded from storage is not cached, so until setToken runs every call decrypts it
        // from storage again.
        return token == null ? store.loadToken() : token;
    }

    /**
     * set token
     */
    public void setToken(String token) {
        this.token = token;
        this.store.saveToken(token);
    }

    /**
     * 清空token
     */
    public void clearToken() {
        this.token = null;
        this.store.removeToken();
    }

    @Deprecated
    public void clearAll() {
        // Besides clearing the legacy field, this removes TokenStore's separate temp key and
        // leaves the main token in place.
        this.legacyToken = null;
        this.store.clearTempToken();
    }

    private static class TokenManagerHolder {

        public static TokenManager INSTANCE = new TokenManager();
    }
}
