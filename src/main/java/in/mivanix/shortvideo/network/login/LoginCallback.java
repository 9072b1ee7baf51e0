/*
 * Reports only whether a login attempt succeeded or failed, with no further detail.
 */
package in.mivanix.shortvideo.network.login;

public interface LoginCallback {
    void onLoginSuccess();
    void onLoginFail();
}
