/*
 * Exercises the app's web screen and its links under Robolectric. Each test builds an Intent
 * through the app's router or navigator, starts the activity it names, and checks the result
 * through Robolectric shadows. The helpers open a WebActivity on a page served by TestApp.backend
 * and read the URL the WebView last loaded. Answers from the TGUBridge script interface also come
 * back that way, as javascript: URLs. Most checks are preceded by a TestApp.await call whose
 * condition is already true, placed between an action and the check of its effect.
 */
package in.mivanix.shortvideo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import in.mivanix.shortvideo.R;
import in.mivanix.shortvideo.TestApp;
import in.mivanix.shortvideo.commonui.helper.UrlRouter;
import in.mivanix.shortvideo.login.TestLogin;
import in.mivanix.shortvideo.web.jsbridge.TGUBridge;

/** A web page opened from a message's http link, and the page's calls into the app (TGUBridge). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Path of the test page under the backend's base URL; open() and two of the tests join the
     * base URL and this path.
     */
    static final String PAGE = "pages/guidelines.html";

    /**
     * Opens base URL + PAGE, which is the URL the first test expects lastUrl to report back.
     */
    static WebActivity open() {
        return open(TestApp.backend.baseUrl() + PAGE);
    }

    /**
     * The Intent comes from UrlRouter, as a followed link would, rather than naming WebActivity;
     * setup() takes the activity through create, start and resume before it is returned.
     */
    static WebActivity open(String url) {
        Intent intent = UrlRouter.INSTANCE.buildIntent(RuntimeEnvironment.getApplication(), url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * Casts to WebView to reach its Robolectric shadow, which records loaded URLs, goBack calls
     * and the registered JavaScript interfaces.
     */
    static ShadowWebView web(WebActivity a) {
        return Shadows.shadowOf((WebView) a.getWebView());
    }

    /**
     * Bridge answers are loaded as javascript: URLs, so reading the last loaded URL after the
     * await is how the tests see them.
     */
    static String lastUrl(WebActivity a) {
        TestApp.await(() -> true);
        return web(a).getLastLoadedUrl();
    }

    @Test
    public void aPageLoadsShowsItsTitleAndBackWalksHistoryThenCloses() {
        WebActivity a = open();
        assertEquals(TestApp.backend.baseUrl() + PAGE, lastUrl(a));
        // The title is handed to the activity's WebChromeClient directly; the check shows the
        // activity copies it into the toolbar's center title.
        web(a).getWebChromeClient().onReceivedTitle(a.getWebView(), "guidelines.html");
        assertEquals("guidelines.html", ((TextView) a.findViewById(R.id.tv_toolbar_center_title)).getText().toString());
        // While the WebView can go back, the back key walks its history, giving exactly one
        // goBack; once it cannot, the toolbar back icon finishes the activity.
        web(a).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        a.findViewById(R.id.tv_trans_toolbar_back_icon).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void thePageCallsTheBridge() {
        // Logged in first so getUserInfo has a user to report; the answer below is expected to
        // carry tid 1001.
        TestLogin.asUser(TestLogin.ASHA);
        WebActivity a = open(WebUrls.INSTANCE.buildAboutUrl());
        // Fetched by the name it was registered under; each method is then called as the page's
        // script would call it, with a JSON string argument.
        TGUBridge js = (TGUBridge) web(a).getJavascriptInterface("TGUBridge");
        js.showToast("{\"message\":\"Saved\",\"duration\":1}");
        TestApp.await(() -> true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The answer arrives as a call to the named callback: the loaded URL must start with
        // javascript:onUser({ and contain success 1.
        js.getUserInfo("{\"callback\":\"onUser\"}");
        String user = lastUrl(a);
        assertTrue(user, user.startsWith("javascript:onUser({") && user.contains("\"success\":1") && user.contains("\"tid\":1001"));
        js.getAppInfo("{\"callback\":\"onApp\"}");
        assertTrue(lastUrl(a).contains("\"deviceId\":\"a1b2c3d4e5f60718\""));
        // function and paramjson become javascript:refresh('{}'), with the parameter string quoted
        // as given.
        js.callMethod("{\"function\":\"refresh\",\"paramjson\":\"{}\"}");
        assertEquals("javascript:refresh('{}')", lastUrl(a));
        // Clicking the alert's positive button runs its confirmAction, so the page then loads
        // javascript:onOk().
        js.showAlert("{\"title\":\"Leave?\",\"message\":\"Unsaved\",\"confirm\":\"OK\",\"confirmAction\":\"onOk\",\"cancel\":\"No\"}");
        TestApp.await(() -> true);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:onOk()", lastUrl(a));
        js.close();
        TestApp.await(() -> true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each pair is a togetuapp link and the class, relative to the in.mivanix.shortvideo
        // package, of the activity it must start.
        String[][] links = {
                {"togetuapp://user/account?followId=1002", "ui.activity.UserCenterActivity"},
                {"togetuapp://video/set?video_set_type=type_hash_tag&hash_tag_id=1", "ui.activity.VideoSetActivity"},
                {"togetuapp://user/relation?followId=1001&relation_type=1", "ui.activity.RelationActivity"},
                {"togetuapp://my/settings", "ui.activity.SettingActivity"},
                {"togetuapp://web/webpage?type=1", "web.WebActivity"},
                {"togetuapp://recommend/hot_hashtag", "ui.activity.HotHashTagActivity"},
                {"togetuapp://user/draft", "ui.activity.MyStuffsActivity"}};
        for (String[] link : links) {
            UrlRouter.INSTANCE.openUrl(app, link[0]);
            // getNextStartedActivity takes the intent off the application's queue, so each
            // iteration sees only the intent started by its own link.
            assertEquals(link[0], "in.mivanix.shortvideo." + link[1], Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // the outer screen opens the inner link of its nextUrl
        Intent outer = UrlRouter.INSTANCE.buildIntent(app, "togetuapp://user/message?nextUrl={/user/account?followId=1002}");
        // Setting up MessageActivity is enough: it starts the link inside the braces of nextUrl
        // itself, passing followId 1002 as a string extra.
        Robolectric.buildActivity(in.mivanix.shortvideo.ui.activity.MessageActivity.class, outer).setup();
        Intent inner = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("in.mivanix.shortvideo.ui.activity.UserCenterActivity", inner.getComponent().getClassName());
        assertEquals("1002", inner.getStringExtra("followId"));
        // a web page handed over in Base64
        String page = TestApp.backend.baseUrl() + PAGE;
        // The page URL is Base64-encoded without line breaks, then URL-encoded because Base64
        // output can hold +, / and =; the started intent must carry the decoded URL.
        in.mivanix.shortvideo.scheme.AppNavigator.INSTANCE.handleUrl(app, "togetuapp://x/jumpH5Page?openurl="
                + java.net.URLEncoder.encode(android.util.Base64.encodeToString(page.getBytes("UTF-8"), android.util.Base64.NO_WRAP), "UTF-8"), null);
        Intent h5 = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(page, h5.getStringExtra("url"));
        // The intent is resolved through the package manager rather than read from getComponent,
        // so the check passes whether it names WebActivity outright or only resolves to it.
        assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(h5, 0).activityInfo.name);
    }
    @Test
    public void thePageCallsTheBridgeLoggedOut_networkChangesPlayStoreAndBack() {
        // No login in this test, so getUserInfo answers with success 0.
        WebActivity a = open();
        TGUBridge js = (TGUBridge) web(a).getJavascriptInterface("TGUBridge");
        js.getUserInfo("{\"callback\":\"onUser\"}");
        assertTrue(lastUrl(a), lastUrl(a).startsWith("javascript:onUser({") && lastUrl(a).contains("\"success\":0"));
        // changeNnetwork stores the callback name; the connectivity broadcast sent afterwards must
        // make the page load javascript:onNet('.
        js.changeNnetwork("{\"callback\":\"onNet\"}");
        TestApp.await(() -> true);
        a.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertTrue(lastUrl(a), lastUrl(a).startsWith("javascript:onNet('"));
        js.toGoolePlay();
        TestApp.await(() -> true);
        assertEquals("market://details?id=in.mivanix.shortvideo", Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        web(a).setCanGoBack(true);
        // goBack follows the same rule as the back key: one history step while the WebView can go
        // back, and finishing the activity once it cannot.
        js.goBack();
        TestApp.await(() -> true);
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        js.goBack();
        TestApp.await(() -> true);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theShootButtonsUpgradePromptOpensTheUpgradePage() {
        // A hashtag video set with id 301; its shoot button must show a prompt whose positive
        // button opens the upgrade page in WebActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), in.mivanix.shortvideo.ui.activity.VideoSetActivity.class)
                .putExtra("video_set_type", "type_hash_tag").putExtra("hash_tag_id", "301");
        android.app.Activity set = Robolectric.buildActivity(in.mivanix.shortvideo.ui.activity.VideoSetActivity.class, intent).setup().get();
        set.findViewById(R.id.btn_shoot).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> true);
        Intent page = Shadows.shadowOf(set).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://go.onelink.me/app/upgradeINlite", page.getStringExtra("url"));
    }

    @Test
    public void serverSettingIsUsedFromTheNextStart() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Activity debug = Robolectric.buildActivity(in.mivanix.shortvideo.ui.activity.DebugActivity.class).setup().get();
        android.widget.EditText address = debug.findViewById(R.id.ip_edit);
        ((android.widget.CheckBox) debug.findViewById(R.id.check_box1)).setChecked(true);
        ((android.widget.CheckBox) debug.findViewById(R.id.check_box3)).setChecked(true);
        // After boxes 1 and 3 are ticked, the address field shows the pre-release URL and box 1
        // reads as unticked again.
        assertEquals(in.mivanix.shortvideo.network.ApiUrls.INSTANCE.getPreUrl(), address.getText().toString());
        assertTrue(!((android.widget.CheckBox) debug.findViewById(R.id.check_box1)).isChecked());
        // Only the host differs from the base URL. After save the running client still reports the
        // old endpoint, and only after the application's onCreate does Retrofit's base URL equal
        // the typed text.
        String typed = TestApp.backend.baseUrl().replace("127.0.0.1", "localhost");
        address.setText(typed);
        debug.findViewById(R.id.save).performClick();
        TestApp.await(() -> true);
        assertEquals(TestApp.backend.baseUrl(), in.mivanix.shortvideo.network.MivanixHttpClient.Companion.getInstance().getApiEndPoint());
        app.onCreate(); // the next start
        assertEquals(typed, in.mivanix.shortvideo.network.MivanixHttpClient.Companion.getInstance().getRetrofit().baseUrl().toString());
    }

    @Test
    public void routerTesterOpensAnEditedLinkOrSaysIntentIsNull() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), in.mivanix.shortvideo.ui.activity.DebugActivity.class).putExtra("page", "router");
        android.app.Activity debug = Robolectric.buildActivity(in.mivanix.shortvideo.ui.activity.DebugActivity.class, intent).setup().get();
        // RecyclerView creates its rows during layout, so the list is measured and laid out at
        // 1080 by 1920 pixels before the holder at position 0 is looked up.
        android.support.v7.widget.RecyclerView list = ((in.mivanix.shortvideo.commonui.widget.recyclerview.LoadMoreRecyclerView) debug.findViewById(R.id.common_recycler)).getRecyclerView();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        android.view.View row = list.findViewHolderForAdapterPosition(0).itemView;
        ((TextView) row.findViewById(R.id.test_router_content)).setText("togetuapp://my/settings");
        // The row's button routes whatever its content field holds: first a togetuapp link, then
        // an http page, then text the router cannot turn into an intent, which gives the toast
        // "intent is null".
        row.findViewById(R.id.test_router).performClick();
        TestApp.await(() -> true);
        assertEquals("in.mivanix.shortvideo.ui.activity.SettingActivity", Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ((TextView) row.findViewById(R.id.test_router_content)).setText(TestApp.backend.baseUrl() + PAGE); // a web link
        row.findViewById(R.id.test_router).performClick();
        TestApp.await(() -> true);
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        ((TextView) row.findViewById(R.id.test_router_content)).setText("not a link");
        row.findViewById(R.id.test_router).performClick();
        TestApp.await(() -> true);
        assertEquals("intent is null", ShadowToast.getTextOfLatestToast());
    }
}
