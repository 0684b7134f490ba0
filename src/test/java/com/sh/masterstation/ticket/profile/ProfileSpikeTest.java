package com.sh.masterstation.ticket.profile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.sh.masterstation.ticket.start.ShadowSdkSandboxActivityAuthority.class)
public class ProfileSpikeTest {
    void settle() throws Exception {
        for (int i = 0; i < 15; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS); }
    }

    @Test
    public void spike() throws Exception {
        StubServer srv = StubServer.start();
        srv.reset();
        java.lang.reflect.Method m = Class.forName("stubserver.ProfileServices").getDeclaredMethod("register", StubServer.class);
        m.setAccessible(true); m.invoke(null, srv);
        Config.DOMAIN = "http://localhost:" + srv.port() + "/";
        Config.DOMAIN_SERVICE = "http://localhost:" + srv.port() + "/service";
        Config.token = srv.store().issueToken("M1");
        ActivityController<AppMainActivity> c = Robolectric.buildActivity(AppMainActivity.class).setup();
        AppMainActivity main = c.get();
        settle();
        main.findViewById(R.id.channel4).performClick();
        settle();
        Activity prof = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("cur " + prof + " name=" + ((TextView) prof.findViewById(R.id.app_txt_user_name)).getText()
            + " about=" + ((TextView) prof.findViewById(R.id.app_txt_user_about)).getText()
            + " head=" + shadowOf(((android.widget.ImageView) prof.findViewById(R.id.app_img_user_head)).getDrawable()).getCreatedFromResId()
            + " user=" + Config.getUser(TicketApplication.getInstance()).getMemberId());
        prof.findViewById(R.id.app_plate_user_account).performClick();
        settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("next " + next + " " + (next == null ? "" : next.getExtras()));
        Intent next2 = shadowOf(prof).getNextStartedActivity();
        System.out.println("next2 " + next2);
        Intent web = next != null ? next : next2;
        ActivityController<WebActivity> wc = Robolectric.buildActivity(WebActivity.class, web).setup();
        WebActivity w = wc.get();
        System.out.println("title " + ((TextView) w.findViewById(R.id.title)).getText() + " url " + shadowOf(w.mWebView).getLastLoadedUrl());
        shadowOf(w.mWebView).pushEntryToHistory("http://localhost/first");
        shadowOf(w.mWebView).pushEntryToHistory("http://localhost/second");
        System.out.println("canGoBack " + w.mWebView.canGoBack());
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        System.out.println("after back finishing=" + w.isFinishing() + " url " + shadowOf(w.mWebView).getLastLoadedUrl() + " goBack=" + shadowOf(w.mWebView).getGoBackInvocations());
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        System.out.println("after back2 finishing=" + w.isFinishing() + " goBack=" + shadowOf(w.mWebView).getGoBackInvocations());
        System.out.println("appjs " + shadowOf(w.mWebView).getJavascriptInterface("appjs"));

        c.newIntent(new Intent().putExtra("tabId", 2));
        settle();
        Activity msg = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("msg " + msg);
        WebView mv = msg.findViewById(R.id.app_web_message);
        System.out.println("consult url " + (mv == null ? null : shadowOf(mv).getLastLoadedUrl()));
        msg.findViewById(R.id.app_btn_consult).performClick();
        settle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((TextView) msg.findViewById(R.id.app_edit_consult)).setText("几点发车？");
        msg.findViewById(R.id.app_btn_consult).performClick();
        settle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " btn " + ((TextView) msg.findViewById(R.id.app_btn_consult)).getText()
          + " member " + srv.store().members.get("M1").optJSONArray("questions") + " url " + shadowOf(mv).getLastLoadedUrl());
        msg.findViewById(R.id.app_btn_consult).performClick();
        settle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
