/*
 * Offers Facebook, Google and phone sign-in and reports how each attempt ends to LoginManager. A
 * provider returns an Account, which AccountPresenter exchanges with the server. The presenter
 * then answers with showAccount, which stores the account and token, or with error. The loggingIn
 * flag marks an attempt that has no reported outcome yet: success and failure clear it, and
 * destroying the view while it is still set with no token reports a cancel. Provider results
 * arrive through onActivityResult, which LoginActivity forwards.
 */
package in.mivanix.shortvideo.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookException;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.commonui.fragment.BaseCommonFragment;
import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.R;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login.FacebookLogin;
import in.mivanix.shortvideo.user.login.GoogleLogin;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.presenter.AccountPresenter;
import in.mivanix.shortvideo.user.ui.view.AccountCallback;
import in.mivanix.shortvideo.util.ToastHelper;
import in.mivanix.shortvideo.web.WebActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LoginFragment extends BaseCommonFragment implements View.OnClickListener, AccountCallback {
    private View rootView;
    private GoogleLogin googleHelper;
    private FacebookLogin facebookHelper;
    private AccountPresenter<AccountCallback> presenter;
    /**
     * True while no success or failure has been reported for the current view. onDestroyView reads
     * it to decide whether to send a cancel.
     */
    boolean loggingIn;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mivanix_fragment_login, container, false);
        presenter = new AccountPresenter<>();
        presenter.attachView(this);

        bindClicks();

        return rootView;
    }

    private void bindClicks() {
        rootView.findViewById(R.id.tv_login_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_fb).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_google).setOnClickListener(this);
        rootView.findViewById(R.id.tv_login_mobile).setOnClickListener(this);
        rootView.findViewById(R.id.layout_login_protocol).setOnClickListener(this);

        // Each new view starts as an open attempt, so leaving it by any route, including the
        // cancel button, ends in a reported cancel unless another outcome came first.
        loggingIn = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
        rootView = null;

        // Skipped after a success or an error, so LoginManager does not receive a second status
        // for the same attempt.
        // A phone login finished in MobileLoginFragment leaves loggingIn set but is a success too.
        if (loggingIn && !LoginManager.getInstance().isLoggedIn()) {
            LoginManager.getInstance().loginCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        googleHelper = null;
        facebookHelper = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_cancel) {
            // Finishing destroys this view, and onDestroyView then reports the cancel.
            _mActivity.finish();
        } else if (v.getId() == R.id.tv_login_fb) {
            startFacebookLogin();
        } else if (v.getId() == R.id.tv_login_google) {
            startGoogleLogin();
        } else if (v.getId() == R.id.tv_login_mobile) {
            start(MobileLoginFragment.newInstance(0));
        } else if (v.getId() == R.id.layout_login_protocol) {
            WebActivity.Launcher.startWithTitle(_mActivity, "https://terms.example/webapp/pages/tc/tc.html?from=lite", getString(R.string.termsandprivacy));
        }
    }

    private void startGoogleLogin() {
        // The helper is created once and then reused, so its listener is registered only a single
        // time across repeated taps.
        if (googleHelper == null && _mActivity != null) {
            googleHelper = new GoogleLogin(_mActivity);
            googleHelper.setListener(new GoogleLogin.GoogleLoginListener() {
                @Override
                public void onSuccess(Account account) {
                    loginWithGoogle(account);
                }

                @Override
                public void onError(String errorMsg) {
                    // Cleared before loginFail, so destroying the view later does not also send a
                    // cancel.
                    loggingIn = false;
                    LoginManager.getInstance().loginFail();
                    if (_mActivity != null) {
                        ToastHelper.INSTANCE.showShortToast(_mActivity, errorMsg);
                    }
                }
            });
        }
        googleHelper.login();
    }

    private void startFacebookLogin() {
        if (facebookHelper == null && _mActivity != null) {
            facebookHelper = new FacebookLogin(_mActivity);
            facebookHelper.setListener(new FacebookLogin.FacebookLoginListener() {
                @Override
                public void onSuccess(Account account) {
                    loginWithFacebook(account);
                }

                @Override
                public void onError(FacebookException e) {
                    loggingIn = false;
                    LoginManager.getInstance().loginFail();
                    if (_mActivity != null) {
                        ToastHelper.INSTANCE.showShortToast(_mActivity, e.toString());
                    }
                }

                // A Facebook cancel leaves loggingIn set and reports nothing now. The cancel is
                // sent when the view is destroyed without a token.
                @Override
                public void onCancel() {

                }
            });
        }
        facebookHelper.login();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the Google sign-in flow
        if (requestCode == 291) {
            if (googleHelper != null) {
                googleHelper.handleResult(data);
            }
        } else {
            // Every request code other than the Google one goes to the Facebook SDK's callback
            // manager.
            if (facebookHelper != null) {
                facebookHelper.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator();
    }

    private void loginWithGoogle(Account account) {
        // Exchanges the provider account for a server session. The answer arrives in showAccount
        // or error.
        presenter.login(AccountPresenter.Companion.getLoginTypeGoogle(), account, false);
    }

    private void loginWithFacebook(Account account) {
        presenter.login(AccountPresenter.Companion.getLoginTypeFacebook(), account, false);
    }

    @Override
    public void showAccount(@NonNull Account account) {
        // The account is stored before loginSuccess, so listeners notified during the dispatch can
        // already read it through getAccount.
        loggingIn = false;
        AccountSession.getInstance().setAccount(account);
        LoginManager.getInstance().loginSuccess(account.getStoken());
        // Scheduled after loginSuccess, when the new token is already stored.
        PushMessageManager.INSTANCE.scheduleTokenUpdate();
        if (_mActivity != null) {
            ToastHelper.INSTANCE.showShortResToast(_mActivity, R.string.mivanix_login_success);
            _mActivity.finish();
        }
    }


    @Override
    public void error(@NotNull Throwable throwable) {
        super.error(throwable);
        throwable.printStackTrace();
        Logger.INSTANCE.log(throwable.getMessage());
        // Cleared before loginFail, so onDestroyView does not add a cancel for the same attempt.
        loggingIn = false;
        LoginManager.getInstance().loginFail();
        if (_mActivity != null) {
            ToastHelper.INSTANCE.showShortToast(_mActivity, throwable.getMessage());
        }
    }
}
