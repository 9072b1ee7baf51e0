/*
 * Runs a two-step phone verification, either to log in (type 0) or to bind a number to the current
 * account (type 1). The next button's tag holds the step. In step 0 the user enters a number and
 * Next requests a code; onVerifyCodeSent moves to step 1, where Next submits the code. Text
 * watchers enable Next only for a 10-digit number that starts with 6 to 9, and then for a 4-digit
 * code. A countdown hides the resend link until it ends. AccountPresenter answers with showAccount
 * for a login or onAccountInfoUpdated for a bind; both report success to LoginManager and close
 * the activity, while error only shows a toast.
 */
package in.mivanix.shortvideo.user.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.mivanix.fcm.PushMessageManager;
import in.mivanix.shortvideo.analytics.Analytics;
import in.mivanix.shortvideo.app.AppInfo;
import in.mivanix.shortvideo.commonui.fragment.BaseCommonFragment;
import in.mivanix.shortvideo.logging.Logger;
import in.mivanix.shortvideo.network.exception.ApiException;
import in.mivanix.shortvideo.network.response.bean.Account;
import in.mivanix.shortvideo.user.R;
import in.mivanix.shortvideo.user.account.AccountSession;
import in.mivanix.shortvideo.user.login2.LoginManager;
import in.mivanix.shortvideo.user.presenter.AccountPresenter;
import in.mivanix.shortvideo.user.util.Countdown;
import in.mivanix.shortvideo.util.KeyboardUtils;
import in.mivanix.shortvideo.util.ToastHelper;

import io.reactivex.disposables.Disposable;

