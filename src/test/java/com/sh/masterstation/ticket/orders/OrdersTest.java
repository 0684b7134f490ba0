/*
 * Exercises the order tab of the main screen and the order screens reached from it, using orders
 * built in the store for member M1. The order helper copies a store flight to a new id that
 * departs a given number of minutes from now, creates the order through OrderServices and can mark
 * it paid. Departure time and paid state thus decide which list an order lands in, whether it can
 * be refunded and what a refund costs. Tests read the pager's list fragments, tap row buttons,
 * answer the latest alert dialog and follow the screens each step starts, checking both the views
 * and the store's order and flight records.
 */
package com.sh.masterstation.ticket.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.activity.single.OrderDetailActivity;
import com.sh.masterstation.ticket.activity.single.OrderDetailRefundActivity;
import com.sh.masterstation.ticket.activity.single.PayResultActivity;
import com.sh.masterstation.ticket.adapter.MyFragmentPagerAdapter;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.MyOrderModel;
import com.sh.masterstation.ticket.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import stubserver.OrderServices;

/** Tab 2: the three order lists, cancel, detail, pay and refund, against the stand-in's orders. */
public class OrdersTest extends AppTestBase {

    /**
     * Runs before each test, so every one starts logged in.
     */
    @Before
    public void logIn() {
        logInMember();
    }

    /** An order of M1 (张三 full price; with kid also 李四 half price with 小明) on a bus leaving in `minutes`. */
    private String order(long minutes, boolean paid, boolean kid) throws Exception {
        // Departure is now plus the given minutes; a negative count gives a bus that has already
        // left.
        LocalDateTime at = LocalDateTime.now().plusMinutes(minutes);
        // Copies the first stored flight under a fresh id with its own date, time and 45 seats, so
        // each order gets a flight of its own.
        JSONObject bus = new JSONObject(store().flights.values().iterator().next().toString())
                .put("flightActualPriceId", "X" + store().nextId("F")).put("flightDate", at.toLocalDate().toString())
                .put("flightTime", String.format("%02d:%02d", at.getHour(), at.getMinute())).put("remainCount", "45");
        store().flights.put(bus.getString("flightActualPriceId"), bus);
        List<JSONObject> tickets = new ArrayList<>();
        // Adult full-price ticket (type F) with 3 of insurance; the half-price ticket (type H)
        // names a child riding free.
        tickets.add(new JSONObject().put("passengerName", "张三").put("passengerCertTypeName", "二代证")
                .put("passengerCertNo", "310101199001011234").put("seatNo", "5").put("ticketType", "F").put("insuAmount", "3"));
        if (kid) {
            tickets.add(new JSONObject().put("passengerName", "李四").put("ticketType", "H")
                    .put("isWithKid", "Y").put("kidName", "小明"));
        }
        // Creating the order takes seats from the flight, as the cancel test sees 45 drop to 43
        // for two tickets.
        String id = OrderServices.createOrder(store(), "M1", bus.getString("flightActualPriceId"), tickets, "A")
                .getString("ticketOrderId");
        // Paying directly in the store skips the pay screens.
        if (paid) {
            OrderServices.markPaid(store(), id);
        }
        return id;
    }

    /** The main screen's tab 2 opened on the page (0 待出行, 1 待支付, 2 历史). */
    private MainTicketManageActivity openTab(int page) throws Exception {
        // Set before the screen opens so the pager starts on that page.
        MainTicketManageActivity.currIndex = page;
        openMain();
        tap(main.get(), R.id.channel2);
        return (MainTicketManageActivity) tab();
    }

    private View page(int index) {
        // Reads the page's view through the pager's adapter of the current tab screen.
        return ((MyFragmentPagerAdapter) ((MainTicketManageActivity) tab()).mPager.getAdapter()).getItem(index).getView();
    }

    private ListView list(int index) {
        return page(index).findViewById(R.id.app_pull_refresh_swiplist_fragment);
    }

