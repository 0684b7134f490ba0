/*
 * Shows one ticket order loaded from the server by the id in the launching intent, and lets the
 * user pay for it or choose tickets to refund, depending on the "orderAction" extra. onPrepareData
 * fetches the order and its detail rows, and onRefresh renders them and sets up either the pay
 * countdown or the refund checkboxes. onHandleMessage is the hub that most steps post to. Payment
 * runs from popPayMode to doPreparePay, which fetches the third-party pay parameters, and then to
 * doPayAli or goWeixin. Alipay's result is parsed in place, while WeChat's arrives as a broadcast
 * caught by WXPayReceiver, and both end by opening PayResultActivity. Refund choices live in
 * checkBoxes and selectOrders and are passed to OrderDetailRefundActivity as one comma-joined id
 * string.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.MyOrderModel;
import com.sh.masterstation.ticket.model.OrderDetailModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.PhoneUtils;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 *
 */

public class OrderDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "OrderDetailActivity";

	/**
	 * Order id from the "orderRecId" extra; it is sent as ticketOrderId in both server requests
	 * and forwarded to PayResultActivity.
	 */
	private String orderRecId = "";

	private TextView app_txt_order_id, app_txt_order_time, app_txt_order_total, app_txt_order_count, app_txt_pay_time;
	private LinearLayout order_detail_plate;

	private FrameLayout  app_plate_buy;
	LinearLayout order_plate_refund;
	CheckBox app_check_order_selected_all;
	Button app_btn_refund_submit;
	private CheckBox app_check_cancel;
	private CheckBox app_check_refund;
	/**
	 * Replaced as a whole on each successful load; onRefresh builds one row view per entry.
	 */
	ArrayList<OrderDetailModel> mOrderDetailModels = new ArrayList<OrderDetailModel>(1);// 订单明细 列表
	MyOrderModel mOrderModel;// 订单
	/**
	 * Epoch milliseconds, compared against System.currentTimeMillis(); 0 means no countdown is
	 * shown, and onRefresh resets it to 0 before deciding whether payment is allowed.
	 */
	long mPayExpiryTime = 0;// 付款过期时间

	/**
	 * "pay" or "refund" selects the mode used by onRefresh and getOrderItem; any other value,
	 * including the "" used when the extra is missing, shows neither the pay button nor the refund
	 * panel.
	 */
	private String orderAction = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();

		if (intent != null) {
			orderRecId = intent.getStringExtra("orderRecId");
			orderAction = intent.getStringExtra("orderAction");
			if (StringUtils.isNull(orderAction)) {
				orderAction = "";
			}
		}
		// doPayAli refuses to start a payment while this flag is true; the MSG_PAY_S and MSG_PAY_F
		// handlers clear it again.
		isPaying = false;// 标记 支付状态
		
		super.onCreate(savedInstanceState);
		
		try {
			mWXPayReceiver = new WXPayReceiver();
			IntentFilter intentFilter = new IntentFilter(); 			
			intentFilter.addAction("com.sh.masterstation.ticket.pay.wx.reslut");
			// From API 33 (TIRAMISU) on, a receiver registered at runtime must declare whether it
			// is exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. If
			// registration throws, the error is only printed, and WeChat results then never reach
			// this screen.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mWXPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mWXPayReceiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	

 	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The catch also covers the case where registration in onCreate failed, because
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered.
			if (mWXPayReceiver != null) {		
				unregisterReceiver(mWXPayReceiver);//反注册消息广播
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 
	}

	private final int FLAG_RESULT_PAY = 2000;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private final int FLAG_RESULT_CHANGE_BUS = 2001;

	/**
	 * Message codes for onHandleMessage: doPreparePay posts the pay-start codes, and doPayAli and
	 * WXPayReceiver post the result codes.
	 */
	private final int MSG_PAY_S = 1001;
	private final int MSG_PAY_F = 1002;
	
	private final int MSG_START_PAY_ALI = 2001;
	private final int MSG_START_PAY_WX = 2002;
	final int MSG_UPDATE_UI_PAY_TIME = 2005;
	final int MSG_START_PREPARE_PAY = 2006;// 准备开始 支付 请求

	/** 标记 支付状态 */
	private boolean isPaying = false;
	
	
	@Override
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		// Both result cases clear isPaying, open PayResultActivity with the order id and the state
		// PAY_SUCCESS or PAY_FAILURE, and finish this screen.
		case MSG_PAY_S:
			isPaying = false;
			// 支付成功
			Intent successIntent = new Intent(OrderDetailActivity.this, PayResultActivity.class);
			successIntent.putExtra("ticketOrderId", ""+ orderRecId);
			successIntent.putExtra("state", "PAY_SUCCESS");
			startActivity(successIntent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		case MSG_PAY_F:
			isPaying = false;
			// 支付失败
			Intent failureIntent = new Intent(OrderDetailActivity.this, PayResultActivity.class);
			failureIntent.putExtra("ticketOrderId", ""+ orderRecId);
			failureIntent.putExtra("state", "PAY_FAILURE");
			startActivity(failureIntent);
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case MSG_START_PAY_ALI:
			// msg.obj is the returnStr string that doPreparePay took from the server response.
			String orderInfo = (String) msg.obj;
			doPayAli(orderInfo);
			break;
		case MSG_START_PAY_WX:
			orderInfo = (String) msg.obj;
			goWeixin(orderInfo);
			break;
		case MSG_UPDATE_UI_PAY_TIME:
			// Self-rescheduling countdown: each run redraws the remaining time and posts itself
			// again one second later. It stops once mPayExpiryTime is 0 or
			// DateFormatUtils.getDTime returns an empty result.
			if (mPayExpiryTime > 0) {

				if (app_txt_pay_time != null) {
					// Whole seconds left, truncated by integer division; for example, an expiry
					// 90,500 ms ahead gives 90.
					long timeCount = (mPayExpiryTime - System.currentTimeMillis()) / 1000;
					if (!StringUtils.isNull(DateFormatUtils.getDTime(timeCount))) {
						app_txt_pay_time.setText("支付倒计时：" + DateFormatUtils.getDTime(timeCount));
						// 每过一秒刷新
						sendMessageDelayed(MSG_UPDATE_UI_PAY_TIME, 1000);
					}
				}
			}
			break;
		case MSG_START_PREPARE_PAY:
			doPreparePay();
			break;
		default:
			break;

		}

	}

	@Override
	public void onPrepareData() {
		// The progress dialog is removed in both callbacks below, whatever the outcome.
		sendMessage(SHOW_PROGRESS);// add dialog
		String param = "";
		try {
			JSONObject json = new JSONObject();
			json.put("ticketOrderId", ""+ orderRecId);
			param = json.toString();
		} catch (Exception e) {

		}

		// Loads the order; the response's "data" string holds the order fields and a nested
		// ticketOrderDetailList array.
		doAsync(new HttpRequest2("ticketOrder.getTicketOrderById",""+param) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				sendMessage(REMOVE_PROGRESS);// cancel dialog
				String data = (String) map.get("data");
				// An empty "data" leaves the screen as it was: the progress dialog goes away but
				// no refresh is posted.
				if (!StringUtils.isNull(data)) {

					mOrderModel = JsonUtils.bindData(data, MyOrderModel.class);

					String ticketOrderDetailList = JsonUtils.getValue(data, "ticketOrderDetailList");
					mOrderDetailModels = (ArrayList<OrderDetailModel>) JsonUtils.bindDataList(ticketOrderDetailList, OrderDetailModel.class);

					sendMessage(REFRESH);// refresh ui

				}

			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				sendMessage(REMOVE_PROGRESS);// cancel dialog
				// Only a failure before any order was loaded closes the screen; if a reload fails
				// later, the data already shown stays.
				if (mOrderModel == null) {
					// 获取基础信息失败, 出现错误。 关闭 次activity。
					String msg = "";
					if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
						msg = (String) map.get("msg");
						toast.showToast(OrderDetailActivity.this, msg + "");
					} else {
						toast.showToast(OrderDetailActivity.this, "请求失败");
					}
					finish();
				}
			}

		});

	}
	
	@Override
	protected void init() {
		super.init();

		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
		}
		setTitle("订单详情");

		app_txt_order_id = (TextView) rootView.findViewById(R.id.app_txt_order_id);
		app_txt_order_time = (TextView) rootView.findViewById(R.id.app_txt_order_time);
		order_detail_plate = (LinearLayout) rootView.findViewById(R.id.order_detail_plate);
		app_txt_order_total = (TextView) rootView.findViewById(R.id.app_txt_order_total);
		app_txt_order_count = (TextView) rootView.findViewById(R.id.app_txt_order_count);

		app_txt_pay_time = (TextView) rootView.findViewById(R.id.app_txt_pay_time);// pay count timer

		app_plate_buy = (FrameLayout) rootView.findViewById(R.id.app_plate_buy);// 去支付

		order_plate_refund = (LinearLayout) rootView.findViewById(R.id.order_plate_refund);// 退票plate

		app_check_order_selected_all = (CheckBox) rootView.findViewById(R.id.app_check_order_selected_all);
		app_btn_refund_submit = (Button) rootView.findViewById(R.id.app_btn_refund_submit);// 提交退票

		// The select-all box pushes its new state to every refundable row through
		// doSelectOrderAll.
		app_check_order_selected_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				doSelectOrderAll(checkBox.isChecked());
			}
		});
		app_btn_refund_submit.setOnClickListener(this);
		app_plate_buy.setOnClickListener(this);

		// Created without an app id; doPreparePay calls registerApp once the server supplies one.
		wxapi = WXAPIFactory.createWXAPI(this, null);
	}
	
	@Override
	protected void onRefresh() {

		// The null check on app_txt_order_time guards against a refresh before init has looked up
		// the views.
		if (mOrderModel != null &&  app_txt_order_time != null) {
			

			app_txt_order_id.setText("" + mOrderModel.getTicketOrderId());
			app_txt_order_time.setText("" + mOrderModel.getOrderTime());
			app_txt_order_total.setText("￥"+ mOrderModel.getOrderAmount());
			app_txt_order_count.setText("(共 " + mOrderModel.getTicketCount() + " 张)");
			// Start hidden with no countdown, so a refreshed order that can no longer be paid does
			// not keep the old pay state.
			mPayExpiryTime = 0;
			app_plate_buy.setVisibility(View.INVISIBLE);
			if ("pay".equals(orderAction) && "Y".equals(mOrderModel.getIsEnablePay())) {// 支付
				app_plate_buy.setVisibility(View.VISIBLE);
				// A missing or unparsable expiry falls back to 0, which makes the countdown
				// handler do nothing.
				mPayExpiryTime = StringUtils.str2Long(mOrderModel.getPayExpiryTime(), 0L);
				sendMessage(MSG_UPDATE_UI_PAY_TIME);
			} else if ("refund".equals(orderAction) && "Y".equals(mOrderModel.getIsEnableDoDetail())) {// 退票
				// In refund mode, the countdown text view is reused for a fixed notice instead.
				app_txt_pay_time.setText("班次发车后不允许改签/退票");
			}

			if ("refund".equals(orderAction) && "Y".equals(mOrderModel.getIsEnableDoDetail())) {
				order_plate_refund.setVisibility(View.VISIBLE);
			} else {
				order_plate_refund.setVisibility(View.GONE);
			}

			// Rows are rebuilt from scratch; the checkbox and selection lists are emptied first,
			// so no selection survives from earlier rows.
			order_detail_plate.removeAllViews();
			if (mOrderDetailModels != null && mOrderDetailModels.size() > 0) {
				checkBoxes.clear();
				selectOrders.clear();
				final int size = mOrderDetailModels.size();
				for (int i = 0; i < size; i++) {
					
					View v = getOrderItem(mOrderDetailModels.get(i));
					order_detail_plate.addView(v);
				
				}
			}

		
		}

	}
	
	/**
	 * Inflates and fills one detail row. It reads orderAction and mOrderModel, so it may only be
	 * called after an order has loaded. In refund mode it also registers the row's checkbox in
	 * checkBoxes, with the row's model attached as its tag.
	 */
	protected View getOrderItem(final OrderDetailModel model) {
		View v = mLayoutInflater.inflate(R.layout.order_detail_item, null, false);

		TextView app_txt_order_station = (TextView) v.findViewById(R.id.app_txt_order_station);
		TextView app_txt_order_time = (TextView) v.findViewById(R.id.app_txt_order_time);
		TextView app_txt_order_people = (TextView) v.findViewById(R.id.app_txt_order_people);
		TextView app_txt_order_steat = (TextView) v.findViewById(R.id.app_txt_order_steat);


		LinearLayout app_plate_order_amount = (LinearLayout) v.findViewById(R.id.app_plate_order_amount);
		TextView app_txt_order_amount = (TextView) v.findViewById(R.id.app_txt_order_amount);
		TextView app_txt_order_insu = (TextView) v.findViewById(R.id.app_txt_order_insu);

		TextView app_txt_order_card = (TextView) v.findViewById(R.id.app_txt_order_card);
		TextView app_txt_order_addr = (TextView) v.findViewById(R.id.app_txt_order_addr);
		TextView app_txt_order_checkin = (TextView) v.findViewById(R.id.app_txt_order_checkin);
		TextView app_txt_order_state = (TextView) v.findViewById(R.id.app_txt_order_state);
		TextView app_txt_order_kid = (TextView) v.findViewById(R.id.app_txt_order_kid);
		CheckBox app_check_order_selected = (CheckBox) v.findViewById(R.id.app_check_order_selected);
		
		// While paying, the per-ticket price block is hidden and only the order total at the top
		// remains.
		if ("pay".equals(orderAction) && "Y".equals(mOrderModel.getIsEnablePay())) {// 支付
			app_plate_order_amount.setVisibility(View.GONE);
		}

		// Only tickets the server marks as refundable one by one get a checkbox, and the tag lets
		// the shared listener find the row's model.
		if ("refund".equals(orderAction) && "Y".equals(model.getIsEnableRefundTicket())) {// 是否允许 单独退票？（是Y 否N）
			app_check_order_selected.setVisibility(View.VISIBLE);
			checkBoxes.add(app_check_order_selected);
			app_check_order_selected.setTag(model);
			app_check_order_selected.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderDetailModel detailModel = (OrderDetailModel) v.getTag();
					CheckBox checkBox = (CheckBox) v;
					doSelectOrder(detailModel, checkBox.isChecked());
					// Select-all turns on only when the selected count equals the number of
					// refundable rows; for example, selecting 2 of 3 leaves it off.
					if (checkBoxes!= null &&  selectOrders != null && checkBoxes.size() == selectOrders.size()) {
						app_check_order_selected_all.setChecked(true);
					}else {
						app_check_order_selected_all.setChecked(false);
					}
				}
			});
		}

		app_txt_order_station.setText(model.getFromStationName() + " - " + model.getToRegionName());
		app_txt_order_time.setText(model.getFlightDate() + " " + model.getFlightTime());// 时间
		app_txt_order_people.setText("乘车人:" + model.getPassengerName());// 乘车人
		app_txt_order_steat.setText("座位号:" + model.getSeatNo());// 座位

		// A ticketType of "H" is labelled as a half ticket; any other value is labelled as a full
		// ticket.
		if ("H".equals(model.getTicketType())) {
			app_txt_order_amount.setText("半  票:" + "￥" + model.getTicketPrice());// 车票
		} else {
			app_txt_order_amount.setText("全  票:" + "￥" + model.getTicketPrice());// 车票
		}
		app_txt_order_insu.setText("出行保障:" + "￥" + model.getInsuAmount());// 保险

		app_txt_order_card.setText(model.getPassengerCertTypeName() + ":" + model.getPassengerCertNo());// 乘车人证件号
		app_txt_order_addr.setText("上车地点:" + model.getFromStationAddr());// 上车地点
		app_txt_order_checkin.setText("检票口:" + model.getTicketCheckinName());// 检票口
		app_txt_order_state.setText(model.getTicketStatusName());
		
		if ("Y".equals(model.getIsWithKid())) {
			app_txt_order_kid.setText("免票携童:" + model.getKidName());// 携童
		}else {
			app_txt_order_kid.setText("");// 携童
		}

		return v;
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.app_plate_buy:// 去支付  

			popPayMode();
			break;
		// These two cases match the listeners that popPayMode sets on the dialog's views: each
		// stores the channel in payType, then asks the handler to start doPreparePay.
		case R.id.app_plate_pay_ali:// 支付宝 支付

			payType = "alipay";
			sendMessage(MSG_START_PREPARE_PAY);
			break;
		case R.id.app_plate_pay_wx:// 微信 支付

			payType = "wechat";
			sendMessage(MSG_START_PREPARE_PAY);
			break;

		case R.id.app_btn_change:// 改签
			break;
		case R.id.app_btn_refund_submit:// 退票 退款

			doRefund();

			break;
		case R.id.app_btn_cancel:// 取消订单

			// Cancel and refund both require their confirmation box to be ticked; without a box
			// the check is skipped.
			if (app_check_cancel != null && !app_check_cancel.isChecked()) {
				toast.showToast(OrderDetailActivity.this, "请勾选 确认信息");
				return;
			}
			sendMessage(SHOW_PROGRESS);// add dialog
			

			break;
		case R.id.app_btn_refund:// 退票

			if (app_check_refund != null && !app_check_refund.isChecked()) {
				toast.showToast(OrderDetailActivity.this, "请勾选 确认信息");
				return;
			}
			break;

		default:
			break;

		}

	}

	
	/**
	 * Turns the WeChat pay result broadcast into MSG_PAY_S or MSG_PAY_F on the handler, so the
	 * outcome is handled the same way as Alipay's.
	 */
	private class WXPayReceiver extends BroadcastReceiver {  
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.sh.masterstation.ticket.pay.wx.reslut".equals(intent.getAction())) {

				// A missing errCode extra defaults to 1, so it is treated as a failure. Only ERR_OK
				// (0) counts as success.
				int errCode = intent.getIntExtra("errCode", 1);
				if (errCode == BaseResp.ErrCode.ERR_OK) {
					sendMessage(MSG_PAY_S);
				} else {
					sendMessage(REMOVE_PROGRESS);// cancel dialog
					// 支付 失败
					sendMessage(MSG_PAY_F);

				}
			}
		}  
	}  
	
	/**
	 * Returns the text between "key={" and the next "}". For example, "resultStatus={9000}" gives
	 * start 14 and end 18, so the result is "9000". If substring throws, the error is printed and
	 * "" is returned.
	 */
	private String gatValue(String src,String spKey) {
		String des = spKey +"={";
		int start = (src.indexOf(des)+des.length());
		// The closing brace is searched from start+1, so for an empty value such as "memo={}" the
		// brace right after "{" is skipped.
		int end = src.indexOf("}", start+1);
		String out = "";
		try {
			out = src.substring(start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	String payType ="";

	IWXAPI wxapi = null;
	WXPayReceiver mWXPayReceiver;

	/**
	 * Reads the WeChat pay fields from the server's JSON on a background task and sends them as a
	 * PayReq. The outcome comes back later through WXPayReceiver, not from this call.
	 */
	private void goWeixin(final String data) {
		sendMessage(SHOW_PROGRESS);// add dialog

		doAsync(new Runnable() {

			@Override
			public void run() {
				final String appid = JsonUtils.getValue(data,"appid");
				final String packageValue = JsonUtils.getValue(data,"package");
				final String noncestr = JsonUtils.getValue(data,"noncestr");
				final String partnerid = JsonUtils.getValue(data,"partnerid");
				final String prepayid = JsonUtils.getValue(data,"prepayid");
				final String sign = JsonUtils.getValue(data,"sign");
				final String timestamp = JsonUtils.getValue(data,"timestamp");

				LogDebugger.println("appid " + appid);
				LogDebugger.println("package " + packageValue);
				LogDebugger.println("noncestr " + noncestr);
				LogDebugger.println("partnerid " + partnerid);
				LogDebugger.println("prepayid " + prepayid);
				LogDebugger.println("sign " + sign);
				LogDebugger.println("timestamp " + timestamp);

				PayReq req = new PayReq();
				req.appId = appid;
				req.partnerId = partnerid;
				req.prepayId = prepayid;
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				req.packageValue = packageValue;
				req.sign = sign;
				// wxapi must already be registered with appid, which doPreparePay does before it
				// posts MSG_START_PAY_WX.
				wxapi.sendReq(req);

			}
		});
	}

	/**
	 * Starts an Alipay payment with the server-signed orderInfo. The isPaying guard drops a second
	 * request while one is running.
	 */
	private void doPayAli(final String orderInfo) {
		if (isPaying) {
			return;
		}
		isPaying = true;
		sendMessage(SHOW_PROGRESS);// add dialog
		LogDebugger.info("orderInfo", "orderInfo " + orderInfo);

		// PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the UI thread
		// and reports back only through posted messages.
		RequestExecutor.doAsync(new Runnable() {

			@Override
			public void run() {
				// The PayTask class wraps all the payment logic. You should instantiate an object of this class to initiate payment.
				PayTask alipay = new PayTask(OrderDetailActivity.this);
				String result = alipay.pay(orderInfo, true);
				// An empty result counts as a failed start, and isPaying is cleared here as well
				// as in the failure handler.
				if (StringUtils.isNull(result)) {
					isPaying = false;
					// 发起支付 失败
					sendMessage(REMOVE_PROGRESS);// cancel dialog
					sendMessage(MSG_PAY_F);
				}else {
					
					String strRet = "";
					// The result is read as ';'-separated segments of the form key={value}; only
					// resultStatus decides the outcome.
					String[] strlist = result.split(";");
					for (String string : strlist) {
						if (string.startsWith("resultStatus")) {
							strRet = gatValue(string, "resultStatus");
						}
						if (string.startsWith("result")) {
							gatValue(string, "result");
						}
						if (string.startsWith("memo")) {
							gatValue(string, "memo");
						}
					}
					LogDebugger.println("alipay Result resultStatus " + strRet);
					// Only "9000" is treated as success; any other status, including "" when no
					// resultStatus segment is found, goes to the failure page.
					if (TextUtils.equals(strRet, "9000")) {
						sendMessage(MSG_PAY_S);
					} else {
						sendMessage(REMOVE_PROGRESS);// cancel dialog
						sendMessage(MSG_PAY_F);
					}
					
					
				}

			}
		});

	}

	/**
	 * Shows a bottom sheet of pay channels, closing any earlier dialog first so that only one is
	 * open. Each visible channel's listener sets payType, posts MSG_START_PREPARE_PAY and closes
	 * the sheet.
	 */
	void popPayMode(){
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		View selectPaymode = View.inflate(OrderDetailActivity.this, R.layout.app_pop_pay_layout,null);

		dialog = new Dialog(OrderDetailActivity.this, R.style.app_style_dialog_normal);
		dialog.setContentView(selectPaymode);
		dialog.show();
		// Gravity and full-width layout are applied after show(), on the dialog's live window.
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setAttributes(wl);
		dialog.setCanceledOnTouchOutside(true);
		
		// Channels are enabled by substring: a thirdPayType of "alipay,wechatpay" shows both,
		// while "alipay" alone hides the WeChat option.
		String thirdPayType = JsonUtils.getValue(Config.busConfig, "thirdPayType");

		if (thirdPayType.indexOf("alipay") >-1) {
			selectPaymode.findViewById(R.id.app_plate_pay_ali).setVisibility(View.VISIBLE);
			selectPaymode.findViewById(R.id.app_plate_pay_ali).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					payType = "alipay";
					sendMessage(MSG_START_PREPARE_PAY);
					dialog.dismiss();
				}
			});
		}else {
			selectPaymode.findViewById(R.id.app_plate_pay_ali).setVisibility(View.GONE);
		}
		
		
		if (thirdPayType.indexOf("wechatpay") >-1) {
			selectPaymode.findViewById(R.id.app_plate_pay_wx).setVisibility(View.VISIBLE);
			selectPaymode.findViewById(R.id.app_plate_pay_wx).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					payType = "wechat";
					sendMessage(MSG_START_PREPARE_PAY);
					dialog.dismiss();
				}
			});
			
		}else {
			selectPaymode.findViewById(R.id.app_plate_pay_wx).setVisibility(View.GONE);
		}
		
	}

	/**
	 * Asks the server to create a third-party payment for this order with the chosen payType. It
	 * then posts the step for that channel: Alipay right away, WeChat after registering the
	 * returned app id.
	 */
	void doPreparePay(){
		sendMessage(SHOW_PROGRESS);// add dialog
		String param = "";
		try {
			JSONObject json = new JSONObject();
			json.put("districtId", "100101101");
			json.put("thirdpayType", payType);
			json.put("ticketOrderId", orderRecId);
			// If mOrderModel is null this throws, the catch swallows it, and the request is sent
			// with an empty parameter string.
			json.put("terminalType", mOrderModel.getTerminalType());
			json.put("phoneIp", PhoneUtils.getIpAddress(this));
			
			param = json.toString();
		} catch (Exception e) {
		}
		
		doAsync(new HttpRequest2("ticketOrder.getOrderThirdpay",""+param) {

			@Override
			protected void onSuccess(Map<?, ?> map) {

				sendMessage(REMOVE_PROGRESS);// cancel dialog

				String data = (String) map.get("data");
				if (!StringUtils.isNull(data)) {
					
					String returnStr = JsonUtils.getValue(data,"returnStr");
					
					// returnStr is an Alipay order string or a JSON object of WeChat fields,
					// depending on payType.
					if ("alipay".equals(payType)) {
						sendMessage(MSG_START_PAY_ALI, returnStr);
					}else if ("wechat".equals(payType)) {
						String appid = JsonUtils.getValue(returnStr,"appid");
						String prepayId = JsonUtils.getValue(returnStr,"prepayid");
						if (!StringUtils.isNull(appid)) {
							// The app id is stored in WXPayEntryActivity's static APP_ID and
							// registered on wxapi before the pay request is sent.
							WXPayEntryActivity.APP_ID = appid;
							wxapi.registerApp(appid);
							if (!StringUtils.isNull(prepayId)) {
								// The WeChat request is posted 2,000 ms later and only when a
								// prepay id is present; otherwise the server's return_msg is
								// shown.
								sendMessageDelayed(MSG_START_PAY_WX, returnStr,2*1000);

							}else {
								String return_msg = JsonUtils.getValue(returnStr,"return_msg");
								toast.showToast(OrderDetailActivity.this, "微信支付参数错误"+(return_msg==null?"":return_msg));
							}
						}else {
							
							toast.showToast(OrderDetailActivity.this, "微信支付参数错误");
						}
					}
				}

			}

			@Override
			protected void onFailure(Map<?, ?> map) {

				sendMessage(REMOVE_PROGRESS);// cancel dialog
				String msg = "";
				if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
					msg = (String) map.get("msg");
					toast.showToast(OrderDetailActivity.this, msg + "");
				} else {
					toast.showToast(OrderDetailActivity.this, "请求失败");
				}
			}
		});
				
	}

	/**
	 * checkBoxes holds one box per refundable row; selectOrders holds the chosen rows with no
	 * repeated ticketOrderDetailId. onRefresh empties both before rebuilding the rows.
	 */
	ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>(1);
	ArrayList<OrderDetailModel> selectOrders = new ArrayList<OrderDetailModel>(1);

	/**
	 * Sets every refundable row to the select-all state and updates selectOrders to match.
	 */
	void doSelectOrderAll(Boolean isChecked) {
		LogDebugger.println("doSelectOrderAll " + isChecked);
		if (checkBoxes != null&&checkBoxes.size()>0) {
			final int size = checkBoxes.size();
			for (int i = 0; i < size; i++) {
				// setChecked does not trigger a view's OnClickListener, so the selection list is
				// updated here directly.
				checkBoxes.get(i).setChecked(isChecked);
				doSelectOrder((OrderDetailModel)checkBoxes.get(i).getTag(), isChecked);
			}
		}
	}
	
	/**
	 * Adds or removes one row in selectOrders, matched by ticketOrderDetailId. Checking an id that
	 * is already present adds nothing, and unchecking removes only the first match. For example,
	 * checking id 12 twice leaves one entry.
	 */
	void doSelectOrder(OrderDetailModel model ,Boolean isChecked) {
		LogDebugger.println("doSelectOrder " + isChecked);

		if (selectOrders == null) {
			selectOrders = new ArrayList<OrderDetailModel>(1);
		}
		
		final int size = selectOrders.size();
		boolean isChange = true;
		String ticketOrderDetailId = model.getTicketOrderDetailId();
		if (isChecked) {
			for (int i = 0; i < size; i++) {
				if (ticketOrderDetailId.equals(selectOrders.get(i).getTicketOrderDetailId())) {
					isChange = false;
					break;
				}
			}
			if (isChange) {
				selectOrders.add(model);
			}
		}else {
			for (int i = 0; i < size; i++) {
				if (ticketOrderDetailId.equals(selectOrders.get(i).getTicketOrderDetailId())) {
					selectOrders.remove(i);
					break;
				}
			}
		}
		
	}

	/**
	 * Sends the selected detail ids to OrderDetailRefundActivity and closes this screen; with
	 * nothing selected it only shows a hint.
	 */
	void doRefund() {
		if (selectOrders == null || selectOrders.size() < 1) {
			toast.showToast(OrderDetailActivity.this, "请选择需要退票的车票");
			return;
		}

		sendMessage(SHOW_PROGRESS);// add dialog
		
		
		final int size = selectOrders.size();

		String ids = "";
		// Ids are joined with commas in selection order; for example, rows 11 then 12 give
		// "11,12".
		for (int i = 0; i < size; i++) {
			if (i>0) {
				ids+=",";
			}
			ids+=selectOrders.get(i).getTicketOrderDetailId();
		}
		Intent intent = new Intent(this, OrderDetailRefundActivity.class);
		intent.putExtra("ticketDetailIds", ids);

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * The current pay-channel dialog; popPayMode replaces it and the channel listeners dismiss it.
	 */
	Dialog dialog;

}
