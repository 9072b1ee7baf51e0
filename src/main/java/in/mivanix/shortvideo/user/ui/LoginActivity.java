/*
 * Hosts the login flow in a full-screen container built in code and picks the screen from a type
 * value. Type 0 shows the social and phone choices, and type 1 shows phone binding. When a router
 * next-url is present, the type comes from a string extra; otherwise it comes from an int extra
 * that defaults to 0. Activity results are forwarded to LoginFragment so the provider SDKs receive
 * them. Each resume reports the screen together with the page it was opened from.
 */
package in.mivanix.shortvideo.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import in.mivanix.shortvideo.analytics.Analytics;
import in.mivanix.shortvideo.commonui.activity.RouterActivity;
import in.mivanix.shortvideo.user.R;
import in.mivanix.shortvideo.util.ToastHelper;

public class LoginActivity extends RouterActivity {

    private LoginFragment loginFragment;

    private String fromPage;

    /**
     * -1 means not yet resolved. 0 loads LoginFragment, 1 loads MobileLoginFragment in bind mode,
     * and any other value leaves the container empty.
     */
    private int loginType = -1;
    public static void start(Context context, String fromPage) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromPage", fromPage);
        context.startActivity(intent);
    }

    /**
     * The type travels as an int extra, which the branch without a next-url reads through
     * getIntExtra.
     */
    public static void startWithType(Context context, String fromPage, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromPage", fromPage);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (loginType == -1) {
            if (hasNextUrl()) {
                // With a next-url the type arrives as a string, for example "1" parses to 1. A
                // missing or non-numeric string leaves loginType at -1, so no fragment is loaded.
                String type = getIntent().getStringExtra("type");
                if (type != null) {
                    try {
                        loginType = Integer.parseInt(type);
                        // Requesting type 0 while a token already exists shows a toast and closes,
                        // instead of opening the login screen again.
                        if (ProfileSession.getInstance().isLoggedIn() && loginType == 0) {
                            ToastHelper.INSTANCE.showShortResToast(this.getApplicationContext(),R.string.mivanix_already_login);
                            finish();
                            return;
                        }
                    }catch (Exception e){
                    }
                }
            } else {
                loginType = getIntent().getIntExtra("type", 0);
            }
            fromPage = getIntent().getStringExtra("fromPage");
        }
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setId(R.id.login_view_container);

        setContentView(frameLayout);
        // After recreation the fragment manager restores the fragment itself, so only its
        // reference is looked up to keep forwarding results. Loading it again would add a
        // duplicate.
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (restored instanceof LoginFragment) {
                loginFragment = (LoginFragment) restored;
            }
        } else if (loginType == 0) {
            loginFragment = LoginFragment.newInstance();
            loadRootFragment(R.id.login_view_container, loginFragment);
        } else if (loginType == 1) {
            loadRootFragment(R.id.login_view_container, MobileLoginFragment.newInstance(1));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so the Google and Facebook helpers held by LoginFragment can finish
        // their sign-in.
        if(loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreenFrom(this, "u17", fromPage);
    }

}
