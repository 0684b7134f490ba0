package com.sh.masterstation.ticket.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.MainQueryActivity;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.base.BaseWebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.HttpConnecter;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/** Issue 8: tab 4 profile, in-app web pages and their bridge, the consult page. */
public class ProfileTest extends AppTestBase {

    ActivityController<AppMainActivity> mainController;
    AppMainActivity main;

    /** The main screen with M1 logged in, switched to tab 4 by its tab button. */
    Activity openProfile() throws Exception {
        Config.token = store().issueToken("M1");
        mainController = Robolectric.buildActivity(AppMainActivity.class).setup();
        main = mainController.get();
        waitForRequests();
        main.findViewById(R.id.channel4).performClick();
        waitForRequests();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int avatar(Activity profile) {
        return shadowOf(((ImageView) profile.findViewById(R.id.app_img_user_head)).getDrawable()).getCreatedFromResId();
    }

    WebActivity openPage(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "页面");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void profileShowsTheMemberKeepsItAndShowsARefusal() throws Exception {
        Activity profile = openProfile();
        assertEquals("演示用户", ((TextView) profile.findViewById(R.id.app_txt_user_name)).getText().toString());
        assertEquals("关于(v1.0.0)", ((TextView) profile.findViewById(R.id.app_txt_user_about)).getText().toString());
        assertEquals(R.drawable.app_icon_91, avatar(profile));
        assertEquals("M1", Config.getUser(TicketApplication.getInstance()).getMemberId());
        assertEquals("演示用户", Config.getUser(TicketApplication.getInstance()).getUserName());

        // imageUrl "c" and anything else pick the other avatars; each visit of the tab fetches again.
        String[][] avatars = {{"c", "" + R.drawable.app_icon_92}, {"x", "" + R.drawable.app_icon_90}};
        for (String[] a : avatars) {
            store().members.get("M1").put("imageUrl", a[0]);
            main.setTab(3);
            waitForRequests();
            assertEquals(Integer.parseInt(a[1]), avatar(main.getLocalActivityManager().getCurrentActivity()));
        }

        store().tokens.clear();
        main.setTab(3);
        waitForRequests();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileEntriesOpenTheirPagesAndMyTicketsSwitchesTab() throws Exception {
        Activity profile = openProfile();
        int[] plates = {R.id.app_plate_user_account, R.id.app_plate_user_msg, R.id.app_plate_user_pepole,
                R.id.app_plate_user_inns, R.id.app_plate_user_about};
        String[][] pages = {{"/settings", "账号设置"}, {"/message-center", "消息中心"}, {"/common-passenger", "常用乘车人"},
                {"/user-policy", "电子保单"}, {"/about-us", "关于我们"}};
        for (int i = 0; i < plates.length; i++) {
            profile.findViewById(plates[i]).performClick();
            waitForRequests();
            Intent page = nextStarted();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").matches(Config.DOMAIN + pages[i][0] + "\\?tid=\\w+&isHideTitle=Y"));
            assertEquals(pages[i][1], page.getStringExtra("title"));
        }
        profile.findViewById(R.id.app_plate_user_ticket).performClick();
        waitForRequests();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainTicketManageActivity);
    }

    @Test
    public void openWebFollowsTheTidRule() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.openWeb(from, Config.DOMAIN + "map", "地图");
        assertEquals(Config.DOMAIN + "map?isHideTitle=Y", nextStarted().getStringExtra("url"));
        WebActivity.openWeb(from, "http://example.com/a?b=1", "外站");
        assertEquals("http://example.com/a?b=1", nextStarted().getStringExtra("url"));
        WebActivity.openWeb(from, "", "空");
        assertNull(nextStarted());

        // Logged in: a fresh tid from the stand-in for each page, joined with "&" after a query.
        Config.token = store().issueToken("M1");
        String[] tids = new String[2];
        for (int i = 0; i < 2; i++) {
            WebActivity.openWeb(from, Config.DOMAIN + "showNews?webNewsId=1", "新闻");
            waitForRequests();
            String url = nextStarted().getStringExtra("url");
            assertTrue(url, url.matches(Config.DOMAIN + "showNews\\?webNewsId=1&tid=\\w+&isHideTitle=Y"));
            tids[i] = Uri.parse(url).getQueryParameter("tid");
        }
        assertFalse(tids[0].equals(tids[1]));

        // A token the stand-in does not know gets no tid: the page stays shut and the app logs out.
        Config.token = "stale";
        WebActivity.openWeb(from, Config.DOMAIN + "map", "地图");
        waitForRequests();
        assertNull(nextStarted());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", Config.token);
    }

