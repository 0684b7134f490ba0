/*
 * Drives LoginActivity and the main tabs through Robolectric against the stub server's store. Each
 * test checks toasts, visible panels, whether the activity finishes, and the token the app keeps.
 * The login field holds the activity that open last created, and type, tap, shown and logIn all
 * act on it, so a test opens or assigns it before using them. The store's image codes, SMS codes,
 * tokens and members let tests read the codes the server issued and see what a login or
 * registration changed.
 */
package com.sh.masterstation.ticket.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.activity.MainUserManageActivity;
import com.sh.masterstation.ticket.activity.single.LoginActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Log in, register, reset the password, third-party sign-in, and the tabs that need a login. */
public class LoginTest extends AppTestBase {
    LoginActivity login;

    LoginActivity open() throws Exception {
        return login = open(LoginActivity.class, null);
    }

    void type(int id, String text) throws Exception {
        ((TextView) login.findViewById(id)).setText(text);
        // Some fields ask the server as their text changes, such as an 11-character reset phone or
        // a third-party bind name. Letting those requests through keeps the next step from racing
        // them.
        waitForRequests();
    }

    void tap(int id) throws Exception {
        tap(login, id);
    }

    boolean shown(int id) {
        return shown(login, id);
    }

    /** The countdown of the get-code buttons runs out. */
    static void countdown() {
        // Gives 61 seconds of idle time, longer than the countdown that reads " 59 " right after a
        // code is sent, so the get-code button can be used again.
        idleFor(61_000);
    }

