/*
 * Robolectric tests for the profile tab, WebActivity pages and their JavaScript bridge, and the
 * consult page, all run against the local StubServer. The helpers openProfile, openPage,
 * nextStarted and appjs set up the state a test starts from. Each test then acts through taps, key
 * events, WebViewClient callbacks or direct bridge calls. It checks started intents, loaded URLs,
 * toasts, Config.token and the records kept by store(). Any action that sends a request is
 * followed by waitForRequests(), and often idleFor(), before its effects are asserted.
 */
package com.sh.masterstation.ticket.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.MainQueryActivity;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.base.BaseWebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.HttpConnecter;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.network.RequestRunnable;
import com.sh.masterstation.ticket.util.SharedUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** Tab 4 profile, in-app web pages and their bridge, the consult page. */
public class ProfileTest extends AppTestBase {

    /** The main screen with M1 logged in, switched to tab 4 by its tab button. */
    Activity openProfile() throws Exception {
        // The member is logged in before the main screen opens, so the profile tab is first shown
        // with M1's data.
        logInMember();
        tap(openMain(), R.id.channel4);
        // After the tap, tab() gives the activity of the tab now shown.
        return tab();
    }

    /**
     * Pops the next intent started through the application; it returns null when none was started,
     * which the tests use to prove a page stayed shut.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Compares avatars by the drawable resource id the ImageView was built from, not by pixels.
     */
    static int avatar(Activity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.app_img_user_head)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the intent by hand, bypassing WebActivity.openWeb, so the url is loaded exactly as
     * given with no tid or isHideTitle added.
     */
    WebActivity openPage(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "页面");
        return open(WebActivity.class, intent);
    }

    @Test
    public void profileShowsTheMemberKeepsItAndShowsARefusal() throws Exception {
        Activity profile = openProfile();
        assertEquals("演示用户", text(profile, R.id.app_txt_user_name));
        assertEquals("关于(v1.0.0)", text(profile, R.id.app_txt_user_about));
        assertEquals(R.drawable.app_icon_91, avatar(profile));
        // The fetched member is also stored through Config, where other screens read it.
        assertEquals("M1", Config.getUser(TicketApplication.getInstance()).getMemberId());
        assertEquals("演示用户", Config.getUser(TicketApplication.getInstance()).getUserName());

        // imageUrl "c" and anything else pick the other avatars; each visit of the tab fetches again.
        String[][] avatars = {{"c", "" + R.drawable.app_icon_92}, {"x", "" + R.drawable.app_icon_90}};
        for (String[] a : avatars) {
            store().members.get("M1").put("imageUrl", a[0]);
            // Index 3 is the fourth tab, since indexes count from zero; selecting it again makes
            // the tab fetch the member anew.
            main.get().setTab(3);
            waitForRequests();
            assertEquals(Integer.parseInt(a[1]), avatar(tab()));
        }

        // With no tokens in the store, the next member fetch is refused and the app shows the
        // re-login toast.
        store().tokens.clear();
        main.get().setTab(3);
        waitForRequests();
        assertEquals("登录已失效，请重新登录", toast());
    }

    @Test
    public void profileEntriesOpenTheirPagesAndMyTicketsSwitchesTab() throws Exception {
        Activity profile = openProfile();
        // plates and pages are parallel arrays: tapping plates[i] must open pages[i].
        int[] plates = {R.id.app_plate_user_account, R.id.app_plate_user_msg, R.id.app_plate_user_pepole,
                R.id.app_plate_user_inns, R.id.app_plate_user_about};
        String[][] pages = {{"/settings", "账号设置"}, {"/message-center", "消息中心"}, {"/common-passenger", "常用乘车人"},
                {"/user-policy", "电子保单"}, {"/about-us", "关于我们"}};
        for (int i = 0; i < plates.length; i++) {
            tap(profile, plates[i]);
            Intent page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            // The regex needs a non-empty tid of word characters, then isHideTitle=Y, after the
            // page path.
            assertTrue(page.getStringExtra("url").matches(Config.DOMAIN + pages[i][0] + "\\?tid=\\w+&isHideTitle=Y"));
            assertEquals(pages[i][1], page.getStringExtra("title"));
        }
        // This plate starts no page; it switches the main screen to the tickets tab.
        tap(profile, R.id.app_plate_user_ticket);
        assertTrue(tab() instanceof MainTicketManageActivity);
    }

    @Test
    public void openWebFollowsTheTidRule() throws Exception {
        // A bare activity serves as the launcher so that each openWeb call can be seen through
        // nextStarted().
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.openWeb(from, Config.DOMAIN + "map", "地图");
        assertEquals(Config.DOMAIN + "map?isHideTitle=Y", nextStarted().getStringExtra("url"));
        WebActivity.openWeb(from, "http://example.com/a?b=1", "外站");
        assertEquals("http://example.com/a?b=1", nextStarted().getStringExtra("url"));
        WebActivity.openWeb(from, "", "空");
        assertNull(nextStarted());

        // Logged in: a tid fetched from the stand-in first, joined with "&" after a query.
        logInMember();
        WebActivity.openWeb(from, Config.DOMAIN + "showNews?webNewsId=1", "新闻");
        waitForRequests();
        String url = nextStarted().getStringExtra("url");
        assertTrue(url, url.matches(Config.DOMAIN + "showNews\\?webNewsId=1&tid=\\w+&isHideTitle=Y"));

        // A token the stand-in does not know gets no tid: the page stays shut and the app logs out.
        Config.token = "stale";
        WebActivity.openWeb(from, Config.DOMAIN + "map", "地图");
        waitForRequests();
        assertNull(nextStarted());
        assertEquals("登录已失效，请重新登录", toast());
        // The failed tid fetch also clears the token.
        assertEquals("", Config.token);
    }

    @Test
    public void webPageShowsTitleAndBackWalksHistoryThenCloses() throws Exception {
        WebActivity web = openPage("http://example.com/first");
        assertEquals("页面", text(web, R.id.title));
        assertEquals("http://example.com/first", shadowOf(web.mWebView).getLastLoadedUrl());
        // Two history entries let the first back press go back in the page instead of closing it.
        shadowOf(web.mWebView).pushEntryToHistory("http://example.com/first");
        shadowOf(web.mWebView).pushEntryToHistory("http://example.com/second");

        pressBack(web);
        assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // After one goBack there is no history left, so the second back closes the activity.
        pressBack(web);
        assertTrue(web.isFinishing());
    }

    static void pressBack(Activity a) {
        // Sends both halves of a key press, so the activity sees a full back press whichever event
        // it handles.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static BaseWebActivity appjs(WebActivity web) {
        return (BaseWebActivity) shadowOf(web.mWebView).getJavascriptInterface("appjs");
    }

    @Test
    public void bridgeCallsReachTheApp() throws Exception {
        WebActivity web = openPage(Config.DOMAIN + "page");
        appjs(web).doRefresh();
        assertEquals(1, shadowOf(web.mWebView).getReloadInvocations());
        appjs(web).openBrowser("http://example.com/out");
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // The remaining bridge calls are covered elsewhere.
        assertEquals("http://example.com/out", out.getDataString());
        // doGoBack and doCloseWeb run on the back key (above); setSeat and phoneBindingResult return
        // to the seat form (BookingTest) and the login (LoginTest).

        // appLogout: token dropped here and in the prefs, page closed, main screen back on tab 1.
        openProfile();
        // Copies the live token into the prefs so the test can prove appLogout clears the stored
        // copy too.
        SharedUtil.setSharedPreferences(main.get(), "SHARE_TOKEN", Config.token);
        web = openPage(Config.DOMAIN + "settings");
        appjs(web).appLogout();
        waitForRequests();
        assertEquals("", Config.token);
        // The default "x" makes this fail if the key were removed; it must hold an empty string.
        assertEquals("", SharedUtil.getSharedPreferencesValue(main.get(), "SHARE_TOKEN", "x"));
        assertTrue(web.isFinishing());
        assertTrue(tab() instanceof MainQueryActivity);
    }

    @Test
    public void tokenAndBridgeGoOnlyToTheAppsOwnPages() throws Exception {
        logInMember();
        WebActivity web = openPage(Config.DOMAIN + "settings");
        ShadowWebView view = shadowOf(web.mWebView);
        // Robolectric loads no real pages, so the client callbacks are called by hand. On an app
        // page, the start hands the token to the page by loading a javascript: URL that calls
        // saveToken.
        view.getWebViewClient().onPageStarted(web.mWebView, Config.DOMAIN + "settings", null);
        assertEquals("javascript:saveToken('Bearer " + Config.token + "')", view.getLastLoadedUrl());

        // A link out of the app's service: no token header, no bridge, no token for its scripts.
        view.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, "http://example.com/news");
        assertEquals("http://example.com/news", view.getLastLoadedUrl());
        // A null header map means the outside link was loaded with no Authorization header at all.
        assertNull(view.getLastAdditionalHttpHeaders());
        assertNull(appjs(web));
        view.getWebViewClient().onPageStarted(web.mWebView, "http://example.com/news", null);
        // Starting an outside page injects nothing, so the last loaded URL is still the link
        // itself.
        assertEquals("http://example.com/news", view.getLastLoadedUrl());

        // Back to one of the app's pages: both again.
        view.getWebViewClient().shouldOverrideUrlLoading(web.mWebView, Config.DOMAIN + "about-us");
        assertEquals("Bearer " + Config.token, view.getLastAdditionalHttpHeaders().get("Authorization"));
        assertEquals(web, appjs(web));
        // A page opened straight on an outside URL never gets the bridge.
        assertNull(appjs(openPage("http://example.com/first")));
    }

    @Test
    public void consultPageSendsSignedQuestionsWithACoolDown() throws Exception {
        openProfile(); // stores the member the consult page signs for
        // tabId 2 selects the third tab, the consult page.
        main.newIntent(new Intent().putExtra("tabId", 2));
        waitForRequests();
        idleFor(300);
        Activity consult = tab();
        WebView page = consult.findViewById(R.id.app_web_message);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl.startsWith(Config.DOMAIN + "h5/memberConsultFromApp?memberId=M1&timestamp="));
        assertTrue(signedRight(pageUrl));

        TextView ask = consult.findViewById(R.id.app_edit_consult);
        // An empty question is refused by a toast before any request is sent.
        consult.findViewById(R.id.app_btn_consult).performClick();
        idleFor(10);
        assertEquals("请输入需要咨询的问题", toast());

        page.loadUrl("about:blank");
        // The stored question has no spaces at its ends, so the input is trimmed before sending.
        ask.setText(" 几点发车？ ");
        consult.findViewById(R.id.app_btn_consult).performClick();
        waitForRequests();
        assertEquals("咨询已提交，请留意回复", toast());
        assertEquals("[\"几点发车？\"]", store().members.get("M1").getJSONArray("questions").toString());
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());

        ask.setText("能退票吗？");
        // 58 s after the first send a new send is still refused, but after 61 s in all the button
        // label is back and the send goes through. So the cool-down ends between those two times.
        idleFor(58000);
        consult.findViewById(R.id.app_btn_consult).performClick();
        idleFor(10);
        assertEquals("请不要频繁操作", toast());
        idleFor(3000);
        assertEquals("咨询", text(consult, R.id.app_btn_consult));
        consult.findViewById(R.id.app_btn_consult).performClick();
        waitForRequests();
        assertEquals(2, store().members.get("M1").getJSONArray("questions").length());
    }

    static boolean signedRight(String url) throws Exception {
        // Puts every query parameter, signature included, into one JSON object and asks
        // StubServer.signature to recompute it. A name that appears twice keeps only its first
        // value.
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return StubServer.signature(params).equals(params.getString("signature"));
    }

    @Test
    public void getRequestsSendTheirFormParametersAndLogNone() throws Exception {
        openProfile();
        main.newIntent(new Intent().putExtra("tabId", 2));
        waitForRequests();
        // The consult tab's activity holds the consult page as its first fragment.
        BaseFragment consult = (BaseFragment) ((FragmentActivity) tab()).getSupportFragmentManager().getFragments().get(0);
        WebActivity web = openPage(Config.DOMAIN + "settings");
        // A fixed timestamp and an inner space; the signature covers exactly these four fields.
        JSONObject p = new JSONObject().put("memberId", "M1").put("question", "几点 发车？").put("userName", "演示用户")
                .put("timestamp", "20240101120000");
        ArrayList<NameValuePair> params = new ArrayList<>();
        for (String name : new String[]{"memberId", "question", "userName", "timestamp"}) {
            params.add(new BasicNameValuePair(name, p.getString(name)));
        }
        params.add(new BasicNameValuePair("signature", StubServer.signature(p)));
        String uri = Config.DOMAIN + "memberApp/addComm";
        // System.out is captured and put back in finally, so a failing request cannot leave stdout
        // redirected for later tests.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            // The three request types are run directly on the test thread: the web page's, the
            // fragment's and the plain RequestRunnable.
            web.new Request(uri, "get", params).run();
            consult.new Request(uri, "get", params).run();
            new RequestRunnable(uri, "get", params).run();
        } finally {
            System.setOut(out);
        }
        // Three identical entries, inner space kept, prove each GET sent its form parameters to
        // the server intact.
        assertEquals("[\"几点 发车？\",\"几点 发车？\",\"几点 发车？\"]", store().members.get("M1").getJSONArray("questions").toString());
        // Neither stdout nor the Android log may show the request's query, so the question text
        // never appears in logs.
        assertFalse(log.toString("UTF-8").contains("Request " + uri + "?"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("question="));
        }
    }

    @Test
    public void aRequestFailingWhileTheScreenIsAwayLeavesTheRetryPrompt() throws Exception {
        openProfile();
        main.newIntent(new Intent().putExtra("tabId", 2));
        waitForRequests();
        idleFor(300);
        BaseFragment consult = (BaseFragment) ((FragmentActivity) tab()).getSupportFragmentManager().getFragments().get(0);
        // The path does not exist, so the server answers with an error.
        RequestExecutor.doAsync(consult.new Request(Config.DOMAIN + "no-such-page", "get", null, null, true, 1000, true));
        // Waits up to 500 × 10 ms = 5 s for the progress message, so the screen is paused only
        // once the request is under way.
        for (int i = 0; i < 500 && !consult.mHandler.hasMessages(BaseFragment.SHOW_PROGRESS); i++) {
            Thread.sleep(10); // the request has started
        }
        main.pause(); // the user leaves before the answer (a 404) comes
        waitForRequests();
        main.resume();
        idleFor(300);
        // After resume, the progress bar is hidden and the retry text is shown, even though the
        // failure came while the screen was away.
        assertEquals(View.INVISIBLE, consult.getView().findViewById(R.id.show_bar).getVisibility());
        assertEquals(consult.getString(R.string.app_wait_error), text(consult.getView(), R.id.show_txt));
    }

    @Test
    public void addCommRefusesAQuestionWhoseSignatureDoesNotMatch() throws Exception {
        String url = RequestConstant.getAddConsultUri("M1", "q", "演示用户");
        // Changes only the question and keeps the old signature, which the server must reject. The
        // untouched URL is accepted.
        String tampered = url.replace("question=q", "question=x");
        assertEquals("签名错误", new JSONObject(HttpConnecter.get(tampered)).getString("resultMsg"));
        assertEquals("true", new JSONObject(HttpConnecter.get(url)).getString("resultFlag"));
    }
}
