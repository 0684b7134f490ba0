package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.single.*;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.widget.SwipeListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldSpikeTest {
    void settle() throws Exception {
        for (int i = 0; i < 10; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); }
    }

    @Test
    public void spike() throws Exception {
        StubServer srv = StubServer.start();
        srv.reset();
        OldFlowServices.register(srv);
        Store st = srv.store();
        st.seed.put("oldFlow", new JSONObject("{\"limitCount\":\"5\",\"validTakePiaoTypes\":\"toStation,express\",\"expressFee\":\"15\",\"expressTip\":\"快递费到付#次日送达\",\"insuranceFlag\":\"true\",\"insuFreeFlag\":\"false\",\"insuFreeTip\":\"\",\"insuranceComp\":\"平安保险\",\"insuranceType\":\"A\",\"insuranceFee\":\"10\",\"agreementName\":\"《购票协议》\",\"agreementUrl\":\"http://localhost:8787/agreement\",\"insuAgreementName\":\"《保险协议》\",\"insuAgreementUrl\":\"http://localhost:8787/insu\",\"insuranceTypeList\":[{\"insuranceType\":\"A\",\"insuranceTypeName\":\"意外险10元\",\"insuranceComp\":\"平安保险\",\"insurancePrice\":\"10\",\"insuranceAgreementName\":\"《意外险条款》\",\"insuranceTypeWebUrl\":\"http://localhost:8787/insu?type=A\"},{\"insuranceType\":\"B\",\"insuranceTypeName\":\"意外险20元\",\"insuranceComp\":\"太平洋保险\",\"insurancePrice\":\"20\",\"insuranceAgreementName\":\"《综合险条款》\",\"insuranceTypeWebUrl\":\"http://localhost:8787/insu?type=B\"}]}"));
        st.passengers.get("P1").put("address", "人民大道100号").put("mobilePhone", "13900000000");
        st.passengers.put("P2", new JSONObject().put("id", "P2").put("memberId", "M1").put("name", "李四").put("certTypeName", "护照").put("certNo", "E123").put("gender", "2"));
        Config.DOMAIN = "http://localhost:" + srv.port() + "/";
        UserModel u = JsonUtils.bindData(st.members.get("M1").toString(), UserModel.class);
        Config.setUser(TicketApplication.getInstance(), u);

        Intent in = new Intent().putExtra("title", "请选择乘车人(2人)").putExtra("needNum", 2).putExtra("selectedReceiverIds", "");
        MyReceiversListActivity mr = Robolectric.buildActivity(MyReceiversListActivity.class, in).setup().get();
        settle();
        SwipeListView lv = mr.findViewById(R.id.app_swipe_listview);
        System.out.println("rows " + lv.getChildCount() + " w=" + lv.getWidth());
        dump(lv, "");
        lv.getChildAt(0).findViewById(R.id.front).performClick();
        lv.getChildAt(1).findViewById(R.id.front).performClick();
        settle();
        dump(lv, "");
        long t = android.os.SystemClock.uptimeMillis();
        View row = lv.getChildAt(1);
        int y = row.getTop() + 10;
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, 300, y, 0));
        for (int x = 280; x > 20; x -= 40) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, 2, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, 1, 20, y, 0));
        settle();
        System.out.println("front tx " + row.findViewById(R.id.front).getTranslationX());
        row.findViewById(R.id.app_btn_delete).performClick();
        android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " passengers " + st.passengers.keySet());
        dump(lv, "");
        mr.findViewById(R.id.app_btn_func).performClick();
        System.out.println("result " + shadowOf(mr).getResultIntent().getStringExtra("selectedReceiverIds"));

        BusModel bus = JsonUtils.bindData(st.flights.values().iterator().next().toString(), BusModel.class);
        BuyTicketActivity bt = Robolectric.buildActivity(BuyTicketActivity.class, new Intent().putExtra("BusModel", bus)).setup().get();
        settle();
        bt.findViewById(R.id.app_btn_buy).performClick(); settle();
        System.out.println("toast1 " + ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) bt.findViewById(R.id.app_check_pay)).setChecked(true);
        bt.findViewById(R.id.app_btn_buy).performClick(); settle();
        System.out.println("toast2 " + ShadowToast.getTextOfLatestToast());
        bt.findViewById(R.id.app_txt_insurance_plate).performClick();
        Intent next = shadowOf(bt).getNextStartedActivityForResult().intent;
        MyReceiversListActivity mr2 = Robolectric.buildActivity(MyReceiversListActivity.class, next).setup().get();
        settle();
        ((SwipeListView) mr2.findViewById(R.id.app_swipe_listview)).getChildAt(0).findViewById(R.id.front).performClick();
        settle();
        mr2.findViewById(R.id.app_btn_func).performClick();
        shadowOf(bt).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(mr2).getResultIntent());
        settle();
        bt.findViewById(R.id.app_txt_get_ticket_plate).performClick();
        next = shadowOf(bt).getNextStartedActivityForResult().intent;
        GetTicketModeActivity gt = Robolectric.buildActivity(GetTicketModeActivity.class, next).setup().get();
        settle();
        dump(gt.getWindow().getDecorView(), "");
        ((android.widget.RadioButton) gt.findViewById(R.id.app_radio_express)).setChecked(true);
        ((android.widget.RadioButton) gt.findViewById(R.id.app_radio_express_mode2)).setChecked(true);
        ((android.widget.CheckBox) gt.findViewById(R.id.app_check_express_bill)).setChecked(true);
        settle();
        System.out.println("plate vis " + gt.findViewById(R.id.app_plate_express).getVisibility());
        gt.findViewById(R.id.app_btn_func).performClick();
        shadowOf(bt).receiveResult(next, android.app.Activity.RESULT_OK, shadowOf(gt).getResultIntent());
        settle();
        bt.findViewById(R.id.app_txt_agreement).performClick(); settle();
        android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + dlg.isShowing() + " url " + shadowOf((android.webkit.WebView) dlg.findViewById(R.id.app_text_agreement_web)).getLastLoadedUrl());
        dlg.dismiss();
        ((android.widget.Spinner) bt.findViewById(R.id.app_spinner_insurance_type)).setSelection(1); settle();
        dump(bt.getWindow().getDecorView(), "");
        bt.findViewById(R.id.app_btn_buy).performClick(); settle();
        System.out.println("toast3 " + ShadowToast.getTextOfLatestToast() + " next " + shadowOf(bt).getNextStartedActivity() + " orders " + st.orders);
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? name(v) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String name(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }
}