    private <T extends Activity> T start(Class<T> type, String key, String value) throws Exception {
        return open(type, new Intent().putExtra(key, value));
    }

    private void answer(int button) throws Exception {
        // Taps a button of the newest alert dialog, so it must follow the step that opens one.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    @Test
    public void listsShowEachKindTenAPageWithLoadMoreAndPull() throws Exception {
        // One paid order that has already departed, then eleven unpaid ones leaving in 30 hours,
        // first being the oldest of these.
        String departed = order(-60, true, false);
        String first = order(30 * 60, false, false);
        for (int i = 0; i < 10; i++) {
            order(30 * 60, false, false);
        }
        openTab(1);
        ListView unpaid = list(1);
        // The first page holds 10 rows, newest first, plus the footer row.
        assertEquals(10 + 1, unpaid.getCount()); // and the footer
        View row = unpaid.getChildAt(0);
        assertEquals("待支付", text(row, R.id.app_txt_order_state));
        assertEquals("上海长途客运总站 - 杭州", text(row, R.id.app_txt_order_start));
        assertTrue(text(row, R.id.app_txt_order_end).endsWith("开 3检票口"));
        assertEquals("张三", text(row, R.id.app_txt_order_people));
        assertEquals("￥103.00", text(row, R.id.app_txt_order_price));
        // An unpaid row offers pay and cancel but no refund, and the more-footer stays hidden
        // while only the first page has loaded.
        assertTrue(shown(row, R.id.app_btn_order_pay) && shown(row, R.id.app_btn_order_cancel));
        assertTrue(!shown(row, R.id.app_btn_order_refund) && !shown(page(1), R.id.foot_txt_more));

        // Scrolling well past the end loads the next page, which brings the eleventh order, the
        // oldest, to position 10 and shows the footer.
        for (int i = 0; i < 30; i++) {
            unpaid.scrollListBy(300); // to the end: the next page loads
        }
        waitForRequests();
        assertEquals(11 + 1, unpaid.getCount());
        assertEquals(first, ((MyOrderModel) unpaid.getItemAtPosition(10)).getTicketOrderId());
        assertTrue(shown(page(1), R.id.foot_txt_more));

        String newest = order(30 * 60, false, false);
        // Pull down: the end of the spinner calls the listener the fragment set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page(1).findViewById(R.id.swipe_container_fragment))).onRefresh();
        waitForRequests();
        // After the refresh the order made just now comes first, and the list grows to 12 rows
        // plus the footer.
        assertEquals(12 + 1, unpaid.getCount());
        assertEquals(newest, ((MyOrderModel) unpaid.getItemAtPosition(0)).getTicketOrderId());

        // The upcoming list is empty because the only paid order has departed; that order shows in
        // history with neither refund nor pay.
        tap(tab(), R.id.app_txt_ind1);
        assertTrue(shown(page(0), R.id.app_plate_footview));
        assertEquals("您还没有新的订单", text(page(0), R.id.footview_txt_empty));
        tap(tab(), R.id.app_txt_ind3);
        row = list(2).getChildAt(0);
        assertEquals(departed, text(row, R.id.app_txt_order_id));
        assertEquals("已支付", text(row, R.id.app_txt_order_state));
        assertTrue(!shown(row, R.id.app_btn_order_refund) && !shown(row, R.id.app_btn_order_pay));
    }

    @Test
    public void aRecreatedScreenShowsItsListsAgain() throws Exception {
        String id = order(30 * 60, false, false);
        // Starts directly on the unpaid page, then recreates the activity.
        MainTicketManageActivity.currIndex = 1;
        ActivityController<MainTicketManageActivity> screen = Robolectric.buildActivity(MainTicketManageActivity.class).setup();
        waitForRequests();
        screen.recreate(); // as after a rotation
        waitForRequests();
        // After recreation the page fragment is found by the tag FragmentPagerAdapter gives it,
        // pager id and position, and its list must hold the order again.
        Fragment shown = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":1");
        ListView unpaid = shown.getView().findViewById(R.id.app_pull_refresh_swiplist_fragment);
        assertEquals(id, ((MyOrderModel) unpaid.getItemAtPosition(0)).getTicketOrderId());
    }

