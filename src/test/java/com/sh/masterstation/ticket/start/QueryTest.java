/*
 * Robolectric tests for the query tab of the main screen. They cover choosing places under the
 * rule that one side must be 上海, swapping them, and picking a date within the pre-sale days. They
 * also cover search history, the cached closed-sales config, news and map pages, and scanning a QR
 * code. Places live as JSON in shared preferences under TICKET_START and TICKET_END, and the tab
 * re-reads them when the main screen resumes. So the tests write preferences and then pause and
 * resume main. Results of started screens are handed back by hand through receiveResult, followed
 * by idling the main looper.
 */
package com.sh.masterstation.ticket.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.MainQueryActivity;
import com.sh.masterstation.ticket.activity.scan.MipcaActivityCapture;
import com.sh.masterstation.ticket.activity.single.SearchActivity;
import com.sh.masterstation.ticket.activity.single.SelectDateActivity;
import com.sh.masterstation.ticket.activity.single.TicketListActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.SortModel;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.squareup.timessquare.CalendarCellView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

/** The query tab - places, date, history, news, sales closed, scan, map. */
public class QueryTest extends AppTestBase {
    /**
     * Application context, used for preferences and Config calls.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes the end place under TICKET_END, the key SearchActivity is given for the end side,
     * then resumes main so the tab shows it. In these tests f "Y" allows a swap and "N" does not.
     */
    void setEnd(String name, String prov, String f) throws Exception {
        SortModel m = new SortModel();
        m.setR(name);
        m.setP(prov);
        m.setF(f);
        SharedUtil.setSharedPreferences(app, "TICKET_END", m.getJsonStr());
        resumeMain();
    }

    /** The user comes back to the main screen: the query tab re-reads its places and history. */
    void resumeMain() throws Exception {
        // The pause and resume pair runs the hooks in which the tab re-reads places and history;
        // settle() then lets the resulting work finish.
        main.pause().resume();
        settle();
    }

    String places() {
        // Joins start and end as "start-end", for example "上海-杭州".
        return text(tab(), R.id.query_start_local) + "-" + text(tab(), R.id.query_end_local);
    }

