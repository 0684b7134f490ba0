/*
 * Tests the app's start under Robolectric, from SplashActivity through to AppMainActivity: the two
 * agreement panels, the version check, the token refresh and the hand-off to the main screen. Each
 * case calls launch for a fresh splash. Each splash reads and writes the same application
 * preferences and the static Config fields. That shared state is how a second launch in the same
 * test plays a later start of the app. Server answers come from the store that store() returns.
 * The tests change that store before launching to choose a case, such as a mandatory update or a
 * known token.
 */
package com.sh.masterstation.ticket.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.single.SplashActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.SharedUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start - token refresh, agreements, version check - to the main screen. */
public class StartTest extends AppTestBase {
    /**
     * The application context whose shared preferences the splash writes; the agreement and token
     * checks read them through this context.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs the splash through Robolectric's create, start and resume via setup, then calls settle
     * before handing it back. Calling it again in the same test builds a second splash over the
     * preferences the first one left.
     */
    SplashActivity launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        return splash;
    }

    /**
     * Reads a boolean preference with false as the default, so a key never written counts as not
     * agreed.
     */
    boolean agreed(String key) {
        return SharedUtil.getSharedPreferencesValue(app, key, false);
    }

    @Test
    public void firstLaunchAgreesToBothAgreementsAndOpensTheQueryTab() throws Exception {
        SplashActivity splash = launch();
        assertTrue(shown(splash, R.id.app_agreement_plate));
        TextView bottom = splash.findViewById(R.id.app_agreement_bottom_txt);
        ((Spanned) bottom.getText()).getSpans(0, bottom.length(), URLSpan.class)[0].onClick(bottom);
        assertEquals("示例票务用户隐私政策", started(WebActivity.class).getStringExtra("title"));

        tap(splash, R.id.app_btn_agreement_agree); // the first tap loads the version
        settle();
        // After one agree tap nothing is stored yet; only the second tap writes the first
        // agreement.
        assertFalse(agreed("SHARE_IS_AGREEM"));
        tap(splash, R.id.app_btn_agreement_agree);
        settle();
        assertTrue(agreed("SHARE_IS_AGREEM"));
        // The second panel then shows, and its agree button stores the second key and finishes the
        // splash, which must have started AppMainActivity.
        assertTrue(shown(splash, R.id.app_agreement_plate2));
        tap(splash, R.id.app_btn_agreement_agree2);
        settle();
        assertTrue(agreed("SHARE_IS_AGREEM2"));
        assertTrue(splash.isFinishing());
        Intent next = started(AppMainActivity.class);

        openMain(next);
        Activity main = tab();
        // Defaults of a first query screen: the start city preset, the end city still to be
        // chosen, and today's date.
        assertEquals("上海", text(main, R.id.query_start_local));
        assertEquals("点击选择", text(main, R.id.query_end_local));
        assertTrue(text(main, R.id.start_date_week).endsWith("今天"));
        ViewFlipper news = main.findViewById(R.id.app_flipper_tip);
        assertEquals(3, news.getChildCount());
        assertEquals("春运期间各站增开班次", ((TextView) news.getChildAt(0)).getText().toString());
        assertTrue(Config.busConfig.contains("\"isClose\":\"N\""));
        // this.main is the base class's handle on AppMainActivity, not the local tab activity
        // called main; the bottom bar's four labels are read from it.
        AppMainActivity bar = this.main.get();
        assertEquals("购票 订单 咨询 我的", text(bar, R.id.textView1) + " " + text(bar, R.id.textView2) + " "
                + text(bar, R.id.textView3) + " " + text(bar, R.id.textView4));

        // Later launches go straight to the main screen.
        SplashActivity again = launch();
        // With both keys stored, the plate stays hidden and the splash finishes at once, starting
        // the same main component as before.
        assertFalse(shown(again, R.id.app_agreement_plate));
        assertTrue(again.isFinishing());
        assertEquals(next.getComponent(), started(AppMainActivity.class).getComponent());
    }

    @Test
    public void mandatoryUpdateShowsTheUpdatePanelOnSplashAndQueryScreen() throws Exception {
        // The app reports v1.0.0, per the panel text below; raising minVersion to v2.0.0 puts it
        // below the minimum, so the update is mandatory.
        store().versions.getJSONObject("android").put("version", "v2.0.0").put("minVersion", "v2.0.0")
                .put("versionInfo", "修复问题");
        SplashActivity splash = launch();
        // The one agree tap loads the version; the mandatory update replaces the agreement plate,
        // so no agreement is stored.
        tap(splash, R.id.app_btn_agreement_agree);
        settle();
        assertFalse(shown(splash, R.id.app_agreement_plate));
        assertEquals("版本更新", text(splash, R.id.app_splash_title));
        assertEquals("当前版本：v1.0.0\n最新版本：v2.0.0\n更新内容：\n修复问题\n", text(splash, R.id.app_splash_content));
        assertEquals("立即更新", text(splash, R.id.app_btn_splash));
        tap(splash, R.id.app_btn_splash);
        // The update button opens the download link with ACTION_VIEW and finishes the splash.
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://localhost:8787/download/ticket.apk", download.getDataString());
        assertTrue(splash.isFinishing());
        assertFalse(agreed("SHARE_IS_AGREEM"));

        openMain();
        Activity main = tab();
        assertTrue(shown(main, R.id.app_update_info));
        assertEquals("版本更新", text(main, R.id.app_splash_title));
        openMain(); // the same day: the bus config and the version come from the cache
        assertTrue(shown(tab(), R.id.app_update_info));
        assertEquals("版本更新", text(tab(), R.id.app_splash_title));

        // A later launch, both agreements stored, stops at the same panel.
        SharedUtil.setSharedPreferences(app, "SHARE_IS_AGREEM", true);
        SharedUtil.setSharedPreferences(app, "SHARE_IS_AGREEM2", true);
        SplashActivity again = launch();
        assertEquals("立即更新", text(again, R.id.app_btn_splash));
        assertFalse(again.isFinishing());
    }

    @Test
    public void serverDownOffersRefreshUntilItAnswers() throws Exception {
        // Keeps the real service URL and points requests where nothing answers, so loading the
        // version fails and the splash offers a refresh.
        String service = Config.DOMAIN_SERVICE;
        Config.DOMAIN_SERVICE = "http://localhost:1/service";
        SplashActivity splash = launch();
        tap(splash, R.id.app_btn_agreement_agree);
        settle();
        assertTrue(shown(splash, R.id.app_update_info));
        assertEquals("加载版本信息失败", text(splash, R.id.app_splash_title));
        assertEquals("刷新", text(splash, R.id.app_btn_splash));

        // The URL is restored before the refresh tap so the retry succeeds; the version is then
        // loaded, and one agree tap stores the agreement.
        Config.DOMAIN_SERVICE = service;
        tap(splash, R.id.app_btn_splash);
        settle();
        assertFalse(shown(splash, R.id.app_update_info));
        tap(splash, R.id.app_btn_agreement_agree);
        settle();
        assertTrue(agreed("SHARE_IS_AGREEM"));
    }

    @Test
    public void disagreeingClosesTheSplashAndStoresNothing() throws Exception {
        SplashActivity splash = launch();
        // Disagreeing finishes the splash without storing anything, so the next launch shows the
        // agreement plate again.
        tap(splash, R.id.app_btn_agreement_no_agree);
        assertTrue(splash.isFinishing());
        assertFalse(agreed("SHARE_IS_AGREEM"));
        assertTrue(shown(launch(), R.id.app_agreement_plate));
    }

    @Test
    public void storedTokenIsRefreshedAtStartAndDroppedWhenRefused() throws Exception {
        // A token issued for member M1 is stored before launch; the start swaps it for a new token
        // that maps to the same member and is copied into Config.token.
        String old = store().issueToken("M1");
        SharedUtil.setSharedPreferences(app, "SHARE_TOKEN", old);
        launch();
        String renewed = SharedUtil.getSharedPreferencesValue(app, "SHARE_TOKEN", "");
        assertNotEquals(old, renewed);
        assertEquals("M1", store().tokens.get(renewed));
        assertEquals(renewed, Config.token);

        // A token the store does not know is refused. The default "x" proves the key now holds an
        // empty string rather than being missing, and Config.token is emptied too.
        SharedUtil.setSharedPreferences(app, "SHARE_TOKEN", "unknown-token");
        launch();
        assertEquals("", SharedUtil.getSharedPreferencesValue(app, "SHARE_TOKEN", "x"));
        assertEquals("", Config.token);
    }
}
