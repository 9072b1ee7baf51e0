/*
 * Contract for a login session that can log in with or without a token, report its state, expose
 * the token and user id, and log out.
 */
package in.mivanix.shortvideo.network.login;

public interface LoginSession {
    void login(LoginCallback callback);

    void loginWithCallback(String token, LoginCallback callback);

    boolean isLoggedIn();

    String getToken();

    String getUserId();

    void logout();
}
