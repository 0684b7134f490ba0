/*
 * Drives the older booking screens under Robolectric against the records kept in store(): the buy
 * form, the passenger list, the pickup-mode screen, and password and profile editing. Helpers seed
 * the store or the app's saved user and start each screen with the extras it reads. After a tap,
 * check or selection they call waitForRequests, so the app's requests settle before the next
 * assertion. A screen the form starts for a result is opened from the intent the form sent
 * (follow), and its result is fed back to the form (returnTo), so the two must be called in that
 * order for each picker.
 */
package com.sh.masterstation.ticket.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sh.masterstation.ticket.AppTestBase;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.single.BuyTicketActivity;
import com.sh.masterstation.ticket.activity.single.EditReceiversActivity;
import com.sh.masterstation.ticket.activity.single.GetTicketModeActivity;
import com.sh.masterstation.ticket.activity.single.LoginActivity;
import com.sh.masterstation.ticket.activity.single.ModifyPWActivity;
import com.sh.masterstation.ticket.activity.single.ModifyUserActivity;
import com.sh.masterstation.ticket.activity.single.MyReceiversListActivity;
import com.sh.masterstation.ticket.activity.single.OrderDetailActivity;
import com.sh.masterstation.ticket.activity.single.PayTicketActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.widget.SwipeListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The screens of the earlier order flow, started with the extras their code reads. */
public class OldFlowTest extends AppTestBase {
    /**
     * Key of the flight in store().flights that openForm binds: "L1-", then Store.day(1) with its
     * dashes removed, then "-0730", which matches the 07:30 departure the form is expected to
     * show.
     */
    static final String FLIGHT = "L1-" + Store.day(1).replace("-", "") + "-0730";

    /**
     * Binds member M1's JSON from the store to a UserModel and saves it as the app's user, with no
     * login request; the password screen then shows this member's phone as the login name.
     */
    void signIn() {
        Config.setUser(TicketApplication.getInstance(), JsonUtils.bindData(store().members.get("M1").toString(), UserModel.class));
    }

    /**
     * Adds a passenger owned by M1 straight into the store, each with the same mobile number; in
     * the list, gender "2" shows as 女 and a non-empty address as the express address line.
     */
    void addPassenger(String id, String name, String certTypeName, String certNo, String gender, String address) throws Exception {
        store().passengers.put(id, new JSONObject().put("id", id).put("memberId", "M1").put("name", name)
                .put("certTypeName", certTypeName).put("certNo", certNo).put("gender", gender)
                .put("mobilePhone", "13900000000").put("address", address));
    }

    /**
     * Binds the FLIGHT record as it stands at call time, so store changes made before this call,
     * such as remainCount, reach the form through the "BusModel" extra.
     */
    BuyTicketActivity openForm() throws Exception {
        BusModel bus = JsonUtils.bindData(store().flights.get(FLIGHT).toString(), BusModel.class);
        return open(BuyTicketActivity.class, new Intent().putExtra("BusModel", bus));
    }

    /**
     * setChecked runs the view's change listener as a tap would; the wait lets any request it
     * starts finish before the caller asserts.
     */
    void check(Activity a, int id) throws Exception {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
        waitForRequests();
    }

    /**
     * Setting the selection lets the spinner's listener recompute the form, and the wait settles
     * any request it makes.
     */
    void select(Activity a, int spinner, int position) throws Exception {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        waitForRequests();
    }

    /** The row's front view, as the user taps it. */
    static View front(Activity list, int row) {
        // The row index counts children of the SwipeListView, so only rows currently laid out can
        // be reached; the front view is the part that takes taps and slides on a swipe.
        return ((SwipeListView) list.findViewById(R.id.app_swipe_listview)).getChildAt(row).findViewById(R.id.front);
    }

    /** Opens the screen the form started for a result, lets it do its part, and hands its result back. */
    <T extends Activity> T follow(Activity form, Class<T> type) throws Exception {
        // Peeks without taking the request, so it stays queued for returnTo; the class check fails
        // the test if the form opened some other screen.
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        // The picker starts from the form's own intent, extras included, as the system would start
        // it.
        return open(type, request);
    }

