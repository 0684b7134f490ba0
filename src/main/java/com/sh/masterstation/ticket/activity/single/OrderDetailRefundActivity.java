/*
 * Shows a refund preview for the tickets whose ids arrive in the "ticketDetailIds" extra, and lets
 * the user confirm the refund. onPrepareData asks the server for the preview, stores the order
 * fields and the per-ticket list in activity fields, and sends REFRESH. onRefresh then copies
 * those fields into the views that init looked up, with one inflated row per ticket. The submit
 * button works only after the agreement box is ticked and a confirm dialog is accepted. It then
 * calls doRefund, which posts the same ids to the refund API and closes the screen on success.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.model.OrderDetailRefundModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 退票详情
 *
 */
public class OrderDetailRefundActivity extends BaseActivity implements View.OnClickListener {

    private TextView app_txt_order_id;//订单号
    private TextView app_txt_order_time;//订单时间

    private LinearLayout order_detail_plate; // 需要添加代码的layout,来添加需要展示的View数据

    private TextView app_txt_order_total;//订单总金额
    private TextView app_txt_order_count;//订单总票数
    private TextView app_txt_pay_time;//支付时间
    private FrameLayout app_plate_buy;//提交按钮
    private TextView app_txt_refund_tip;//退票声明
    private CheckBox app_check_refund_agreement;
    private LinearLayout app_plate_refund_agreement;


    /**
     * Comma-style id string taken unchanged from the launching intent and sent unchanged in both
     * the preview and the refund request; the server is the only place it is interpreted.
     */
    private String ticketDetailIds = ""; // 票号信息

    String orderTime = ""; //下单时间
    String ticketOrderId = ""; //订单号
    String ticketSys = ""; //检票系统类型
    String totalFeeAmount = ""; //支付总额
    /**
     * Only this amount is shown as the order total in onRefresh; totalFeeAmount and ticketSys are
     * parsed but not displayed here.
     */
    String totalRefundAmount = ""; //预计退款总额
    String statementTxt = ""; //退票声明