    @Test
    public void cancelAsksFirstThenGivesTheSeatsBack() throws Exception {
        String id = order(30 * 60, false, true);
        String flight = store().orders.get(id).getJSONObject("orderDetailInfo").getString("flightPriceId");
        // Two tickets took two of the flight's 45 seats.
        assertEquals("43", store().flights.get(flight).getString("remainCount"));
        openTab(1);

        tap(list(1).getChildAt(0).findViewById(R.id.app_btn_order_cancel));
        assertEquals("取消订单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Declining leaves the order in status "0".
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", store().orders.get(id).getString("ticketOrderStatus"));

        tap(list(1).getChildAt(0).findViewById(R.id.app_btn_order_cancel));
        // Confirming cancels the order, returns both seats, and empties the unpaid list down to
        // its footer view.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("取消成功"));
        assertEquals("已取消", store().orders.get(id).getString("ticketOrderStatusName"));
        assertEquals("45", store().flights.get(flight).getString("remainCount"));
        assertTrue(shown(page(1), R.id.app_plate_footview));

        // An order paid meanwhile (list not yet reloaded) is refused.
        String paid = order(30 * 60, false, false);
        // Switching away and back reloads the unpaid list so it shows the new order; it is then
        // paid in the store without a reload, and the cancel is refused.
        tap(tab(), R.id.app_txt_ind1);
        tap(tab(), R.id.app_txt_ind2);
        OrderServices.markPaid(store(), paid);
        tap(list(1).getChildAt(0).findViewById(R.id.app_btn_order_cancel));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("该订单不能取消"));
    }