import java.util.regex.Pattern;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MobileLoginFragment extends BaseCommonFragment implements View.OnClickListener, in.mivanix.shortvideo.user.ui.view.AccountPresenter {

    private View rootView;

    private EditText codeInput;
    private EditText phoneInput;
    private Button nextButton;
    private TextView resendText;
    private TextView countdownText;
    private TextView areaCodeText;
    private View codeLayout;
    private View tipsContainer;
    /**
     * Captured when Next is pressed in step 0. Resend, login and bind reuse it, and it is written
     * back into the disabled input once the code has been sent.
     */
    private String phoneNumber;
    /**
     * Application context, used for toasts raised from presenter callbacks.
     */
    private Context context;
    /**
     * Handle of the running countdown. It is disposed when the countdown finishes, on back from
     * step 1, and when the view is destroyed.
     */
    private Disposable countdownDisposable;
    private AccountPresenter<in.mivanix.shortvideo.user.ui.view.AccountPresenter> presenter;
    private int loginType = 0;// 0 代表 手机登录； 1代表绑定手机号
    /**
     * The hint to restore when back returns the screen to step 0.
     */
    private int hintResId;

    /**
     * The type is kept in the arguments bundle, which the framework restores along with the
     * fragment.
     */
    public static MobileLoginFragment newInstance(int type) {
        MobileLoginFragment fragment = new MobileLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mivanix_fragment_mobile_login, container, false);
        presenter = new AccountPresenter<>();
        presenter.attachView(this);
        context = AppInfo.getInstance().getApplication();
        initViews();
        initType();
        return rootView;
    }


    private void initViews() {
        areaCodeText = rootView.findViewById(R.id.tv_mobile_area_code);
        TextView title = rootView.findViewById(R.id.tv_toolbar_center_title);
        title.setText("");

        countdownText = rootView.findViewById(R.id.tv_login_countdown);
        codeInput = rootView.findViewById(R.id.et_verification_code);
        phoneInput = rootView.findViewById(R.id.et_mobile_number);
        nextButton = rootView.findViewById(R.id.btn_login_next);
        resendText = rootView.findViewById(R.id.tv_login_resend);
        codeLayout = rootView.findViewById(R.id.layout_verification_code);
        tipsContainer = rootView.findViewById(R.id.login_pop_tips_container);

        nextButton.setOnClickListener(this);
        areaCodeText.setOnClickListener(this);
        resendText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_trans_toolbar_back_icon).setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(codeWatcher);
        // Focus and keyboard are requested 50 ms later, through the view's message queue, rather
        // than inside onCreateView.
        phoneInput.postDelayed(() -> {
            phoneInput.requestFocus();
            showKeyboard(phoneInput);
        }, 50L);

    }

    private void initType() {
        // Starts at step 0. Every reader casts the tag to int, so it must always hold an Integer.
        nextButton.setTag(0);
        if (getArguments() != null) {
            loginType = getArguments().getInt("type");
        }
        // In bind mode this reads the stored account, so type 1 requires one to exist. If that
        // account already has a number, the prompt asks for a new one.
        if (loginType == 1 && !TextUtils.isEmpty(AccountSession.getInstance().getAccount().getMobile())) {
            hintResId = R.string.mivanix_input_new_number;
            phoneInput.setHint(hintResId);
        } else {
            // Here the layout's own hint stays for now; hintResId is applied only when back resets
            // the screen.
            hintResId = R.string.mivanix_input_mobile_number_hint;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login_next) {
            int currentState = (int) nextButton.getTag();
            if (currentState == 0) {
                // The number is read only in step 0. Later steps use this stored value, because
                // the input is disabled after the code is sent.
                phoneNumber = phoneInput.getText().toString();
                presenter.sendVerifyCode(phoneNumber, loginType, false);
            } else if (currentState == 1) {
                String verifyString = codeInput.getText().toString();
                if (loginType == 1) {
                    Account account = AccountSession.getInstance().getAccount();
                    // Without a stored account the bind request is not sent, and the tap has no
                    // effect.
                    if (account != null) {
                        presenter.bindMobile(account.getTid(), phoneNumber, account.getRefType(), account.getRid(), verifyString, account.getStoken(), false);
                    }
                } else if (loginType == 0) {
                    presenter.loginByToken(phoneNumber, verifyString, false);
                }
            }
        } else if (v.getId() == R.id.tv_login_resend) {
            // Resend targets the stored number. The link becomes visible only after the countdown
            // finishes.
            presenter.sendVerifyCode(phoneNumber, loginType, false);
            Analytics.getInstance().logEvent("Login_Resend_Count");
        } else if (v.getId() == R.id.tv_trans_toolbar_back_icon) {
            handleBack();
        }
    }



    @Override
    public void onDestroyView() {
        hideKeyboard(phoneInput);
        super.onDestroyView();
        presenter.detachView();
        // Stops the countdown so its callbacks no longer reach views that are gone.
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }


    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input only hides the warning and leaves Next as it was. For example,
            // "9876543210" enables Next, "98765" keeps it disabled with no warning, and "5123"
            // disables it and shows the warning.
            if (TextUtils.isEmpty(s.toString())) {
                tipsContainer.setVisibility(View.GONE);
            } else {
                if (isValidPhone(s.toString())) {
                    tipsContainer.setVisibility(View.GONE);

                    // The pattern allows 1 to 10 digits, so a length of 10 is what marks a
                    // complete number.
                    if (s.toString().length() == 10) {
                        nextButton.setEnabled(true);
                        nextButton.setTextColor(getResources().getColor(R.color.mivanix_text_white));
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setTextColor(getResources().getColor(R.color.transparent_30_white_color));
                    }
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(getResources().getColor(R.color.transparent_30_white_color));
                    tipsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Exactly 4 characters enable Next. For example, "123" and "12345" keep it disabled.
            if (s == null || s.toString().length() != 4) {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.transparent_30_white_color));
            } else {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.mivanix_text_white));
            }
        }
    };

    public boolean isValidPhone(String phoneStr) {
        // A leading 6 to 9 followed by at most nine digits, so partial numbers pass while typing.
        // For example, "7" and "7123456789" match, while "5123" and any 11-digit string do not.
        Pattern p = Pattern.compile("^[6789][0-9]{0,9}$");
        return p.matcher(phoneStr).matches();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onVerifyCodeSent() {
        ToastHelper.INSTANCE.showShortResToast(context, R.string.mivanix_send_success);
        startCountdown();

        // 如果是第二條 就不改變 ui
        if ((int) nextButton.getTag() == 1) {
            return;
        }

        nextButton.setTag(1);
        codeLayout.setVisibility(View.VISIBLE);
        phoneInput.setText("");
        phoneInput.setText(phoneNumber);
        // Locks the number the code was sent to.
        phoneInput.setEnabled(false);
        codeInput.postDelayed(() -> {
            codeInput.requestFocus();
            showKeyboard(codeInput);
        }, 50L);

        // Setting the phone text above fires phoneWatcher, which enables Next for the 10-digit
        // number. It is disabled again here until a 4-digit code is typed.
        nextButton.setEnabled(false);

        nextButton.setTextColor(getResources().getColor(R.color.transparent_30_white_color));

        Analytics.getInstance().trackScreenFrom(getActivity(), "u45", "u40");
    }

    public void handleBack() {
        // In step 0, back leaves the screen: bind mode closes the activity, and login mode pops
        // back to LoginFragment. In step 1 it resets the screen to number entry.
        int currentState = (int) nextButton.getTag();
        if (currentState == 0) {
            hideKeyboard(phoneInput);

            if (loginType == 1) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else if (loginType == 0) {
                pop();
            }
        } else {
            nextButton.setTag(0);
            codeLayout.setVisibility(View.INVISIBLE);
            // Clearing both inputs also fires their watchers, which leave Next disabled.
            phoneInput.setText("");
            codeInput.setText("");
            phoneInput.setHint(hintResId);
            phoneInput.setEnabled(true);

            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.transparent_30_white_color));
            areaCodeText.setVisibility(View.VISIBLE);
            // Stops the countdown so its ticks no longer update the abandoned code step.
            if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                countdownDisposable.dispose();
            }
        }
    }

    public void startCountdown() {
        countdownDisposable = Countdown.start(new Countdown.CountdownListener() {
            @Override
            public void onStart() {
                // Countdown callbacks can arrive after the fragment has left, so each one checks
                // for a live activity and an attached fragment before touching views.
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    if (resendText != null) {
                        resendText.setVisibility(View.GONE);
                    }
                    if (countdownText != null) {
                        countdownText.setVisibility(View.VISIBLE);
                        // Shows 30 as the starting value. The actual length and tick rate come
                        // from Countdown.
                        countdownText.setText(getString(R.string.mivanix_second, 30));
                    }
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                    if (countdownText != null) {
                        countdownText.setVisibility(View.GONE);
                    }
                    if (resendText != null) {
                        resendText.setVisibility(View.VISIBLE);
                    }
                    // The countdown disposes its own handle once it has finished.
                    if (countdownDisposable != null) {
                        countdownDisposable.dispose();
                    }
                }

            }

            @Override
            public void onTick(long secondsLeft) {
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && countdownText != null) {
                    countdownText.setText(getString(R.string.mivanix_second, secondsLeft));
                }
            }
        });
    }


    @Override
    public void showAccount(@NotNull in.mivanix.shortvideo.network.response.bean.Account account) {
        // The account is stored before loginSuccess, as in LoginFragment. The token stored there
        // is what lets LoginFragment's onDestroyView skip the cancel when the activity finishes.
        AccountSession.getInstance().setAccount(account);
        LoginManager.getInstance().loginSuccess(account.getStoken());
        hideKeyboard(codeInput);
        PushMessageManager.INSTANCE.scheduleTokenUpdate();
        ToastHelper.INSTANCE.showShortResToast(context, R.string.mivanix_login_success);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void error(@NotNull Throwable throwable) {
        // A server ApiException shows its own message, and any other failure shows the generic
        // network error. No status is sent to LoginManager, so the user can retry the same step.
        super.error(throwable);
        throwable.printStackTrace();
        Logger.INSTANCE.log("error: " + throwable.getMessage());
        if (throwable instanceof ApiException) {
            ToastHelper.INSTANCE.showShortToast(context, throwable.getMessage());
        } else {
            ToastHelper.INSTANCE.showShortResToast(context, R.string.statemanager_network_error);
        }
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator();
    }

    @Override
    public void onAccountInfoUpdated() {
        // Requires a stored account. On a successful bind, the number is written into that account
        // and it is saved again; the status is then dispatched as LOGIN_STATUS_SUCCESS with the
        // unchanged token.
        Account account = AccountSession.getInstance().getAccount();
        account.setMobile(phoneNumber);
        AccountSession.getInstance().setAccount(account);
        LoginManager.getInstance().loginSuccess(account.getStoken());
        ToastHelper.INSTANCE.showShortResToast(context, R.string.mivanix_bind_success);
        hideKeyboard(codeInput);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The back press is always consumed, and handleBack decides between stepping back and
        // leaving.
        this.handleBack();
        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen along with the login screen's screen name as its source.
        Analytics.getInstance().trackScreenFrom(getActivity(), "u40", "u17");
    }

    /**
     * Skipped when the fragment is detached or has no activity.
     */
    private void showKeyboard(EditText editText) {
        if (getActivity() != null && isAdded()) {
            KeyboardUtils.showKeyboard(editText, getActivity());
        }
    }

    private void hideKeyboard(View v) {
        if (getActivity() != null && isAdded()) {
            KeyboardUtils.hideKeyboard(v, getActivity());
        }
    }
}