    @Test
    public void webPageShowsTitleAndBackWalksHistoryThenCloses() {
        WebActivity web = openPage("http://example.com/first");
        assertEquals("页面", ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("http://example.com/first", shadowOf(web.mWebView).getLastLoadedUrl());
        shadowOf(web.mWebView).pushEntryToHistory("http://example.com/first");
        shadowOf(web.mWebView).pushEntryToHistory("http://example.com/second");

        pressBack(web);
        assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        pressBack(web);
        assertTrue(web.isFinishing());
    }

    static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static BaseWebActivity appjs(WebActivity web) {
        return (BaseWebActivity) shadowOf(web.mWebView).getJavascriptInterface("appjs");
    }

    @Test
    public void bridgeCallsReachTheApp() throws Exception {
        WebActivity web = openPage("http://example.com/seat");
        appjs(web).doRefresh();
        assertEquals(1, shadowOf(web.mWebView).getReloadInvocations());
        appjs(web).openBrowser("http://example.com/out");
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://example.com/out", out.getDataString());
        appjs(web).setSeat("{\"seatNos\":\"3\",\"isSeatAdjust\":\"N\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("{\"seatNos\":\"3\",\"isSeatAdjust\":\"N\"}", shadowOf(web).getResultIntent().getStringExtra("seat"));
        assertTrue(web.isFinishing());

        String[][] bindings = {{"Y", "" + Activity.RESULT_OK}, {"N", "" + Activity.RESULT_CANCELED}};
        for (String[] b : bindings) {
            web = openPage("http://example.com/check-phone");
            appjs(web).phoneBindingResult(b[0]);
            assertEquals(Integer.parseInt(b[1]), shadowOf(web).getResultCode());
            assertTrue(web.isFinishing());
        }

        web = openPage("http://example.com/page");
        appjs(web).doGoBack();
        assertTrue(web.isFinishing());
        web = openPage("http://example.com/page");
        appjs(web).doCloseWeb();
        assertTrue(web.isFinishing());

        // appLogout: token dropped here and in the prefs, page closed, main screen back on tab 1.
        openProfile();
        SharedUtil.setSharedPreferences(main, "SHARE_TOKEN", Config.token);
        web = openPage(Config.DOMAIN + "settings");
        appjs(web).appLogout();
        waitForRequests();
        assertEquals("", Config.token);
        assertEquals("", SharedUtil.getSharedPreferencesValue(main, "SHARE_TOKEN", "x"));
        assertTrue(web.isFinishing());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MainQueryActivity);
    }

    @Test
    public void consultPageSendsSignedQuestionsWithACoolDown() throws Exception {
        openProfile(); // stores the member the consult page signs for
        mainController.newIntent(new Intent().putExtra("tabId", 2));
        waitForRequests();
        idleFor(300);
        Activity consult = main.getLocalActivityManager().getCurrentActivity();
        WebView page = consult.findViewById(R.id.app_web_message);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl.startsWith(Config.DOMAIN + "h5/memberConsultFromApp?memberId=M1&timestamp="));
        assertTrue(signedRight(pageUrl));

        TextView ask = consult.findViewById(R.id.app_edit_consult);
        consult.findViewById(R.id.app_btn_consult).performClick();
        idleFor(10);
        assertEquals("请输入需要咨询的问题", ShadowToast.getTextOfLatestToast());

        page.loadUrl("about:blank");
        ask.setText(" 几点发车？ ");
        consult.findViewById(R.id.app_btn_consult).performClick();
        waitForRequests();
        assertEquals("咨询已提交，请留意回复", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"几点发车？\"]", store().members.get("M1").getJSONArray("questions").toString());
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());

        ask.setText("能退票吗？");
        idleFor(58000);
        consult.findViewById(R.id.app_btn_consult).performClick();
        idleFor(10);
        assertEquals("请不要频繁操作", ShadowToast.getTextOfLatestToast());
        idleFor(3000);
        assertEquals("咨询", ((TextView) consult.findViewById(R.id.app_btn_consult)).getText().toString());
        consult.findViewById(R.id.app_btn_consult).performClick();
        waitForRequests();
        assertEquals(2, store().members.get("M1").getJSONArray("questions").length());
    }

    static boolean signedRight(String url) throws Exception {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return StubServer.signature(params).equals(params.getString("signature"));
    }

    @Test
    public void addCommChecksTheSignatureAndTheMember() throws Exception {
        String url = RequestConstant.getAddConsultUri("M1", "q", "演示用户");
        String tampered = url.replace("question=q", "question=x");
        assertEquals("签名错误", new JSONObject(HttpConnecter.get(tampered)).getString("resultMsg"));
        JSONObject unknown = new JSONObject(HttpConnecter.get(RequestConstant.getAddConsultUri("M9", "q", "u")));
        assertEquals("false", unknown.getString("resultFlag"));
        assertEquals("true", new JSONObject(HttpConnecter.get(url)).getString("resultFlag"));
        assertEquals(1, store().members.get("M1").getJSONArray("questions").length());
    }
}
