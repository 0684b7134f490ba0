package com.sh.masterstation.ticket.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.activity.single.CreateTicketActivity;
import com.sh.masterstation.ticket.activity.single.EditReceiversActivity;
import com.sh.masterstation.ticket.activity.single.LoginActivity;
import com.sh.masterstation.ticket.activity.single.OrderDetailActivity;
import com.sh.masterstation.ticket.activity.single.PayResultActivity;
import com.sh.masterstation.ticket.activity.single.SelectDateActivity;
import com.sh.masterstation.ticket.activity.single.TicketListActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.OrderServices;
import stubserver.Store;

/** From the query screen's 查询 through the bus list and the order form to paying. */
public class BookingTest extends AppTestBase {

    /**
     * Controller of the bus list that search built last; cycling it through pause, stop, restart,
     * start and resume replays a return to the screen.
     */
    private ActivityController<TicketListActivity> list;
    /**
     * Controller of the order form that openForm built last; pause().resume() on it stands for
     * coming back from the passenger editor.
     */
    private ActivityController<CreateTicketActivity> form;

    @Test
    public void searchShowsTheBusesOfTheRouteAndDay() throws Exception {
        search(null, null); // a missing place is refused (closed sales: QueryTest)
        assertEquals("请输入到达地", toast());

        // With 杭州 stored, the search starts the list, and the list is built from that started
        // intent.
        TicketListActivity tl = search("杭州", "浙江");
        assertEquals("上海-杭州", text(tl, R.id.title));
        assertEquals("6班次", text(tl, R.id.sub_title));
        // Row 0's texts come in layout order: time, both stations, price, seats left, distance,
        // class, seat choice, duration, bus type and size.
        assertEquals(Arrays.asList("07:30", "上海长途客运总站", "杭州杭州客运中心站", "￥ 98.00", "45张", "180公里", "高一级",
                "不可选座", "2.5小时", "大型", "45座"), texts(row(tl, 0)));
        assertEquals("可选座", text(row(tl, 1), R.id.app_txt_select_seat));
        // row(-1) is the list's header view: a label and the related-town links, the last link
        // empty.
        assertEquals(Arrays.asList("相关推荐:", "苏州", "南京", ""), texts(row(tl, -1)));
        // The header button shows the free-child counts, and hides them again.
        tap(tl, R.id.app_btn_func);
        assertEquals("隐藏免票儿童", text(tl, R.id.app_btn_func));
        // Showing free children appends that bus's free-child places to its seat count.
        assertEquals("45张(2免)", text(row(tl, 0), R.id.app_txt_ticket));
        tap(tl, R.id.app_btn_func);
        assertEquals("45张", text(row(tl, 0), R.id.app_txt_ticket));

        // Sales closed while the list is open: it shows why, and no bus can be picked.
        store().busConfig.put("isClose", "Y");
        list.pause().stop().restart().start().resume();
        waitForRequests();
        assertEquals("已关闭售票", text(tl, R.id.app_txt_close_tip));
        click(tl, 0);
        assertEquals("已关闭售票", toast());
        // No activity was started: picking a bus stopped at the toast.
        assertNull(shadowOf(tl).getNextStartedActivity());
    }