    /** Waits for the work the app runs on a thread of its own (Alipay's AuthTask). */
    void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Polls at most 200 times at 20 ms each, about 4 seconds, and lets finished requests
        // through on each pass. The assertion after the loop fails the test if the condition never
        // came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            waitForRequests();
        }
        assertTrue(done.getAsBoolean());
    }

    void logIn(String name, String password) throws Exception {
        type(R.id.app_edit_login_user_name, name);
        type(R.id.app_edit_login_pw, password);
        tap(R.id.app_btn_login);
    }

    /** Types the image code the server last drew for the account. */
    void typeImageCode(int field, String account) throws Exception {
        // The code comes from the store, keyed by phone number, so the bitmap never has to be
        // read.
        type(field, store().imageCodes.get(account));
    }

    String member(String token) {
        return store().tokens.get(token);
    }

    @Test
    public void tabsNeedALoginAndPasswordLoginOpensThem() throws Exception {
        // Without a token, the orders tab toasts the log-in prompt and starts LoginActivity, which
        // is then opened from that same intent.
        AppMainActivity main = openMain();
        tap(main, R.id.channel2);
        assertEquals("请先登录", toast());
        login = open(LoginActivity.class, started(LoginActivity.class));
        assertEquals("登录", text(login, R.id.app_txt_title));

        tap(R.id.app_btn_login);
        assertEquals("请输入用户名", toast());
        // A one-space password counts as missing.
        logIn("13800138000", " ");
        assertEquals("请输入密码", toast());
        // An unknown user and a wrong password are both refused, and the activity stays open.
        logIn("13900000000", "123456");
        assertEquals("用户不存在", toast());
        logIn("13800138000", "654321");
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());

        // The store's pair for M1 finishes with RESULT_OK, links the new token to M1 and saves it
        // under SHARE_TOKEN. After that, both tabs open without starting another LoginActivity.
        logIn("13800138000", "123456");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("M1", member(Config.token));
        assertEquals(Config.token, SharedUtil.getSharedPreferencesValue(login, "SHARE_TOKEN", ""));

        tap(main, R.id.channel2);
        assertTrue(tab() instanceof MainTicketManageActivity);
        tap(main, R.id.channel4);
        assertTrue(tab() instanceof MainUserManageActivity);
        assertEquals(null, started(LoginActivity.class));
    }

    @Test
    public void unverifiedPhoneIsBoundOnTheWebPageFirst() throws Exception {
        // With the phone unverified, login opens the check-phone page for result 1001 instead of
        // finishing or saving the token. The loop answers Y, then N, through the page's bridge
        // call.
        store().members.get("M1").put("isPhoneVerified", "N");
        for (String answer : new String[]{"Y", "N"}) {
            open();
            logIn("13800138000", "123456");
            ShadowActivity.IntentForResult page = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(1001, page.requestCode);
            assertTrue(page.intent.getStringExtra("url").startsWith(Config.DOMAIN + "/check-phone?tid="));
            assertFalse(login.isFinishing());
            assertNotEquals(Config.token, SharedUtil.getSharedPreferencesValue(login, "SHARE_TOKEN", ""));

            WebActivity web = open(WebActivity.class, page.intent);
            web.phoneBindingResult(answer); // what the page calls through the appjs bridge
            // Hands the page's result code and intent back to LoginActivity as if the system had
            // returned them.
            shadowOf(login).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
            waitForRequests();
        }
        // "Y" kept the first login; anything else drops the token.
        assertEquals("绑定失败", toast());
        // The N round leaves the activity open, yet SHARE_TOKEN still maps to M1 through the token
        // that the Y round saved.
        assertEquals("", Config.token);
        assertFalse(login.isFinishing());
        assertEquals("M1", member(SharedUtil.getSharedPreferencesValue(login, "SHARE_TOKEN", "")));
    }

    @Test
    public void registerANewPhoneInTwoSteps() throws Exception {
        open();
        tap(R.id.app_btn_register_next);
        // Step one takes only the phone. It refuses 10 digits and a number already in the store,
        // and a new number moves to step two with the phone copied over.
        assertTrue(shown(R.id.app_register_frist_panel));
        type(R.id.app_edit_register_frist_phone, "1390013900");
        tap(R.id.app_btn_register_frist);
        assertEquals("请输入11位正确的手机号码", toast());
        type(R.id.app_edit_register_frist_phone, "13800138000");
        tap(R.id.app_btn_register_frist);
        assertEquals("该手机号已注册", toast());
        type(R.id.app_edit_register_frist_phone, "13900139000");
        tap(R.id.app_btn_register_frist);

        assertTrue(shown(R.id.app_register_panel));
        assertEquals("13900139000", text(login, R.id.app_edit_register_phone));
        ImageView image = login.findViewById(R.id.app_img_register_img_code);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        tap(R.id.app_btn_register_get_code);
        assertEquals("请输入图形验证码", toast());
        type(R.id.app_edit_register_img_code, "x");
        tap(R.id.app_btn_register_get_code);
        assertEquals("图形验证码错误", toast());
        // The countdown runs out before the correct image code is tried.
        countdown();
        typeImageCode(R.id.app_edit_register_img_code, "13900139000");
        tap(R.id.app_btn_register_get_code);
        // The sent code starts the countdown, and a second tap during it is refused.
        assertEquals("验证码已发送，30日内获取验证码3次", toast());
        assertEquals(" 59 ", text(login, R.id.app_btn_register_get_code));
        tap(R.id.app_btn_register_get_code);
        assertEquals("请不要频繁请求", toast());

        // The password and display name are filled first, so only the SMS code can be refused.
        // With the store's code, the new member keeps the typed name and password.
        type(R.id.app_edit_register_pw, "abc123");
        type(R.id.app_edit_register_displayName, "小王");
        tap(R.id.app_btn_register);
        assertEquals("请输入验证码", toast());
        type(R.id.app_edit_register_code, "000000x");
        tap(R.id.app_btn_register);
        assertEquals("短信验证码错误", toast());
        type(R.id.app_edit_register_code, store().smsCodes.get("13900139000"));
        tap(R.id.app_btn_register);
        assertTrue(login.isFinishing());
        JSONObject created = store().members.get(member(Config.token));
        assertEquals("小王", created.getString("displayName"));
        assertEquals("abc123", created.getString("password"));
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        open();
        tap(R.id.app_txt_login_lost_pw);
        assertTrue(shown(R.id.app_repassword_panel));
        // The reset panel fetches its image code once the phone reaches 11 characters.
        type(R.id.app_edit_reset_phone, "13800138000"); // 11 characters fetch the image code
        assertNotNull(((ImageView) login.findViewById(R.id.app_img_reset_img_code)).getDrawable());
        typeImageCode(R.id.app_edit_reset_img_code, "13800138000");
        tap(R.id.app_btn_reset_get_code);
        type(R.id.app_edit_reset_pw, "654321");
        type(R.id.app_edit_reset_code, store().smsCodes.get("13800138000"));
        // A successful reset returns to the login panel without logging in, so the token stays
        // empty.
        tap(R.id.app_btn_reset_login);
        assertEquals("设置密码成功", toast());
        assertTrue(shown(R.id.app_login_panel));
        assertEquals("", Config.token);

        // The code is used up.
        tap(R.id.app_txt_login_lost_pw);
        tap(R.id.app_btn_reset_login);
        assertEquals("短信验证码已失效，请重新获取", toast());
        // After going back, the old password fails and the new one logs in as M1.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        logIn("13800138000", "123456");
        assertEquals("密码错误", toast());
        logIn("13800138000", "654321");
        assertEquals("M1", member(Config.token));
    }

    @Test
    public void signInServicesThatRefuseLeaveTheUserOnTheLoginPanel() throws Exception {
        open();
        // While WeChat sign-in is not granted, the entry activity finishes at once and the login
        // panel comes back with the wait panel hidden.
        tap(R.id.app_img_login_wx);
        assertTrue(open(WXEntryActivity.class, started(WXEntryActivity.class)).isFinishing());
        assertTrue(shown(R.id.app_login_panel));
        assertFalse(shown(R.id.show_plant)); // the wait panel went with the answer

        tap(R.id.app_img_login_ali);
        // Alipay's AuthTask answers on a thread of its own, so the failure toast is polled for
        // rather than read at once.
        waitFor(() -> "授权失败authCode:".equals(toast()));
        assertTrue(shown(R.id.app_login_panel));
        assertEquals("", Config.token);

        // A sign-in that cannot reach the server leaves the get-code buttons usable.
        Config.DOMAIN_SERVICE = "http://localhost:1/service";
        tap(R.id.app_img_login_ali);
        tap(R.id.app_txt_login_lost_pw);
        tap(R.id.app_btn_reset_get_code);
        // The get-code tap still runs its own phone check.
        assertEquals("请输入11位正确的手机号码", toast());
    }

    @Test
    public void grantedSignInBindsANewOrAnExistingMemberThenLogsIn() throws Exception {
        // The stub WeChat factory grants sign-in with a code that no member is linked to yet, so
        // the bind panel opens.
        WXAPIFactory.GRANTED = true;
        WXAPIFactory.CODE = "wx-user-1";
        open();
        tap(R.id.app_img_login_wx);
        open(WXEntryActivity.class, started(WXEntryActivity.class));
        assertEquals("该用户为新用户，请进行绑定", toast());
        assertTrue(shown(R.id.app_thrid_login_panel));

        // Typing the phone looks it up at once. A phone that is not in the store is told to
        // register, and the bind also needs a password, image code and SMS code.
        type(R.id.app_edit_tlogin_user_name, "13700137000");
        assertEquals("该用户为新用户，请注册", toast());
        type(R.id.app_edit_tlogin_pw, "pw7000");
        typeImageCode(R.id.app_edit_tlogin_img_code, "13700137000");
        tap(R.id.app_btn_tlogin);
        assertEquals("请输入验证码", toast());
        tap(R.id.app_btn_tlogin_get_code);
        type(R.id.app_edit_tlogin_code, store().smsCodes.get("13700137000"));
        tap(R.id.app_btn_tlogin);
        assertTrue(login.isFinishing());
        String wxMember = member(Config.token);
        assertEquals("13700137000", store().members.get(wxMember).getString("loginName"));

        // Linked now: the same WeChat user logs straight in.
        open();
        tap(R.id.app_img_login_wx);
        open(WXEntryActivity.class, started(WXEntryActivity.class));
        assertTrue(login.isFinishing());
        assertEquals(wxMember, member(Config.token));

        // The stub AuthTask grants sign-in, and its answer arrives on another thread, so the bind
        // panel is waited for.
        AuthTask.GRANTED = true;
        AuthTask.AUTH_CODE = "ali-user-1";
        open();
        tap(R.id.app_img_login_ali);
        waitFor(() -> shown(R.id.app_thrid_login_panel));
        // An existing phone changes the button to log in and bind. The right password logs in as
        // M1 and stores an Alipay id built from the auth code.
        type(R.id.app_edit_tlogin_user_name, "13800138000");
        assertEquals("该用户为老用户，请登录", toast());
        assertEquals("登录并绑定", text(login, R.id.app_btn_tlogin));
        type(R.id.app_edit_tlogin_img_code, "1234");
        type(R.id.app_edit_tlogin_pw, "bad");
        tap(R.id.app_btn_tlogin);
        assertEquals("密码错误", toast());
        type(R.id.app_edit_tlogin_pw, "123456");
        tap(R.id.app_btn_tlogin);
        assertTrue(login.isFinishing());
        assertEquals("M1", member(Config.token));
        assertEquals("alipay_ali-user-1", store().members.get("M1").getString("alipayUserId"));
    }

    @Test
    public void aTokenTheServerRefusesIsDroppedAndTabsAskForALoginAgain() throws Exception {
        Config.token = "no-longer-valid";
        AppMainActivity main = openMain();
        tap(main, R.id.channel2); // the orders tab asks for the member's orders: 402
        // The 402 answer cleared the token, so the next tab acts as logged out.
        assertEquals("", Config.token);
        tap(main, R.id.channel4);
        assertEquals("请先登录", toast());
        assertNotNull(started(LoginActivity.class));
    }
}