    @Test
    public void rowOpensTheReadOnlyDetailOfEveryTicket() throws Exception {
        String id = order(30 * 60, false, true);
        openTab(1);
        // A row tap opens the detail with no action, so neither the buy nor the refund area shows
        // and the ticket boxes stay hidden.
        list(1).performItemClick(list(1).getChildAt(0), 0, 0);
        OrderDetailActivity detail = next(OrderDetailActivity.class);

        assertEquals(id, text(detail.rootView, R.id.app_txt_order_id));
        assertEquals("￥154.00", text(detail.rootView, R.id.app_txt_order_total));
        assertEquals("(共 2 张)", text(detail.rootView, R.id.app_txt_order_count));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.app_plate_buy).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.order_plate_refund).getVisibility());
        View plate = detail.findViewById(R.id.order_detail_plate);
        View adult = ((android.view.ViewGroup) plate).getChildAt(0), child = ((android.view.ViewGroup) plate).getChildAt(1);
        assertEquals("上海长途客运总站 - 杭州", text(adult, R.id.app_txt_order_station));
        assertEquals("乘车人:张三", text(adult, R.id.app_txt_order_people));
        assertEquals("座位号:5", text(adult, R.id.app_txt_order_steat));
        assertEquals("全  票:￥98.00", text(adult, R.id.app_txt_order_amount));
        assertEquals("出行保障:￥3.00", text(adult, R.id.app_txt_order_insu));
        assertEquals("二代证:310101199001011234", text(adult, R.id.app_txt_order_card));
        assertEquals("上车地点:中兴路1666号", text(adult, R.id.app_txt_order_addr));
        assertEquals("检票口:3", text(adult, R.id.app_txt_order_checkin));
        assertEquals("待支付", text(adult, R.id.app_txt_order_state));
        // The adult's kid line is empty, while the half-price ticket names the child riding free.
        assertEquals("", text(adult, R.id.app_txt_order_kid));
        assertEquals("半  票:￥49.00", text(child, R.id.app_txt_order_amount));
        assertEquals("免票携童:小明", text(child, R.id.app_txt_order_kid));
        assertTrue(!shown(adult, R.id.app_check_order_selected));

        // An id with no order in the store shows a toast and closes the screen.
        OrderDetailActivity unknown = start(OrderDetailActivity.class, "orderRecId", "T999");
        assertTrue(ShadowToast.showedToast("订单不存在"));
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void payOffersTheConfiguredWaysAndShowsTheResult() throws Exception {
        String id = order(30 * 60, false, false);
        openTab(1);
        // The pay button opens the detail ready to pay, with a countdown that reads 14 minutes for
        // an order just made.
        tap(list(1).getChildAt(0).findViewById(R.id.app_btn_order_pay));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertTrue(shown(detail.rootView, R.id.app_plate_buy));
        assertTrue(text(detail.rootView, R.id.app_txt_pay_time).startsWith("支付倒计时：14 分"));

        // With the default config both pay ways are offered.
        tap(detail, R.id.app_plate_buy);
        Dialog ways = ShadowDialog.getLatestDialog();
        assertTrue(ways.findViewById(R.id.app_plate_pay_ali).getVisibility() == View.VISIBLE
                && ways.findViewById(R.id.app_plate_pay_wx).getVisibility() == View.VISIBLE);
        tap(ways.findViewById(R.id.app_plate_pay_wx));
        idleFor(2000); // the app waits 2 s before WeChat
        waitForRequests();
        next(WXPayEntryActivity.class); // the stand-in answers "cancelled"
        // A cancelled WeChat payment leads to the failure screen, whose next button returns to a
        // detail that can still be paid.
        PayResultActivity result = next(PayResultActivity.class);
        assertEquals("支付失败", text(result.rootView, R.id.app_txt_pay1));
        tap(result, R.id.app_btn_do_next);
        detail = next(OrderDetailActivity.class);
        assertTrue(shown(detail.rootView, R.id.app_plate_buy));

        // Setting the configured way to alipay hides the WeChat choice; with PayTask.PAID set,
        // paying succeeds and the detail reopens without the buy area.
        Config.busConfig = store().busConfig.put("thirdPayType", "alipay").toString();
        PayTask.PAID = true;
        tap(detail, R.id.app_plate_buy);
        ways = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, ways.findViewById(R.id.app_plate_pay_wx).getVisibility());
        tap(ways.findViewById(R.id.app_plate_pay_ali));
        result = next(PayResultActivity.class);
        assertEquals("支付成功", text(result.rootView, R.id.app_txt_pay1));
        tap(result, R.id.app_btn_do_next);
        detail = next(OrderDetailActivity.class);
        assertEquals(id, text(detail.rootView, R.id.app_txt_order_id));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.app_plate_buy).getVisibility());
    }

    /** Alipay's library answering nothing, as when it cannot start. */
    @Implements(PayTask.class)
    public static class PayTaskThatCannotStart {
        /**
         * Robolectric calls this in place of PayTask.pay in any test that lists this shadow; the
         * app must treat the empty answer as a failed payment, as the test below checks.
         */
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            return "";
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PayTaskThatCannotStart.class, instrumentedPackages = "com.alipay.sdk.app")
    public void alipayThatCannotStartShowsTheFailure() throws Exception {
        Config.busConfig = store().busConfig.put("thirdPayType", "alipay").toString();
        // Opens the detail straight in pay mode on a fresh unpaid order.
        OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent()
                .putExtra("orderRecId", order(30 * 60, false, false)).putExtra("orderAction", "pay"));
        tap(detail, R.id.app_plate_buy);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.app_plate_pay_ali));
        assertEquals("支付失败", text(next(PayResultActivity.class).rootView, R.id.app_txt_pay1));
    }

    @Test
    public void refundPicksTicketsQuotesAndRefunds() throws Exception {
        // Paid order leaving in five hours, with the adult and the half-price tickets.
        String id = order(5 * 60, true, true);
        openTab(0);
        tap(list(0).getChildAt(0).findViewById(R.id.app_btn_order_refund));
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        assertTrue(shown(detail.rootView, R.id.order_plate_refund));
        // In refund mode the pay-time line carries the refund rule text.
        assertEquals("班次发车后不允许改签/退票", text(detail.rootView, R.id.app_txt_pay_time));
        // Submitting with nothing checked is refused; select-all then picks both tickets.
        tap(detail, R.id.app_btn_refund_submit);
        assertTrue(ShadowToast.showedToast("请选择需要退票的车票"));
        tap(detail, R.id.app_check_order_selected_all);
        tap(detail, R.id.app_btn_refund_submit);

        OrderDetailRefundActivity refund = next(OrderDetailRefundActivity.class);
        assertEquals(id, text(refund.rootView, R.id.app_txt_order_id));
        // Worked at the 10% rate for five hours out: the 98.00 fare loses 9.80 and refunds 88.20,
        // the 49.00 half fare refunds 44.10, together 132.30.
        assertEquals("￥132.30", text(refund.rootView, R.id.app_txt_order_total));
        View adult = ((android.view.ViewGroup) refund.findViewById(R.id.order_detail_plate)).getChildAt(0);
        assertEquals("退票金额：88.20", text(adult, R.id.app_txt_order_refund_amount));
        assertEquals("手续费：9.80", text(adult, R.id.app_txt_order_refund_fee));
        assertEquals("手续费费率：10%", text(adult, R.id.app_txt_order_refund_fee_rate));
        assertTrue(text(refund.rootView, R.id.app_txt_refund_tip).startsWith("发车前24小时以上"));

        // The refund needs the agreement box and then a confirm dialog; success closes the refund
        // screen.
        tap(refund, R.id.app_plate_buy);
        assertTrue(ShadowToast.showedToast("请先同意退款须知"));
        tap(refund, R.id.app_check_refund_agreement);
        tap(refund, R.id.app_plate_buy);
        assertEquals("确定要退款吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("退票成功"));
        assertTrue(refund.isFinishing());

        // Pausing and resuming the main screen reloads the lists: the upcoming list keeps only its
        // footer view, and history shows the order as refunded.
        main.pause().resume(); // back on the list, which reloads
        waitForRequests();
        assertEquals(1, list(0).getCount());
        tap(tab(), R.id.app_txt_ind3);
        assertEquals("已退票", text(list(2).getChildAt(0), R.id.app_txt_order_state));
    }

    @Test
    public void refundFeeFollowsTimeToDepartureAndOnlyPaidTicketsBeforeDeparture() throws Exception {
        // Each case holds minutes to departure, expected rate and refund of the 98.00 fare: 30
        // hours out takes 5% (98.00 less 4.90 is 93.10), 90 minutes out takes 20% (98.00 less
        // 19.60 is 78.40).
        String[][] cases = {{"" + 30 * 60, "5%", "93.10"}, {"90", "20%", "78.40"}};
        for (String[] c : cases) {
            // Opens the refund quote directly with a ticket detail id made of the order id
            // followed by "-1".
            OrderDetailRefundActivity quote = start(OrderDetailRefundActivity.class, "ticketDetailIds",
                    order(Long.parseLong(c[0]), true, false) + "-1");
            View row = ((android.view.ViewGroup) quote.findViewById(R.id.order_detail_plate)).getChildAt(0);
            assertEquals("手续费费率：" + c[1], text(row, R.id.app_txt_order_refund_fee_rate));
            assertEquals("退票金额：" + c[2], text(row, R.id.app_txt_order_refund_amount));
        }
        // A departed bus and an unpaid order are each refused with their own toast.
        start(OrderDetailRefundActivity.class, "ticketDetailIds", order(-60, true, false) + "-1");
        assertTrue(ShadowToast.showedToast("班次已发车，不能退票"));
        start(OrderDetailRefundActivity.class, "ticketDetailIds", order(30 * 60, false, false) + "-1");
        assertTrue(ShadowToast.showedToast("车票待支付，不能退票"));
    }
}
