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
        android.support.v4.app.Fragment fr = ((com.sh.masterstation.ticket.adapter.MyFragmentPagerAdapter) a.mPager.getAdapter()).getItem(1);
        ListView lv = fr.getView().findViewById(R.id.app_pull_refresh_swiplist_fragment);
        System.out.println("count " + lv.getCount() + " h=" + lv.getHeight() + " last=" + lv.getLastVisiblePosition());
        for (int i = 0; i < 30; i++) lv.scrollListBy(300);
        settle();
        System.out.println("after scroll count " + lv.getCount() + " last=" + lv.getLastVisiblePosition());
        dump(lv.getChildAt(lv.getChildCount() - 1), "");
        // pull down
        List<JSONObject> t = new ArrayList<>();
        t.add(new JSONObject().put("passengerName", "李四").put("ticketType", "H"));
        OrderServices.createOrder(st, "M1", flight, t, "A");
        lv.setSelection(0);
        settle();
        View sw = fr.getView().findViewById(R.id.swipe_container_fragment);
        long now = android.os.SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 100, 50, 0));
        for (int y = 60; y < 700; y += 40) sw.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + y, 2, 100, y, 0));
        System.out.println("refreshing before up " + ((android.support.v4.widget.SwipeRefreshLayout) sw).isRefreshing());
        sw.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 800, 1, 100, 700, 0));
        System.out.println("refreshing after up " + ((android.support.v4.widget.SwipeRefreshLayout) sw).isRefreshing());
        View d = a.getWindow().getDecorView();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(d.getWidth(), d.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        java.lang.reflect.Field lf = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener"); lf.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) lf.get(sw)).onRefresh();
        settle();
        System.out.println("after pull count " + lv.getCount());
        dump(lv.getChildAt(0), "");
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
