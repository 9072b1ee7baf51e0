/*
 * Drives Google sign-in and converts the signed-in Google account into an app Account. login signs
 * the client out and then starts the sign-in Activity. The host Activity must pass the returned
 * Intent to handleResult, which either builds the Account from the id, display name, ID token and
 * photo URL, or maps the failure to a localized message for the listener.
 */
package in.mivanix.shortvideo.user.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.R;

public class GoogleLogin {

    private GoogleLoginListener listener;

    private Activity activity;

    private GoogleSignInClient client;

    public GoogleLogin(Activity activity) {
        this.activity = activity;

        // requestIdToken with the server client id is what makes getIdToken return a token in
        // handleResult. The email is requested but never copied into the Account.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.server_client_id))
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(activity, signInOptions);
    }

    public void setListener(GoogleLoginListener listener) {
        this.listener = listener;
    }

    public interface GoogleLoginListener {

        void onSuccess(Account account);

        void onError(String error);
    }

    public void login() {
        startSignIn();
    }

    private void startSignIn() {
        // The sign-in intent is started only after sign-out completes, so the user chooses an
        // account again rather than reusing the last one.
        client.signOut().addOnCompleteListener(activity, result -> {
            Intent intent = client.getSignInIntent();
            // request code of the sign-in result
            activity.startActivityForResult(intent, 291);
        });

    }

    public void handleResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException whenever sign-in did not succeed, which sends control
            // to the catch block.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // A missing photo is stored as an empty string rather than null.
            String avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();

            Account user = new Account();
            user.setRid(account.getId());
            user.setNick(account.getDisplayName());
            user.setToken(account.getIdToken());
            user.setAvatar(avatar);
            Logger.INSTANCE.logDebug(user);

            listener.onSuccess(user);
        } catch (ApiException e) {
            e.printStackTrace();
            // Only a user cancel gets the cancel message; every other status code gets the generic
            // failure message.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                listener.onError(activity.getString(R.string.mivanix_login_cancel));
            } else {
                listener.onError(activity.getString(R.string.mivanix_login_failed));
            }
        }
    }
}