    /**
     * Takes the queued request so receiveResult can match it to the form's request code, then
     * hands back the picker's result intent as RESULT_OK; without a prior follow or started picker
     * there is nothing queued to take.
     */
    void returnTo(Activity form, Activity picker) throws Exception {
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(picker).getResultIntent());
        waitForRequests();
    }

    /**
     * Tapping a link opens a dialog whose WebView holds the agreement, and the URL last loaded
     * into it is returned.
     */
    String agreementShown(Activity form, int link) throws Exception {
        tap(form, link);
        Dialog d = ShadowDialog.getLatestDialog();
        String url = shadowOf((WebView) d.findViewById(R.id.app_text_agreement_web)).getLastLoadedUrl();
        // Closed so the form is in front again before the next tap.
        d.dismiss();
        return url;
    }

    @Test
    public void orderFormShowsTheTripAndOrdersPickupAtTheStation() throws Exception {
        signIn();
        // Three remaining seats give the ticket-count spinner its three entries.
        store().flights.get(FLIGHT).put("remainCount", "3");
        // Allows only pickup at the station, which makes the pickup row refuse the tap below with
        // a toast.
        store().seed.getJSONObject("oldFlow").put("validTakePiaoTypes", "toStation");
        BuyTicketActivity form = openForm();
        assertEquals("上海长途客运总站", text(form, R.id.app_txt_start));
        assertEquals("浙江 杭州", text(form, R.id.app_txt_end));
        assertEquals(Store.day(1) + " 07:30", text(form, R.id.app_txt_time));
        assertEquals("票价：￥98.00", text(form, R.id.app_txt_price));
        assertEquals("手续费：￥2.00", text(form, R.id.app_txt_charge));
        assertEquals(3, ((Spinner) form.findViewById(R.id.app_spinner_ticket)).getCount());
        assertEquals(2, ((Spinner) form.findViewById(R.id.app_spinner_insurance_type)).getCount());
        assertEquals("张三 (男)", text(form.findViewById(R.id.app_ticket_man_plate), R.id.order_item1_txt_title));
        // Worked: fare 98.00 plus charge 2.00 is 100; the total reads 110.0 with the first
        // insurance type and 120.0 with the second, and the order below records 20.00 insurance on
        // the ticket.
        assertEquals("￥ 110.0 元", text(form, R.id.app_txt_total));
        select(form, R.id.app_spinner_insurance_type, 1);
        assertEquals("￥ 120.0 元", text(form, R.id.app_txt_total));
        // Each link loads its own agreement page; the insurance one carries the chosen insurance
        // type as a query parameter.
        assertEquals("http://localhost:8787/ticket-agreement", agreementShown(form, R.id.app_txt_agreement));
        assertEquals("http://localhost:8787/insurance-agreement?insuranceType=B", agreementShown(form, R.id.app_txt_insuagreement));
        tap(form, R.id.app_txt_get_ticket_plate);
        assertEquals("此订单只能选择 到站取票！", toast());

        // Buying is checked step by step: first the agreement box, then a passenger count that
        // matches the ticket count.
        tap(form, R.id.app_btn_buy);
        assertEquals("请同意协议", toast());
        check(form, R.id.app_check_pay);
        tap(form, R.id.app_btn_buy);
        assertEquals("请选择乘车人(1人)", toast());

        // The insurance row opens the passenger picker, whose title carries how many passengers
        // are needed.
        tap(form, R.id.app_txt_insurance_plate);
        MyReceiversListActivity list = follow(form, MyReceiversListActivity.class);
        assertEquals("请选择乘车人(1人)", text(list, R.id.title));
        // One passenger picked and confirmed with the function button, then handed back to the
        // form.
        tap(front(list, 0));
        tap(list, R.id.app_btn_func);
        returnTo(form, list);
        // Two tickets with one passenger is refused, and going back to one ticket makes the order
        // valid.
        select(form, R.id.app_spinner_ticket, 1);
        tap(form, R.id.app_btn_buy);
        assertEquals("请选择乘车人(2人)", toast());
        select(form, R.id.app_spinner_ticket, 0);

        // On success the form starts the order detail with action "pay" and the new order id, and
        // finishes itself.
        tap(form, R.id.app_btn_buy);
        assertEquals("下单成功！", toast());
        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("pay", detail.getStringExtra("orderAction"));
        // The stored order records member M1, the flight's date, and the chosen passenger with the
        // second insurance type's amount.
        JSONObject order = store().orders.get(detail.getStringExtra("orderRecId"));
        assertEquals("M1", order.getString("memberId"));
        assertEquals(Store.day(1), order.getJSONObject("orderDetailInfo").getString("flightDate"));
        JSONObject ticket = order.getJSONArray("ticketOrderDetailList").getJSONObject(0);
        assertEquals("张三", ticket.getString("passengerName"));
        assertEquals("20.00", ticket.getString("insuAmount"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void receiverListPicksRefusesTheSameCertificateDeletesAndEditsSwipedRows() throws Exception {
        signIn();
        logInMember();
        // P3 repeats the certificate number of P1 (张三), which the list refuses to select together
        // with it.
        addPassenger("P2", "李四", "护照", "E1234567", "2", "人民大道100号");
        addPassenger("P3", "张三丰", "二代证", "310101199001011234", "1", "");
        // Built with a controller rather than open so the screen can be cycled through its
        // lifecycle at the end; the empty selectedReceiverIds starts with no row checked.
        ActivityController<MyReceiversListActivity> screen = Robolectric.buildActivity(MyReceiversListActivity.class, new Intent()
                .putExtra("title", "请选择乘车人(2人)").putExtra("needNum", 2).putExtra("selectedReceiverIds", "")).setup();
        waitForRequests();
        MyReceiversListActivity list = screen.get();
        SwipeListView rows = list.findViewById(R.id.app_swipe_listview);
        // Three rows: M1's own passenger P1 first, then P2 and P3.
        assertEquals(3, rows.getChildCount());
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        assertEquals("张三 (男)", text(first, R.id.app_txt_name));
        // The default passenger shows its mark, while P2 keeps the space hidden (INVISIBLE, not
        // GONE).
        assertEquals(View.VISIBLE, first.findViewById(R.id.app_txt_isdefault).getVisibility());
        assertEquals("李四 (女)", text(second, R.id.app_txt_name));
        assertEquals("13900000000", text(second, R.id.app_txt_phone));
        assertEquals("护照", text(second, R.id.app_txt_credentials_name));
        assertEquals("E1234567", text(second, R.id.app_txt_credentials));
        assertEquals("快递地址：人民大道100号", text(second, R.id.app_txt_address));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.app_txt_isdefault).getVisibility());

        // P1 then P3 is refused because both carry the same certificate; P2 is then accepted as
        // the second of the two needed, and P3 stays unchecked.
        tap(front(list, 0));
        tap(front(list, 2));
        assertEquals("请不要选择相同的乘客", toast());
        tap(front(list, 1));
        assertTrue(((CompoundButton) rows.getChildAt(1).findViewById(R.id.app_check_selected)).isChecked());
        assertFalse(((CompoundButton) rows.getChildAt(2).findViewById(R.id.app_check_selected)).isChecked());

        View row = swipeOpen(list, 2);
        // The front slid left far enough to uncover the 160dp of edit and delete buttons.
        assertTrue(row.findViewById(R.id.front).getTranslationX() <= -160 * list.getResources().getDisplayMetrics().density);
        // Delete asks first; confirming removes P3 from the store and from the list.
        tap(row.findViewById(R.id.app_btn_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("删除成功", toast());
        assertFalse(store().passengers.containsKey("P3"));
        assertEquals(2, rows.getChildCount());

        // The submit button opens the form for a new passenger, while the function button ends the
        // pick; the result lists the picks newest first, each followed by "##".
        tap(list, R.id.app_btn_submit);
        assertEquals(EditReceiversActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        tap(list, R.id.app_btn_func);
        assertEquals("P2##P1##", shadowOf(list).getResultIntent().getStringExtra("selectedReceiverIds"));

        // 编辑 opens the passenger form on the row's passenger, and saving changes that one.
        tap(swipeOpen(list, 0).findViewById(R.id.app_btn_edit));
        EditReceiversActivity form = next(EditReceiversActivity.class);
        assertEquals("修改乘车人", text(form, R.id.title));
        assertEquals("张三", text(form, R.id.app_edit_name));
        assertEquals("二代证", text(form, R.id.app_txt_card_type));
        assertEquals("310101199001011234", text(form, R.id.app_edit_card_no));
        assertEquals("男", text(form, R.id.app_txt_sex));
        ((TextView) form.findViewById(R.id.app_edit_name)).setText("张三三");
        tap(form, R.id.app_btn_submit);
        assertEquals("操作成功", toast());
        assertEquals(2, store().passengers.size());
        // Brings the list screen back to the front as after the form closes; the renamed row shows
        // the list reloads on this path.
        screen.pause().stop().restart().start().resume();
        waitForRequests();
        assertEquals("张三三 (男)", text(rows.getChildAt(0), R.id.app_txt_name));
    }

    @Test
    public void aReceiverWhoseIdEndsASelectedIdIsNotTakenForIt() throws Exception {
        signIn();
        logInMember();
        addPassenger("1", "李四", "护照", "E1234567", "2", ""); // "1" ends the selected "P1"
        // P1 arrives already selected; passenger "1" must not show as checked just because "P1"
        // ends in "1".
        MyReceiversListActivity list = open(MyReceiversListActivity.class, new Intent()
                .putExtra("needNum", 2).putExtra("selectedReceiverIds", "P1##"));
        View second = ((SwipeListView) list.findViewById(R.id.app_swipe_listview)).getChildAt(1);
        assertFalse(((CompoundButton) second.findViewById(R.id.app_check_selected)).isChecked());
        tap(front(list, 1));
        tap(list, R.id.app_btn_func);
        // Picking it puts it ahead of the preselected P1.
        assertEquals("1##P1##", shadowOf(list).getResultIntent().getStringExtra("selectedReceiverIds"));
    }

    /** Drags the row's front to the left as a finger does, uncovering its buttons. */
    View swipeOpen(Activity list, int index) throws Exception {
        SwipeListView rows = list.findViewById(R.id.app_swipe_listview);
        View row = rows.getChildAt(index);
        // The touch starts 10 px inside the list's right edge, at the row's vertical middle.
        int y = row.getTop() + row.getHeight() / 2, right = rows.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        // Moves left in 30 px steps, each event timestamped by the distance covered, so the drag
        // runs at 1 px per millisecond and ends near the left edge.
        for (int x = right; x > 10; x -= 30) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + right - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting at x = 10 ends the gesture; the wait lets the row finish sliding before the
        // caller reads it.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + right, MotionEvent.ACTION_UP, 10, y, 0));
        waitForRequests();
        return row;
    }

    @Test
    public void receiverAndExpressModeComeBackToTheFormAndOrderByExpress() throws Exception {
        signIn();
        // With no passengers, buying and opening the pickup mode are each refused with their own
        // message.
        store().passengers.clear();
        BuyTicketActivity form = openForm();
        check(form, R.id.app_check_pay);
        tap(form, R.id.app_btn_buy);
        assertEquals("请选择领票人", toast());
        tap(form, R.id.app_txt_get_ticket_plate);
        assertEquals("请选择含有快递地址的领票人", toast());

        // Added after the form opened; the receiver picker reads the passengers afresh and shows
        // it.
        addPassenger("P2", "李四", "护照", "E1234567", "2", "人民大道100号");
        // The receiver row opens the picker titled for a receiver rather than for passengers.
        tap(form, R.id.app_txt_ticket_plate);
        MyReceiversListActivity list = follow(form, MyReceiversListActivity.class);
        assertEquals("请选择领票人", text(list, R.id.title));
        tap(front(list, 0));
        tap(list, R.id.app_btn_func);
        returnTo(form, list);
        assertEquals("李四 (女)", text(form.findViewById(R.id.app_ticket_man_plate), R.id.order_item1_txt_title));

        // Pickup mode describes express delivery to the receiver's address and starts on pickup at
        // the station, with the express options hidden.
        tap(form, R.id.app_txt_get_ticket_plate);
        GetTicketModeActivity mode = follow(form, GetTicketModeActivity.class);
        assertEquals("快递地址将使用领票人的地址：\n人民大道100号", text(mode, R.id.app_txt_express_address));
        assertEquals("注意\n快递费15元，随订单支付\n下单后次日起按所选日期送达", text(mode, R.id.app_txt_express_tip));
        assertTrue(((CompoundButton) mode.findViewById(R.id.app_radio_tostation)).isChecked());
        assertEquals(View.INVISIBLE, mode.findViewById(R.id.app_plate_express).getVisibility());
        // Choosing express reveals its options; mode 3 and the invoice box then make up the
        // summary text the form shows.
        check(mode, R.id.app_radio_express);
        assertEquals(View.VISIBLE, mode.findViewById(R.id.app_plate_express).getVisibility());
        check(mode, R.id.app_radio_express_mode3);
        check(mode, R.id.app_check_express_bill);
        tap(mode, R.id.app_btn_func);
        returnTo(form, mode);
        assertEquals("快递送票上门,快递费用15元\n只双休日,节假日送票(工作日不用送)\n需要发票", text(form, R.id.app_txt_get_ticket));
        // Worked: the 110.0 total with the first insurance type plus the 15 express fee gives
        // 125.0.
        assertEquals("￥ 125.0 元", text(form, R.id.app_txt_total));

        // The passenger picker is skipped; its result is fed straight back with P2 as the only
        // pick, matching the single ticket.
        tap(form, R.id.app_txt_insurance_plate);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectedReceiverIds", "P2##"));
        waitForRequests();
        tap(form, R.id.app_btn_buy);
        assertEquals("下单成功！", toast());
        JSONObject order = store().orders.get(shadowOf(form).getNextStartedActivity().getStringExtra("orderRecId"));
        assertEquals("李四", order.getJSONArray("ticketOrderDetailList").getJSONObject(0).getString("passengerName"));
    }

    /**
     * Fills the three password fields and submits, leaving the toast for the caller to check.
     */
    void changePassword(ModifyPWActivity pw, String old, String password, String again) throws Exception {
        ((TextView) pw.findViewById(R.id.app_edit_login_pw)).setText(old);
        ((TextView) pw.findViewById(R.id.app_edit_new_pw)).setText(password);
        ((TextView) pw.findViewById(R.id.app_edit_renew_pw)).setText(again);
        tap(pw, R.id.app_btn_modifypw);
    }

    @Test
    public void passwordChangeRefusesBadInputAndTheNewPasswordLogsIn() throws Exception {
        signIn();
        ModifyPWActivity pw = open(ModifyPWActivity.class, null);
        assertEquals("13800138000", text(pw, R.id.app_edit_login_user_name));
        // Checks come in this order: old password given, new password given, both new entries
        // equal, then the server's verdict on the old one; a refused change keeps the screen open.
        changePassword(pw, "", "", "");
        assertEquals("请输入旧密码", toast());
        changePassword(pw, "123456", "", "");
        assertEquals("请输入新密码", toast());
        changePassword(pw, "123456", "654321", "654320");
        assertEquals("请确认新密码两次输入相同", toast());
        changePassword(pw, "111111", "654321", "654321");
        assertEquals("旧密码错误", toast());
        assertFalse(pw.isFinishing());
        changePassword(pw, "123456", "654321", "654321");
        assertEquals("密码修改成功", toast());
        assertTrue(pw.isFinishing());

        // Logging in with the new password makes the store map the app's saved token to M1.
        LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.app_edit_login_user_name)).setText("13800138000");
        ((TextView) login.findViewById(R.id.app_edit_login_pw)).setText("654321");
        tap(login, R.id.app_btn_login);
        assertEquals("M1", store().tokens.get(Config.token));
    }

    @Test
    public void profileEditStoresNameAndEmailOnTheServerAndInTheApp() throws Exception {
        signIn();
        ModifyUserActivity user = open(ModifyUserActivity.class, null);
        assertEquals("演示用户", text(user, R.id.app_edit_modify_name));
        ((TextView) user.findViewById(R.id.app_edit_modify_name)).setText("新昵称");
        ((TextView) user.findViewById(R.id.app_edit_modify_email)).setText("new@example.com");
        // Saving writes the name and email to the store's member and to the user the app keeps,
        // then closes the screen.
        tap(user, R.id.app_btn_modify_submit);
        assertEquals("修改成功", toast());
        assertEquals("新昵称", store().members.get("M1").getString("userName"));
        assertEquals("new@example.com", store().members.get("M1").getString("email"));
        UserModel stored = Config.getUser(TicketApplication.getInstance());
        assertEquals("新昵称", stored.getUserName());
        assertEquals("new@example.com", stored.getEmail());
        assertTrue(user.isFinishing());
    }

    @Test
    public void payTicketScreenOpensWithItsLayout() throws Exception {
        // Opened with no extras, which is enough for the layout and its back button to show.
        PayTicketActivity pay = open(PayTicketActivity.class, null);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.back).getVisibility());
    }
}