    @Test
    public void theDayChangesWithinThePreSaleWindow() throws Exception {
        store().busConfig.put("preSaleDays", "2");
        // Flight keys join the line id, the day with its dashes removed and the departure time;
        // distinct counts on days 1 and 2 let later assertions tell which day the list shows.
        store().flights.get("L1-" + Store.day(1).replace("-", "") + "-0730").put("remainCount", "3");
        store().flights.get("L1-" + Store.day(2).replace("-", "") + "-0730").put("remainCount", "2");
        TicketListActivity tl = search("杭州", "浙江");
        // Stepping back from today is refused.
        tap(tl, R.id.app_txt_pre);
        assertEquals("请选择今天或之后的时间", toast());
        tap(tl, R.id.app_txt_next);
        assertEquals("3张", text(row(tl, 0), R.id.app_txt_ticket));
        // A second step forward is refused, and the toast names the window's length.
        tap(tl, R.id.app_txt_next);
        assertEquals("请选择预售期内的时间(2天)", toast());

        tl.findViewById(R.id.app_plate_current).performClick();
        Intent pick = shadowOf(tl).getNextStartedActivity();
        assertEquals(SelectDateActivity.class.getName(), pick.getComponent().getClassName());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 2);
        // The date picker is never run: its result is fed straight back with a Date two days
        // ahead, and the list reloads for that day.
        shadowOf(tl).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", day.getTime()));
        waitForRequests();
        assertEquals("2张", text(row(tl, 0), R.id.app_txt_ticket));
    }

    @Test
    public void filtersAndRelatedDestinations() throws Exception {
        TicketListActivity tl = search("杭州", "浙江");
        // A related link reloads the list in place for that town, after which the header offers
        // different links, so related1 leads back to 杭州.
        tap(row(tl, -1).findViewById(R.id.app_txt_related2));
        assertEquals("上海-南京", text(tl, R.id.title));
        assertEquals("1班次", text(tl, R.id.sub_title));
        tap(row(tl, -1).findViewById(R.id.app_txt_related1));
        assertEquals("上海-杭州", text(tl, R.id.title));

        // Each filter opens the same checkbox dialog that picker() reads; the departure filter
        // offers both origin stations, and choosing the south one leaves two buses.
        assertEquals(Arrays.asList("上海长途客运总站", "上海南站长途客运站"), filter(tl, R.id.app_plate_tl_action1, "上海南站长途客运站"));
        assertEquals("2班次", text(tl, R.id.sub_title));
        // Submitting with nothing ticked; only one arrival station is offered.
        assertEquals(Arrays.asList("杭州客运中心站"), filter(tl, R.id.app_plate_tl_action2, null));
        // Filters combine, so the afternoon slot on top of the station choice leaves a single bus,
        // which leaves at 16:00.
        assertEquals(Arrays.asList("上午(06:00-12:00)", "下午(12:00-18:00)", "晚上(18:00-24:00)"),
                filter(tl, R.id.app_plate_tl_action3, "下午(12:00-18:00)"));
        assertEquals("1班次", text(tl, R.id.sub_title));
        assertEquals("16:00", text(row(tl, 0), R.id.app_txt_time));
    }

    @Test
    public void pickingABusNeedsSeatsAndALogin() throws Exception {
        // The first bus to 南京 has no seats left in the seed data, so picking it only shows a
        // toast.
        TicketListActivity tl = search("南京", "江苏");
        click(tl, 0);
        assertEquals("本班次已售完", toast());
        assertNull(shadowOf(tl).getNextStartedActivity());

        tl = search("杭州", "浙江");
        click(tl, 0);
        assertEquals("请先登录", toast());
        // Without a token the list sends the user to log in instead of to the form.
        assertEquals(LoginActivity.class.getName(), shadowOf(tl).getNextStartedActivity().getComponent().getClassName());
        // Back from a successful login, the list goes on to the order form by itself.
        logInMember();
        list.pause().stop().restart().start().resume();
        waitForRequests();
        CreateTicketActivity ct = openForm();
        assertEquals("填写订单", text(ct, R.id.title));
        // The route block is read two parents above the start station: stations, class, day with
        // departure time, and distance.
        assertEquals(Arrays.asList("上海长途客运总站", "高一级", "杭州杭州客运中心站", Store.day(0) + " 07:30 发车", "180公里"),
                texts(ct.findViewById(R.id.app_txt_start).getParent().getParent()));
        assertEquals("请于发车前30分钟到站检票。", text(ct, R.id.app_txt_system_notice).trim());
        // Bus 0 offers neither seat choice nor insurance, so both plates are hidden.
        assertEquals(View.GONE, ct.findViewById(R.id.app_plate_seat).getVisibility());
        assertEquals(View.GONE, ct.findViewById(R.id.app_plate_insu_all).getVisibility());

        // Bus 1 offers both, so the same plates show.
        ct = book(1);
        assertEquals(View.VISIBLE, ct.findViewById(R.id.app_plate_seat).getVisibility());
        assertEquals(View.VISIBLE, ct.findViewById(R.id.app_plate_insu_all).getVisibility());
        assertEquals("乘意险5元", text(ct, R.id.app_txt_insu_item2_title));
    }

    @Test
    public void passengersAreAddedAndEdited() throws Exception {
        CreateTicketActivity ct = book(0);
        // The picker offers only the seed adult at first.
        assertEquals(Arrays.asList("张三"), picker(ct, R.id.app_btn_add_pepole, null, false));
        // The dialog's title row opens the editor for a new passenger.
        ShadowDialog.getLatestDialog().findViewById(R.id.app_plate_pop_title).performClick();
        EditReceiversActivity er = next(EditReceiversActivity.class);
        assertEquals("添加乘车人", text(er, R.id.title));
        assertEquals("二代证", text(er, R.id.app_txt_card_type));
        er.findViewById(R.id.app_btn_submit).performClick();
        // ToastUtil posts every toast to the main looper, so the looper is idled before the toast
        // is read; no request is involved.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入真实姓名", toast());
        ((EditText) er.findViewById(R.id.app_edit_name)).setText("小明");
        ((EditText) er.findViewById(R.id.app_edit_card_no)).setText("310101201506010035");
        // Changing the card number is checked at once, and the number here is refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("身份证无效，不是合法的身份证号码", toast());
        ((EditText) er.findViewById(R.id.app_edit_card_no)).setText("310101201506010034");
        // onDateSet is called directly with a future date; the editor refuses it and keeps the
        // birthday and sex it took from the card number.
        er.onDateSet(null, 2999, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择正确的生日", toast());
        assertEquals("男", text(er, R.id.app_txt_sex));
        assertEquals("2015-06-01", text(er, R.id.app_txt_birth));
        // tap waits for the save request, after which the editor finishes.
        tap(er, R.id.app_btn_submit);
        assertTrue(er.isFinishing());
        assertEquals("Y", passenger("小明").getString("isEnableHalfPrice"));

        // Back on the form, the picker opens again with the new passenger; its edit icon edits him.
        form.pause().resume();
        waitForRequests();
        assertEquals(Arrays.asList("张三", "小明"), picker(ct, 0, null, false));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.app_plate_pop)).getChildAt(1)
                .findViewById(R.id.app_img_pop_edit).performClick();
        er = next(EditReceiversActivity.class);
        assertEquals("修改乘车人", text(er, R.id.title));
        assertEquals("310101201506010034", text(er, R.id.app_edit_card_no));
        ((EditText) er.findViewById(R.id.app_edit_name)).setText("王小明");
        tap(er, R.id.app_btn_submit);
        assertEquals("操作成功", toast());
        form.pause().resume();
        waitForRequests();
        // Ticking the renamed passenger and submitting fills the form's passenger card.
        assertEquals(Arrays.asList("张三", "王小明"), picker(ct, 0, "王小明", true));
        assertEquals("二代证:310101201506010034", text(ct, R.id.app_txt_pepole_card));
        // The edit changed the stored record instead of adding one, so there are still two.
        assertEquals(2, store().passengers.size());
    }

    @Test
    public void halfPriceChildrenAndInsurance() throws Exception {
        // child() writes passengers straight into the store, owned by M1 and allowed to take a
        // child and to pay half.
        child("小明", "310101201506010034");
        child("小红", "310101201603010044");
        CreateTicketActivity ct = book(1);
        // Adding a child before any passenger is chosen is refused.
        ct.findViewById(R.id.app_btn_add_kid).performClick();
        assertToast("请选择乘车人");
        picker(ct, R.id.app_btn_add_pepole, "小明", true);
        ct.findViewById(R.id.app_btn_add_kid).performClick();
        // Adding a child is refused for this passenger.
        assertToast("请选择可以携童的乘车人");
        ct.findViewById(R.id.app_btn_pepole_type).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("半价需身高1米5以下", shadowOf(confirm).getMessage());
        // Accepting the height prompt switches the passenger to a half fare.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("半价票", text(ct, R.id.app_btn_pepole_type));
        // Bus 1's half fare is 47.50, plus the 2.00 service fee, giving 49.5.
        assertEquals("￥ 49.5", text(ct, R.id.app_txt_total));

        // Only an adult may take a child ("N"), up to one child each; the child goes with the first.
        picker(ct, R.id.app_btn_add_pepole, "小明", false);
        picker(ct, 0, "张三", true);
        ct.findViewById(R.id.app_btn_pepole_type).performClick();
        assertToast("该用户不支持半价");
        picker(ct, R.id.app_btn_add_kid, "小明", false);
        assertEquals(Arrays.asList("小明", "小红"), picker(ct, 0, "小红", true));
        // Two children for one adult is more than allowed, so the form refuses.
        assertToast("请选择正确的携童数（1人)");
        picker(ct, R.id.app_btn_add_kid, "小红", true);
        assertEquals("小红", text(ct.findViewById(R.id.app_plate_kid), R.id.app_txt_pepole_name));
        // The half-fare passenger is ticked again, so the order holds one full and one half ticket
        // plus a child.
        picker(ct, R.id.app_btn_add_pepole, "小明", true);

        // Insurance: an option is chosen by a tap; with none chosen, buying asks first.
        ct.findViewById(R.id.app_plate_insu_item2).performClick();
        // Item 2 costs 5 per person: 95 + 47.50 + 2 × 5 + 2 × 2.00 = 156.50.
        assertEquals("￥ 156.5", text(ct, R.id.app_txt_total));
        // A second tap clears the choice, so buying brings up the insurance prompt, and its submit
        // button is pressed.
        ct.findViewById(R.id.app_plate_insu_item2).performClick();
        ct.findViewById(R.id.app_plate_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_txt_pop_submit).performClick();
        waitForRequests();
        JSONObject order = store().orders.get("T101");
        // Sums of the order: tickets 95 + 47.50 = 142.50, insurance 6.00 for two, service 2 × 2.00
        // = 4.00, total 152.50.
        assertEquals(Arrays.asList("142.50", "6.00", "4.00", "152.50", "1", "1"), Arrays.asList(order.getString("ticketAmount"),
                order.getString("insuAmount"), order.getString("serviceFeeAmount"), order.getString("orderAmount"),
                order.getString("ticketHalfCount"), order.getString("kidCount")));

        // With half fares switched off for bus 0, switching a passenger to half price is refused
        // because of the ticket.
        store().flights.get(flight(0)).put("isSaleHalfPrice", "N");
        ct = book(0);
        picker(ct, R.id.app_btn_add_pepole, "小明", true);
        ct.findViewById(R.id.app_btn_pepole_type).performClick();
        assertToast("该票不支持半价");

        // A child goes with a passenger who may take one, whoever was chosen first.
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        picker(ct, R.id.app_btn_add_kid, "小红", true);
        OrderServices.markPaid(store(), "T101");
        buy(ct);
        // The child's name sits on the order's second ticket detail.
        assertEquals("小红", store().orders.get("T102").getJSONArray("ticketOrderDetailList").getJSONObject(1).getString("kidName"));
    }

    @Test
    public void seatsAreChosenOnTheSeatPage() throws Exception {
        CreateTicketActivity ct = book(1);
        ct.findViewById(R.id.app_plate_seat).performClick();
        assertToast("请选择乘车人");
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        assertEquals("座位随机选择", text(ct, R.id.app_txt_seat));
        ct.findViewById(R.id.app_plate_seat).performClick();
        Intent page = shadowOf(ct).getNextStartedActivity();
        // The seat page URL carries the passenger count and the bus's seat layout; seatDetail is
        // empty because no seat is picked yet.
        assertEquals(Config.DOMAIN + "/select-seat-detail?seatCount=1&seatDetail=&seatMap=2-2&seatNoMap=1-45",
                page.getStringExtra("url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The object registered as appjs is the WebActivity itself; calling setSeat stands for the
        // page choosing seat 12 and sets the activity's result.
        WebActivity appjs = (WebActivity) shadowOf((android.webkit.WebView) web.findViewById(R.id.app_web_show_url))
                .getJavascriptInterface("appjs");
        appjs.setSeat("{\"seatNos\":\"12\",\"isSeatAdjust\":\"N\"}");
        // That result is handed to the form as if the seat page had returned.
        shadowOf(ct).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", text(ct, R.id.app_txt_seat));

        ct.findViewById(R.id.app_plate_buy).performClick();
        // Cancelling the insurance prompt still places the order, only without insurance.
        ShadowDialog.getLatestDialog().findViewById(R.id.app_txt_pop_cancel).performClick();
        waitForRequests();
        assertEquals("12", store().orders.get("T101").getJSONArray("ticketOrderDetailList").getJSONObject(0).getString("seatNo"));
    }

    @Test
    public void priceBreakdown() throws Exception {
        child("小明", "310101201506010034");
        CreateTicketActivity ct = book(0);
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        picker(ct, R.id.app_btn_add_pepole, "小明", true);
        // Two full fares plus fees: 2 × 98.00 + 2 × 2.00 = 200.
        assertEquals(Arrays.asList("￥ 200.0", "(共2人)", "服务费:2.00/人"), texts(ct.findViewById(R.id.app_txt_total).getParent().getParent()));
        ct.findViewById(R.id.app_plate_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("价格明细", "全价票", "￥98.00 × 2", "保险", "￥0 × 2", "服务费", "￥2.0 × 2", "￥ 200.0 元",
                "服务费:2.00/人", "收起明细", "关闭"), texts(detail.findViewById(R.id.app_plate_pop_detail).getParent().getParent()));
        // The dialog's buy area closes the dialog.
        detail.findViewById(R.id.app_plate_pop_buy).performClick();
        assertTrue(!detail.isShowing());

        ((ViewGroup) ct.findViewById(R.id.app_plate_pepole)).getChildAt(1).findViewById(R.id.app_btn_pepole_type).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 98 + 49 + 2 × 2.00 = 151.
        assertEquals("￥ 151.0", text(ct, R.id.app_txt_total));
        ct.findViewById(R.id.app_plate_detail).performClick();
        detail = ShadowDialog.getLatestDialog();
        assertEquals("￥98.00 × 1", text(detail.getWindow().getDecorView(), R.id.app_txt_pop_ticket));
        assertEquals("￥49.00 × 1", text(detail.getWindow().getDecorView(), R.id.app_txt_pop_halfticket));
        // The half-price passenger pays the service fee too, as in the form's total.
        assertEquals("￥2.0 × 2", text(detail.getWindow().getDecorView(), R.id.app_txt_pop_service));
        assertEquals("￥ 151.0 元", text(detail.getWindow().getDecorView(), R.id.app_txt_pop_total));
    }

    @Test
    public void anOrderIsRefusedOnSeatsLeftAmountsAndAnUnpaidOrder() throws Exception {
        child("小明", "310101201506010034");
        store().flights.get(flight(0)).put("remainCount", "1");
        CreateTicketActivity ct = book(0);
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        picker(ct, R.id.app_btn_add_pepole, "小明", true);
        buy(ct);
        assertToast("余票不足");
        store().flights.get(flight(0)).put("remainCount", "45").put("price", "99.00");
        buy(ct);
        assertToast("订单金额有误");
        // Neither refusal created an order.
        assertTrue(store().orders.isEmpty());

        // The order screen opens to pay; the seats are taken; a second order waits for the first.
        ct = book(1);
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        ct.findViewById(R.id.app_plate_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.app_txt_pop_cancel).performClick();
        waitForRequests();
        assertEquals("创建订单成功！", toast());
        Intent detail = shadowOf(ct).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("T101", "pay"), Arrays.asList(detail.getStringExtra("orderRecId"), detail.getStringExtra("orderAction")));
        assertEquals("0", store().orders.get("T101").getString("ticketOrderStatus"));
        // Creating the order already took its seat from bus 1: 45 becomes 44.
        assertEquals("44", store().flights.get(flight(1)).getString("remainCount"));

        ct = book(0);
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        buy(ct);
        assertToast("您有未支付的订单，请先支付或取消");
        assertEquals(AppMainActivity.class.getName(), shadowOf(ct).getNextStartedActivity().getComponent().getClassName());
        // The app returns to the main screen with its orders tab, index 1, selected.
        assertEquals(1, MainTicketManageActivity.currIndex);
    }

    @Test
    public void payByAlipay() throws Exception {
        store().busConfig.put("thirdPayType", "alipay");
        // PayTask.PAID starts out false, so this payment fails and the result screen offers to pay
        // the same order again.
        PayResultActivity result = pay(false);
        assertEquals(Arrays.asList("支付失败", "请重新支付或留言给我们", "查看订单"), texts(result.findViewById(R.id.app_img_pay).getParent()));
        result.findViewById(R.id.app_btn_do_next).performClick();
        Intent again = shadowOf(result).getNextStartedActivity();
        assertEquals(Arrays.asList("T101", "pay"), Arrays.asList(again.getStringExtra("orderRecId"), again.getStringExtra("orderAction")));

        OrderServices.markPaid(store(), "T101");
        PayTask.PAID = true;
        result = pay(false);
        assertEquals("支付成功", text(result, R.id.app_txt_pay1));
        result.findViewById(R.id.app_btn_do_next).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        // After a success, the button opens the new order's detail with no pay action.
        assertEquals(Arrays.asList("T102", null), Arrays.asList(detail.getStringExtra("orderRecId"), detail.getStringExtra("orderAction")));
    }

    @Test
    public void payByWeChat() throws Exception {
        store().busConfig.put("thirdPayType", "wechatpay");
        assertEquals("支付失败", text(pay(true), R.id.app_txt_pay1));
        OrderServices.markPaid(store(), "T101");
        WXAPIFactory.GRANTED = true;
        assertEquals("支付成功", text(pay(true), R.id.app_txt_pay1));
    }

    /** Orders a seat for 张三 on the first bus to 杭州 and pays as the bus config says. */
    private PayResultActivity pay(boolean weChat) throws Exception {
        CreateTicketActivity ct = book(0);
        picker(ct, R.id.app_btn_add_pepole, "张三", true);
        buy(ct);
        if (weChat) {
            idleFor(2000); // the app waits 2 s before WeChat
            waitForRequests();
            // WeChat's answer comes by starting WXPayEntryActivity, which must be the next
            // activity started, ahead of the result screen.
            next(WXPayEntryActivity.class);
        }
        PayResultActivity result = next(PayResultActivity.class);
        // The form finishes once payment is under way.
        assertTrue(ct.isFinishing());
        return result;
    }

    /** The query screen (tab 1) with the destination chosen, after its 查询; the bus list it opens. */
    private TicketListActivity search(String to, String prov) throws Exception {
        // The destination is stored as the JSON the query tab reads when it opens; an empty string
        // leaves no destination.
        SharedUtil.setSharedPreferences(RuntimeEnvironment.getApplication(), "TICKET_END",
                to == null ? "" : new JSONObject().put("r", to).put("p", prov).put("f", "Y").toString());
        openMain();
        tap(tab(), R.id.app_btn_search);
        if (to == null) {
            return null;
        }
        // started() skips any other activity the tab launched before the list.
        list = Robolectric.buildActivity(TicketListActivity.class, started(TicketListActivity.class)).setup();
        waitForRequests();
        return list.get();
    }

    /** Logged in as M1, the order form of the index-th bus of today to 杭州 (0: L1 07:30, 1: L2 08:30). */
    private CreateTicketActivity book(int index) throws Exception {
        logInMember();
        click(search("杭州", "浙江"), index);
        return openForm();
    }

    /** Opens the order form the bus list started last; its controller is kept to come back to it. */
    private CreateTicketActivity openForm() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateTicketActivity.class.getName(), intent.getComponent().getClassName());
        form = Robolectric.buildActivity(CreateTicketActivity.class, intent).setup();
        waitForRequests();
        return form.get();
    }

    /**
     * Opens the passenger (or child) picker by its button (0: it is open already), returns its names and
     * toggles the one named; submits when asked.
     */
    private List<String> picker(Activity ct, int button, String name, boolean submit) throws Exception {
        if (button != 0) {
            tap(ct, button);
        }
        // Reads the latest dialog, so the picker must be the last dialog shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.app_plate_pop);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(text(rows.getChildAt(i), R.id.app_txt_pop1));
            // Every row whose name matches is toggled, and null matches no row.
            if (names.get(i).equals(name)) {
                rows.getChildAt(i).findViewById(R.id.app_check_pop).performClick();
            }
        }
        if (submit) {
            dialog.findViewById(R.id.app_txt_pop_submit).performClick();
            // Idling runs what the submit posted to the main looper before names are returned.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return names;
    }

    private void buy(Activity ct) throws Exception {
        tap(ct, R.id.app_plate_buy);
    }

    /** Picks one of the filter dialog's choices (null: none) and submits; returns the choices. */
    private List<String> filter(TicketListActivity tl, int action, String choice) throws Exception {
        tl.findViewById(action).performClick();
        List<String> choices = picker(tl, 0, choice, true);
        waitForRequests();
        return choices;
    }

    private void child(String name, String certNo) throws Exception {
        // Passengers are keyed by name, so seeding the same name again replaces the record.
        store().passengers.put(name, new JSONObject().put("id", name).put("memberId", "M1").put("name", name)
                .put("certType", "1").put("certTypeName", "二代证").put("certNo", certNo).put("realCertNo", certNo)
                .put("isEnableWithKid", "Y").put("isEnableHalfPrice", "Y"));
    }

    private JSONObject passenger(String name) throws Exception {
        for (JSONObject p : store().passengers.values()) {
            if (p.getString("name").equals(name)) {
                return p;
            }
        }
        return null;
    }

    private static String flight(int index) {
        // Key of today's first bus (L1 07:30) or second bus (L2 08:30), matching book(index).
        return (index == 0 ? "L1-" : "L2-") + Store.day(0).replace("-", "") + (index == 0 ? "-0730" : "-0830");
    }

    /** A row of the bus list (-1: its header). */
    private static View row(TicketListActivity tl, int index) {
        ListView lv = tl.findViewById(android.R.id.list);
        // The list's adapter puts the header at position 0, hence the +1; getView builds a fresh
        // row from current data, not the one on screen.
        return lv.getAdapter().getView(index + 1, null, lv);
    }

    private void click(TicketListActivity tl, int index) throws Exception {
        ListView lv = tl.findViewById(android.R.id.list);
        // The same +1 header shift as in row().
        lv.performItemClick(null, index + 1, 0);
        waitForRequests();
    }

    private void assertToast(String text) throws Exception {
        // Pending requests are drained first, as some of these toasts follow a server answer.
        waitForRequests();
        assertEquals(text, toast());
    }

    /** The texts of the visible TextViews under a view, in order. */
    private static List<String> texts(Object view) {
        List<String> all = new ArrayList<>();
        View v = (View) view;
        // Only GONE views are dropped here; INVISIBLE ones still contribute their text.
        if (v.getVisibility() == View.GONE) {
            return all;
        }
        if (v instanceof TextView) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }
}