    /**
     * Replaced wholesale on each successful preview, so it may become whatever bindDataList
     * returns, including null, which onRefresh guards against.
     */
    ArrayList<OrderDetailRefundModel> mOrderDetailModels = new ArrayList<OrderDetailRefundModel>(1);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate, so the field already holds it when any code the
        // base class runs from onCreate executes. If the extra is absent, getStringExtra gives
        // null and the request later sends the text "null".
        Intent receive = getIntent();
        if (receive != null) {
            ticketDetailIds = receive.getStringExtra("ticketDetailIds");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * No message codes are handled here, so every message reaching this override is ignored.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    @Override
    public void onPrepareData() {
        // Every path through the request callbacks sends REMOVE_PROGRESS, pairing with this
        // SHOW_PROGRESS; keep the two balanced when adding branches.
        sendMessage(SHOW_PROGRESS);
        // Starts empty; if building the JSON throws, the exception is swallowed and the request
        // still goes out with an empty parameter string.
        String param = "";
        try {
            JSONObject params = new JSONObject();
            params.put("ticketDetailIds", "" + ticketDetailIds);
            param = params.toString();
        } catch (Exception e) {
        }
        HttpRequest2 httpRequest = new HttpRequest2("ticketOrder.getRefundPreInfo",
                "" + param) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                sendMessage(REMOVE_PROGRESS);
                // The cast assumes the base request puts the payload under "data" as a JSON
                // string.
                String data = (String) resultMap.get("data");
                // With empty or missing data no field changes and REFRESH is not sent, so the
                // screen keeps its previous values.
                if (!StringUtils.isNull(data)) {
                    orderTime = JsonUtils.getValue(data, "orderTime"); //下单时间
                    ticketOrderId = JsonUtils.getValue(data, "ticketOrderId"); //订单号
                    ticketSys = JsonUtils.getValue(data, "ticketSys"); //检票系统类型
                    totalFeeAmount = JsonUtils.getValue(data, "totalFeeAmount"); //支付总额
                    totalRefundAmount = JsonUtils.getValue(data, "totalRefundAmount"); //预计退款总额
                    statementTxt = JsonUtils.getValue(data, "statementTxt"); //退票声明
                    String orderDetailModels = JsonUtils.getValue(data,
                            "ticketOrderDetailList"); //订单明细列表
                    // Each field is assigned before REFRESH is sent, so the refresh sees the whole
                    // new set rather than a mix of old and new values.
                    mOrderDetailModels = (ArrayList<OrderDetailRefundModel>) JsonUtils
                            .bindDataList(orderDetailModels, OrderDetailRefundModel.class);

                    sendMessage(REFRESH);
                }

            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                sendMessage(REMOVE_PROGRESS);
                // The server message is preferred; a null map or a blank "msg" falls back to the
                // generic failure toast.
                if (resultMap != null
                        && !StringUtils.isNull((String) resultMap.get("msg"))) {
                    String msg = (String) resultMap.get("msg");
                    toast.showToast(OrderDetailRefundActivity.this, "" + msg);
                } else {
                    toast.showToast(OrderDetailRefundActivity.this, "请求失败");
                }
            }
        };
        doAsync(httpRequest);
    }

    @Override
    protected void init() {
        super.init();

        // The back control is shown only if the base layout provides one.
        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }

        setTitle("订单详情");

        app_txt_order_id = (TextView) rootView.findViewById(R.id.app_txt_order_id);
        app_txt_order_time = (TextView) rootView.findViewById(R.id.app_txt_order_time);

        order_detail_plate = (LinearLayout) rootView.findViewById(R.id.order_detail_plate);

        app_txt_order_total = (TextView) rootView.findViewById(R.id.app_txt_order_total);
        app_txt_order_count = (TextView) rootView.findViewById(R.id.app_txt_order_count);
        app_txt_pay_time = (TextView) rootView.findViewById(R.id.app_txt_pay_time);
        app_plate_buy = (FrameLayout) rootView.findViewById(R.id.app_plate_buy);
        // Both clickable plates route to this activity's onClick, which tells them apart by view
        // id.
        app_plate_buy.setOnClickListener(this);

        app_plate_refund_agreement = (LinearLayout) rootView.findViewById(R.id.app_plate_refund_agreement);
        app_plate_refund_agreement.setOnClickListener(this);

        app_check_refund_agreement = (CheckBox) rootView.findViewById(R.id.app_check_refund_agreement);
        app_txt_refund_tip = (TextView) rootView.findViewById(R.id.app_txt_refund_tip);
    }

    @Override
    protected void onRefresh() {
        // Every view is looked up together in init, so checking one of them stands for all. This
        // lets a REFRESH that arrives before init leave the screen untouched.
        if (app_txt_order_time != null) {
            app_txt_order_id.setText("" + ticketOrderId);
            app_txt_order_time.setText("" + orderTime);
            // The refund estimate, not the paid total, fills the total field. For example,
            // totalRefundAmount "45.00" shows as ￥45.00.
            app_txt_order_total.setText("￥" + totalRefundAmount);
            // The ticket count is deliberately blanked with a single space.
            app_txt_order_count.setText(" ");
            // The statement text overwrites the layout's text only when the server sent a
            // non-blank value, so an empty statement keeps whatever the layout shows.
            if (!StringUtils.isNull(statementTxt)) {
                app_txt_refund_tip.setText(statementTxt);
            }
            // Old rows are cleared first; without this, every refresh would append a second copy
            // of each ticket row.
            order_detail_plate.removeAllViews();
            if (mOrderDetailModels != null && mOrderDetailModels.size() > 0) {
                int size = mOrderDetailModels.size();
                for (int i = 0; i < size; i++) {
                    View orderItem = getOrderItem(mOrderDetailModels.get(i));
                    order_detail_plate.addView(orderItem);
                }
            }

        }
    }

    /**
     * 使用Activity的LayoutInflater来展示明细View
     */
    protected View getOrderItem(OrderDetailRefundModel curModle) {
        // Inflated with no parent and not attached; onRefresh attaches it via addView. Because
        // there is no parent, the root's layout parameters from the XML are not applied.
        View v = mLayoutInflater.inflate(R.layout.order_detail_refund_item,
                null, false);
        TextView app_txt_order_station = (TextView) v
                .findViewById(R.id.app_txt_order_station);
        TextView app_txt_order_time = (TextView) v
                .findViewById(R.id.app_txt_order_time);
        TextView app_txt_order_people = (TextView) v
                .findViewById(R.id.app_txt_order_people);
        TextView app_txt_order_steat = (TextView) v
                .findViewById(R.id.app_txt_order_steat);

        TextView app_txt_order_amount = (TextView) v
                .findViewById(R.id.app_txt_order_amount);
        TextView app_txt_order_insu = (TextView) v
                .findViewById(R.id.app_txt_order_insu);
        TextView app_txt_order_card = (TextView) v
                .findViewById(R.id.app_txt_order_card);
        TextView app_txt_order_addr = (TextView) v
                .findViewById(R.id.app_txt_order_addr);
        TextView app_txt_order_checkin = (TextView) v
                .findViewById(R.id.app_txt_order_checkin);
        TextView app_txt_order_kid = (TextView) v
                .findViewById(R.id.app_txt_order_kid);

        TextView app_txt_order_refund_amount = (TextView) v
                .findViewById(R.id.app_txt_order_refund_amount);
        TextView app_txt_order_refund_fee = (TextView) v
                .findViewById(R.id.app_txt_order_refund_fee);
        TextView app_txt_order_refund_time = (TextView) v
                .findViewById(R.id.app_txt_order_refund_time);
        TextView app_txt_order_refund_fee_rate = (TextView) v
                .findViewById(R.id.app_txt_order_refund_fee_rate);

        app_txt_order_station.setText(curModle.getFromStationName() + " - " + curModle.getToRegionName());
        app_txt_order_time.setText(curModle.getFlightDate() + " " + curModle.getFlightTime());
        app_txt_order_people.setText("乘车人:" + curModle.getPassengerName());
        app_txt_order_steat.setText("座位号:" + curModle.getSeatNo());
        // Ticket type "H" labels the price as a half ticket; any other value, including null,
        // labels it as a full ticket.
        if ("H".equals(curModle.getTicketType())) {
            app_txt_order_amount.setText("半  票:￥" + curModle.getTicketPrice());
        } else {
            app_txt_order_amount.setText("全  票:￥" + curModle.getTicketPrice());
        }

        app_txt_order_insu.setText("出行保障:￥" + curModle.getInsuAmount());
        app_txt_order_card.setText(curModle.getPassengerCertTypeName() + ":" + curModle.getPassengerCertNo());
        app_txt_order_addr.setText("上车地点:" + curModle.getFromStationAddr());
        app_txt_order_checkin.setText("检票口:" + curModle.getTicketCheckinName());
        // Only "Y" shows the accompanying child's name; the text is cleared otherwise so the row
        // never shows a stale label.
        if ("Y".equals(curModle.getIsWithKid())) {
            app_txt_order_kid.setText("免票携童:" + curModle.getKidName());
        } else {
            app_txt_order_kid.setText("");
        }

        app_txt_order_refund_amount.setText("退票金额：" + curModle.getRefundAmount());
        app_txt_order_refund_fee.setText("手续费：" + curModle.getFeeAmount());
        // The refund time label is set with no value after it.
        app_txt_order_refund_time.setText("退票时间：");
        app_txt_order_refund_fee_rate.setText("手续费费率：" + curModle.getFeeRate());

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_plate_buy:
                // Ticking is done on the CheckBox itself; tapping the agreement plate opens the
                // terms page and does not change the box.
                if (!app_check_refund_agreement.isChecked()) {
                    toast.showToast(this, "请先同意退款须知");
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle("请确认");
                builder.setIcon(
                        R.drawable.ic_launcher);
                builder.setMessage("确定要退款吗？");
                builder.setCancelable(false);//设置是否可以取消，如果设置为true，那么在点击别处的时候会取消对话框显示
                // The refund request is sent only from this positive button, so each confirmed
                // dialog issues exactly one request.
                builder.setPositiveButton("退款", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doRefund();
                    }
                });
                // The negative button does nothing extra; the dialog closes itself, and because it
                // is not cancelable, this button is the only way to back out.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();//创建对话框
                alertDialog.show();//显示对话框
                break;

            case R.id.app_plate_refund_agreement:
                // Opens the refund-agreement page in WebActivity with the title 退款协议 and no
                // address argument beyond the empty string.
                WebActivity.openWeb(OrderDetailRefundActivity.this, "", "退款协议");
                break;
        }

    }

    /**
     * Builds the same one-field JSON as onPrepareData, but calls the refund endpoint. The result
     * payload is not read; any success callback counts as a completed refund.
     */
    void doRefund() {
        sendMessage(SHOW_PROGRESS);
        String param = "";
        try {
            JSONObject params = new JSONObject();
            params.put("ticketDetailIds", "" + ticketDetailIds);
            param = params.toString();
        } catch (Exception e) {
        }
        HttpRequest2 httpRequest = new HttpRequest2("ticketOrder.refundTicket",
                "" + param) {

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                sendMessage(REMOVE_PROGRESS);
                toast.showToast(OrderDetailRefundActivity.this, "退票成功");
                // The activity closes right after the success toast, so the user returns to the
                // previous screen instead of seeing a preview for tickets that are already
                // refunded.
                finish();
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                sendMessage(REMOVE_PROGRESS);
                if (resultMap != null
                        && !StringUtils.isNull((String) resultMap.get("msg"))) {
                    String msg = (String) resultMap.get("msg");
                    toast.showToast(OrderDetailRefundActivity.this, "" + msg);
                } else {
                    toast.showToast(OrderDetailRefundActivity.this, "请求失败");
                }
            }
        };
        doAsync(httpRequest);
    }
}