    @Test
    public void placesAreChosenFromTheListAndSwappedUnderTheShanghaiRule() throws Exception {
        openMain();
        tap(tab(), R.id.app_end_local_panel);
        Intent intent = started(SearchActivity.class);
        assertEquals("TICKET_END", intent.getStringExtra("SHARE_TAG"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("选择到达地", text(search, R.id.title));
        ((EditText) search.findViewById(R.id.filter_edit)).setText("浙江");
        ListView list = search.findViewById(R.id.country_lvcountry);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        resumeMain();
        assertEquals("上海-杭州", places());

        assertTrue(shown(tab(), R.id.query_icon)); // 杭州 has f "Y"
        tap(tab(), R.id.query_icon);
        assertEquals("杭州-上海", places());
        assertTrue(SharedUtil.getSharedPreferencesValue(app, "TICKET_START", "").contains("杭州"));
        // After the swap, 上海 is the end place and the only 上海 side, so changing it is refused with
        // a toast.
        tap(tab(), R.id.app_end_local_panel); // 上海 is the only 上海 side: refused
        assertEquals("出发地或到达地必须有一个为上海", toast());
        assertNull(started(SearchActivity.class));
        tap(tab(), R.id.query_icon);
        // Swapped back, the start is now the only 上海 side, so it cannot be changed either.
        tap(tab(), R.id.app_start_local_panel);
        assertNull(started(SearchActivity.class));

        setEnd("苏州", "江苏", "N"); // no swap for f "N"
        // f "N" hides the swap icon, and tapping it changes nothing.
        assertFalse(shown(tab(), R.id.query_icon));
        tap(tab(), R.id.query_icon);
        assertEquals("上海-苏州", places());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void dateIsPickedOnTheCalendarWithinPreSaleDaysAndPastDaysAreRefused() throws Exception {
        // With three pre-sale days, today + 4 is not selectable and tomorrow is.
        store().busConfig.put("preSaleDays", "3");
        openMain();
        tap(tab(), R.id.app_time_panel);
        Intent pick = started(SelectDateActivity.class);
        SelectDateActivity calendar = Robolectric.buildActivity(SelectDateActivity.class, pick).setup().get();
        settle();
        assertEquals("选择日期", text(calendar, R.id.title));
        ListView months = calendar.findViewById(R.id.app_calendar_view);
        assertFalse(cell(months, 4).isSelectable());
        CalendarCellView tomorrow = cell(months, 1);
        assertTrue(tomorrow.isSelectable());
        tomorrow.performClick();
        assertTrue(calendar.isFinishing());
        // The platform hands the result to the tab's own activity, which started it.
        shadowOf(tab()).receiveResult(pick, Activity.RESULT_OK, shadowOf(calendar).getResultIntent());
        // The result is handled by posted work, so the main looper must run before the label is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(tab(), R.id.start_date_week).endsWith("明天"));

        tap(tab(), R.id.app_time_panel);
        pick = started(SelectDateActivity.class);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Yesterday is fed in as a result; the tab refuses it with a toast and keeps the date it
        // had.
        shadowOf(tab()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", yesterday.getTime()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择今天或之后的时间", toast());
        assertTrue(text(tab(), R.id.start_date_week).endsWith("明天"));
    }

    @Test
    public void aRecreatedQueryScreenShowsTheDatePickedOnIt() throws Exception {
        openMain();
        // A separate MainQueryActivity, outside the main screen, so it can be recreated on its
        // own.
        ActivityController<MainQueryActivity> screen = Robolectric.buildActivity(MainQueryActivity.class).setup();
        waitForRequests();
        screen.recreate(); // as after a rotation
        waitForRequests();
        tap(screen.get(), R.id.app_time_panel);
        Intent pick = started(SelectDateActivity.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The result goes to the recreated instance, which must handle it and show the date.
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", tomorrow.getTime()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(screen.get(), R.id.start_date_week).endsWith("明天"));
    }

    /** The calendar cell of today + days (the list shows one month per row, today's month first). */
    static CalendarCellView cell(ListView months, int days) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // Counts months between today and the target day. For example, today in December and the
        // day in January of the next year gives 1 × 12 + 0 − 11 = 1, the second row. getChildAt
        // gives null for a row not laid out.
        int row = (day.get(Calendar.YEAR) - today.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - today.get(Calendar.MONTH);
        return find(months.getChildAt(row), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
    }

    static CalendarCellView find(View v, String dayOfMonth) {
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            // Month grids also show days of the neighbouring months with the same numbers, so only
            // a cell of the current month counts. A mismatch returns null so the search goes on.
            return c.isCurrentMonth() && c.getDayOfMonthTextView().getText().toString().equals(dayOfMonth) ? c : null;
        }
        // Depth-first search over child views; a view that is not a ViewGroup has no children to
        // visit, so the loop does not run.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView c = find(((ViewGroup) v).getChildAt(i), dayOfMonth);
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void searchesAreKeptNewestFirstWithoutDuplicatesAndRunAgainFromHistory() throws Exception {
        openMain();
        setEnd("杭州", "浙江", "Y");
        tap(tab(), R.id.app_btn_search);
        assertEquals("杭州", started(TicketListActivity.class).getStringExtra("arriveRegionName"));
        setEnd("苏州", "江苏", "N");
        tap(tab(), R.id.app_btn_search);
        setEnd("杭州", "浙江", "Y");
        tap(tab(), R.id.app_btn_search);

        openMain(); // kept across restarts
        assertTrue(shown(tab(), R.id.app_plate_his));
        // Searching 杭州, 苏州, 杭州 leaves two entries, newest first with no duplicate, and an empty
        // third slot, hence the trailing space.
        assertEquals("上海-杭州 上海-苏州 ", text(tab(), R.id.app_txt_his1) + " " + text(tab(), R.id.app_txt_his2)
                + " " + text(tab(), R.id.app_txt_his3));
        // Drops the intent left from the last search, so the next started() gives the one sent by
        // the history tap.
        started(TicketListActivity.class);
        tap(tab(), R.id.app_txt_his2);
        Intent again = started(TicketListActivity.class);
        assertEquals("上海", again.getStringExtra("fromRegionName"));
        assertEquals("上海", again.getStringExtra("fromProv"));
        assertEquals("苏州", again.getStringExtra("arriveRegionName"));

        tap(tab(), R.id.app_txt_his_clear);
        assertFalse(shown(tab(), R.id.app_plate_his));
        assertTrue(Config.getCollections(app).isEmpty());
    }

    @Test
    public void closedSalesRefuseSearchingAndTheBusConfigIsCachedForADay() throws Exception {
        store().busConfig.put("isClose", "Y");
        // Stores one history entry so the history tap can be checked too.
        Config.saveCollection(app, "上海-杭州-上海");
        openMain();
        setEnd("杭州", "浙江", "Y");
        tap(tab(), R.id.app_btn_search);
        assertEquals("已关闭售票", toast());
        ShadowToast.reset();
        tap(tab(), R.id.app_txt_his1);
        assertEquals("已关闭售票", toast());
        assertNull(started(TicketListActivity.class));

        store().busConfig.put("isClose", "N"); // reopened, but today's cached config still says closed
        openMain();
        ShadowToast.reset();
        tap(tab(), R.id.app_btn_search);
        assertEquals("已关闭售票", toast());

        // Sets the last update 25 h (90,000,000 ms) back, past a day, so the next opening fetches
        // the config again.
        SharedUtil.setSharedPreferences(app, "SHARE_UPDATE_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
        openMain(); // a day later it is fetched again
        tap(tab(), R.id.app_btn_search);
        assertEquals("杭州", started(TicketListActivity.class).getStringExtra("arriveRegionName"));
    }

    @Test
    public void newsAndMapOpenTheirPagesInWebActivity() throws Exception {
        openMain();
        ViewFlipper news = tab().findViewById(R.id.app_flipper_tip);
        // The second news item opens news id 2; logged out, the URL only gets isHideTitle=Y.
        news.getChildAt(1).performClick();
        Intent page = started(WebActivity.class);
        String url = Config.DOMAIN + "/showNews?webNewsId=2&isHideTitle=Y";
        assertEquals(url, page.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("新闻", text(web, R.id.title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.app_web_show_url)).getLastLoadedUrl());

        tap(tab(), R.id.app_img_query_top_map);
        page = started(WebActivity.class);
        assertEquals(Config.DOMAIN + "/map?isHideTitle=Y", page.getStringExtra("url"));
        assertEquals("地图", page.getStringExtra("title"));
    }

    @Test
    public void scannedCodeOpensInWebActivity() throws Exception {
        openMain();
        tap(tab(), R.id.app_img_query_top_scan);
        Intent scan = started(MipcaActivityCapture.class);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        ShadowSurfaceView surface = Shadow.extract(preview);
        // Robolectric creates no surface, so each registered callback is told by hand that it
        // exists, which opens the camera.
        for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder()); // the device's surface is ready: the camera starts
        }
        // The camera sits in a private field and is read by reflection to feed it frames.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame decodes to nothing, so the capture screen stays open.
        shadowOf(camera).invokePreviewCallback(frame(null, size)); // nothing in view yet
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("https://example.com/ticket?id=7", size));
        assertTrue(capture.isFinishing());

        // The capture result goes to the tab, which opens the scanned URL in WebActivity with the
        // QR title.
        shadowOf(tab()).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = started(WebActivity.class);
        assertEquals("https://example.com/ticket?id=7", page.getStringExtra("url"));
        assertEquals("二维码", page.getStringExtra("title"));
    }

    /** A camera preview frame (NV21): white, with the QR code of text in its corner. */
    static byte[] frame(String text, Camera.Size size) throws Exception {
        // An NV21 frame has a full-size Y plane plus half as many bytes of chroma, so w × h × 3 /
        // 2 bytes in all. For example, 640 × 480 gives 460,800 bytes. Filling with 255 makes the Y
        // plane white.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(yuv, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    // Dark modules set Y to 0, offset 10 pixels down and right. The preview must
                    // be at least 210 pixels wide and high, or rows wrap or run past the array.
                    if (code.get(x, y)) yuv[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        return yuv;
    }
}
