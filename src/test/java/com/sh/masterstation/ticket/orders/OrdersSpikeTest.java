package com.sh.masterstation.ticket.orders;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.config.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.OrderServices;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersSpikeTest {
    void settle() throws Exception {
        for (int i = 0; i < 15; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS); }
    }

    @Test
    public void spike() throws Exception {
        StubServer srv = StubServer.start();
        srv.reset();
        Config.DOMAIN = "http://localhost:" + srv.port() + "/";
        Config.DOMAIN_SERVICE = "http://localhost:" + srv.port() + "/service";
        Store st = srv.store();
        Config.token = st.issueToken("M1");
        String flight = st.flights.keySet().stream().filter(k -> k.startsWith("L1-" + Store.day(2).replace("-", ""))).findFirst().get();
        for (int i = 0; i < 12; i++) {
            List<JSONObject> t = new ArrayList<>();
            t.add(new JSONObject().put("passengerName", "张三" + i).put("passengerCertTypeName", "二代证").put("passengerCertNo", "310").put("ticketType", "F"));
            OrderServices.createOrder(st, "M1", flight, t, "A");
        }
        MainTicketManageActivity.currIndex = 1;
        MainTicketManageActivity a = Robolectric.buildActivity(MainTicketManageActivity.class).setup().get();
        settle();
        dump(a.getWindow().getDecorView(), "");
        ListView lv = a.findViewById(R.id.app_pull_refresh_swiplist_fragment);
        System.out.println("count " + lv.getCount());
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? name(v) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
    static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "?"; } }
}
