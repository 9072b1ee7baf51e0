/*
 * Runs a Facebook login and turns the result into an app Account. The constructor registers a
 * callback on the shared LoginManager through a private CallbackManager, so the host Activity must
 * forward its activity results to getCallbackManager() for that callback to fire. A successful
 * login starts a Graph "me" request, and the JSON it returns is mapped onto an Account. Gender is
 * normalised and a valid birthday reformatted before the result goes to the listener set with
 * setListener.
 */
package in.mivanix.shortvideo.user.login;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.util.BirthdayUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FacebookLogin {

    private Activity activity;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    /**
     * The constructor replaces this with the four read permissions that login requests.
     */
    private List<String> permissions = Collections.emptyList();
    private FacebookLoginListener listener;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // Cancel and error reach the listener at once, but a success is reported only
                // after the profile request below returns.
                fetchProfile(result.getAccessToken());
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }

            }

            @Override
            public void onError(FacebookException error) {
                Logger.INSTANCE.logDebug("onError " + error.toString() + ", " + error.getMessage());
                if (listener != null) {
                    listener.onError(error);
                }

            }
        });
        permissions = Arrays.asList("email", "user_birthday", "user_gender", "public_profile");
    }


    public void setListener(FacebookLoginListener listener) {
        this.listener = listener;
    }

    public interface FacebookLoginListener {
       void onSuccess(Account account);
       void onCancel();
       void onError(FacebookException error);
    }

    public void login() {
        // Logging out first drops any current Facebook session, so each call starts a new login
        // instead of keeping the earlier token.
        LoginManager.getInstance().logOut();
        if (loginManager != null) {
            loginManager.logInWithReadPermissions(activity, permissions);
        }
    }

    private void fetchProfile(final AccessToken accessToken) {
        // The token string is captured here because the Graph callback receives only the JSON
        // object and the response.
        final String token = accessToken.getToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            Logger.INSTANCE.logDebug("getLoginInfo: " + response);
            if (object != null) {
                String id = object.optString("id");
                String name = object.optString("name");
                String gender = object.optString("gender");
                String birthday = object.optString("birthday");


                String email = object.optString("email");
                // The avatar URL sits at picture.data.url, which exists because the fields
                // parameter below requests picture.type(large).
                JSONObject picObject = object.optJSONObject("picture");
                JSONObject dataObject = picObject.optJSONObject("data");
                String avatar = dataObject.optString("url");

                Logger.INSTANCE.logDebug("email: " + email);

                Logger.INSTANCE.logDebug("object: " + object);
                Logger.INSTANCE.logDebug("business: " + object.optString("token_for_business"));

                Account account = new Account();
                account.setRid(id);
                account.setToken(token);
                account.setNick(name);
                account.setAvatar(avatar);
                account.setBirth(birthday);
                // This raw gender value is overwritten just below by the normalised code.
                account.setSex(gender);



                // Example: "female" becomes "f", "male" becomes "m", and any other value,
                // including an empty one, becomes "".
                if ("female".equals(gender)) {
                    account.setSex("f");
                } else if ("male".equals(gender)) {
                    account.setSex("m");
                } else {
                    account.setSex("");
                }

                // Only a birthday that BirthdayUtil accepts is reformatted; otherwise the raw
                // string set above stays.
                if (BirthdayUtil.isValid(birthday)) {
                    account.setBirth(BirthdayUtil.format(birthday));
                }
                Logger.INSTANCE.logDebug(account);

                listener.onSuccess(account);
            } else if (listener != null) {
                // With no JSON object, the listener gets the Graph response's own exception when
                // there is one, or else a new FacebookException, so onError never receives null on
                // this path.
                FacebookException error = response != null && response.getError() != null
                        ? response.getError().getException()
                        : null;
                listener.onError(error != null ? error : new FacebookException("Profile request returned no data"));
            }
        });

        Bundle parameters = new Bundle();
        // The JSON above contains only the keys listed here, and optString returns "" for any key
        // that is missing.
        parameters.putString("fields", "id,name,gender,birthday,email,picture.type(large),first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
