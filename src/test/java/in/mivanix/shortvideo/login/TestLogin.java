package in.mivanix.shortvideo.login;

import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.presenter.AccountPresenter;
import in.mivanix.shortvideo.user.ui.LoginFragment;
import in.mivanix.shortvideo.user.ui.view.AccountCallback;

/**
 * Logs in against the backend stand-in through the app's own phone login: AccountPresenter asks for the SMS code
 * (sendSms), logs in with the code the stand-in made (m/login), and the account goes through LoginFragment's success
 * path (AccountSession, LoginManager.loginSuccess with the broadcast, the push-token job), as a user's login does.
 */
public final class TestLogin {

    /** Mobile number of seeded user 1001 (Asha Rao). */
    public static final String ASHA = "9876543210";

    private TestLogin() {
    }

    /** Logs in as the user with this mobile number (a new user when no seeded user has it); returns the stored Account. */
    public static Account asUser(String mobile) {
        final Object[] result = new Object[1];
        final boolean[] sent = new boolean[1];
        AccountPresenter<AccountCallback> presenter = new AccountPresenter<>();
        presenter.attachView(new in.mivanix.shortvideo.user.ui.view.AccountPresenter() {
            @Override public void onVerifyCodeSent() { sent[0] = true; }
            @Override public void onAccountInfoUpdated() { }
            @Override public void showAccount(Account account) {
                new LoginFragment().showAccount(account);
                result[0] = account;
            }
            @Override public void showLoading() { }
            @Override public void dismissLoading() { }
            @Override public void error(Throwable e) { result[0] = e; }
        });
        try {
            presenter.sendVerifyCode(mobile, 0, true);
            TestApp.await(() -> sent[0] || result[0] != null);
            if (result[0] == null) {
                presenter.loginByToken(mobile, TestApp.backend.db().smsCode(mobile), true);
                TestApp.await(() -> result[0] != null);
            }
        } finally {
            presenter.detachView();
        }
        if (result[0] instanceof Throwable) throw new AssertionError("login failed", (Throwable) result[0]);
        return (Account) result[0];
    }
}
