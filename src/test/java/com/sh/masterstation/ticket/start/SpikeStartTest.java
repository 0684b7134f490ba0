package com.sh.masterstation.ticket.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.single.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = SpikeShadow.class)
public class SpikeStartTest {
    void settle() throws Exception {
        for (int i = 0; i < 30; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS); }
    }

    @Test
    public void spike() throws Exception {
        StubServer srv = StubServer.start();
        com.sh.masterstation.ticket.config.Config.DOMAIN = "http://localhost:" + srv.port() + "/";
        com.sh.masterstation.ticket.config.Config.DOMAIN_SERVICE = "http://localhost:" + srv.port() + "/service";
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity s = c.get();
        settle();
        System.out.println("plate1 vis " + s.findViewById(R.id.app_agreement_plate).getVisibility());
        System.out.println("bottom " + ((TextView) s.findViewById(R.id.app_agreement_bottom_txt)).getText());
        s.findViewById(R.id.app_btn_agreement_agree).performClick();
        settle();
        System.out.println("plate1 vis " + s.findViewById(R.id.app_agreement_plate).getVisibility() + " upd " + s.findViewById(R.id.app_update_info).getVisibility()
           + ((TextView) s.findViewById(R.id.app_splash_title)).getText());
        s.findViewById(R.id.app_btn_agreement_agree).performClick();
        settle();
        System.out.println("plate2 vis " + s.findViewById(R.id.app_agreement_plate2).getVisibility());
        s.findViewById(R.id.app_btn_agreement_agree2).performClick();
        settle();
        Intent next = shadowOf(s).getNextStartedActivity();
        if (next == null) next = new Intent(s, AppMainActivity.class);
        System.out.println("next " + next);
        ActivityController<AppMainActivity> m = Robolectric.buildActivity(AppMainActivity.class, next).setup();
        settle();
        View root = m.get().findViewById(R.id.containerBody);
        dump(root, "");
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
}
