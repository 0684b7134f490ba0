package com.sh.masterstation.ticket.activity.single;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.activity.MainTicketManageActivity;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.model.InsurTypeModel;
import com.sh.masterstation.ticket.model.PeopleModel;
import com.sh.masterstation.ticket.model.ProTicketModel;
import com.sh.masterstation.ticket.model.ReceiverModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.PhoneUtils;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 创建订单页面（选择乘车人，中幸、附加信息）
public class CreateTicketActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent under the class's simple name; it supplies the
     * flightActualPriceId and ticketSys sent to the detail request.
     */
    private BusModel mBusModel;// 初始化
    /**
     * Run detail returned by flight.getFlightDetail, or null until that request succeeds; pricing,
     * insurance and visibility code does nothing or hides its section while it is null, and
     * onPrepareData stops early once it is set so the detail is fetched once per instance.
     */
    private ProTicketModel mProTicketModel;//初始化

    /**
     * Request code passed to startActivityForResult for the seat page; onActivityResult only reads
     * results tagged with it.
     */
    private final int FLAG_SELECT_SEAT = 1999;
    /**
     * Stored in resumeMsg before opening EditReceiversActivity for passengers; its value equals
     * MSG_SHOW_ADD_TICKET, which lets onResume pass it straight to getPeopleList as the message
     * that reopens the passenger picker, so the two numbers must stay equal.
     */
    private final int FLAG_CHOOSE_RECEIVER_TICKET = 2000;
    /**
     * Same pairing as the passenger flag: it equals MSG_SHOW_ADD_KID, so after editing people the
     * child picker reopens.
     */
    private final int FLAG_CHOOSE_RECEIVER_KID = 2001;
    private final int FLAG_CHOOSE_TAKE_TICKET_MODE = 2002;

    /**
     * Cache of the member's passenger list from memberPassenger.getMemberPassengerList;
     * getPeopleList reuses it while it is non-empty, and onResume empties it after the editor so
     * the next open refetches.
     */
    ArrayList<PeopleModel> mPeopleModels = new ArrayList<PeopleModel>(1);
    /**
     * Confirmed passengers in display order; that order decides which seat number each passenger
     * gets and which passenger carries which child in getPeopleOrderInfo.
     */
    ArrayList<PeopleModel> selectedPeople = new ArrayList<PeopleModel>(1);
    /**
     * Confirmed children; doSubmitPopObj caps their count at the number of selected passengers
     * whose isEnableWithKid is "N".
     */
    ArrayList<PeopleModel> selectedKid = new ArrayList<PeopleModel>(1);
    /**
     * Working selection while a picker dialog is open; checkbox clicks only toggle this list, and
     * it is merged into selectedPeople or selectedKid only when the dialog's submit is pressed.
     */
    ArrayList<PeopleModel> tempSelectList = new ArrayList<PeopleModel>(1);
    /**
     * Chosen insurance type or null; items are matched to it by getInsuType, and it is priced only
     * while app_check_insu is checked.
     */
    InsurTypeModel selectInsu;

    LinearLayout app_plate_insu_all, app_plate_kid_all, app_plate_seat, app_plate_detail;
    LinearLayout app_plate_pepole, app_plate_kid;
    Button app_btn_add_pepole, app_btn_add_kid;

    LinearLayout app_plate_system_notice;
    TextView app_txt_system_notice;
    FrameLayout app_plate_buy;
    TextView app_txt_total, app_txt_service_fee, app_txt_total_num;

    TextView app_txt_seat, app_txt_start, app_txt_end, app_txt_time, app_txt_vhclLevel, app_txt_line_mileage;
    CheckBox app_check_insu;
    TextView app_txt_insu_agreement;
    /**
     * Single slot shared by the detail, insurance and people dialogs; each popup dismisses
     * whatever is still showing here before replacing it.
     */
    public Dialog dialog;

    ImageView app_img_insu_item1, app_img_insu_item2, app_img_insu_item3, app_img_insu_info;
    LinearLayout app_plate_insu_item1, app_plate_insu_item2, app_plate_insu_item3;
    TextView app_txt_insu_item1_title, app_txt_insu_item2_title, app_txt_insu_item3_title;
    TextView app_txt_insu_item1_price, app_txt_insu_item2_price, app_txt_insu_item3_price;


    LinearLayout app_plate_insu;// 中幸

    /**
     * Listens for the WeChat payment result broadcast; registered in onCreate and unregistered in
     * onDestroy.
     */
    WXPayReceiver mWXPayReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The receiver is registered before any payment can start, so a WeChat result arriving
            // while the screen is alive is not lost.
            mWXPayReceiver = new WXPayReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // This action string must match the one checked in WXPayReceiver.onReceive and the one
            // the payment result sender broadcasts.
            intentFilter.addAction("com.sh.masterstation.ticket.pay.wx.reslut");
            // From Android 13 a receiver registered at runtime must state whether it is exported;
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mWXPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mWXPayReceiver, intentFilter);
            }
        } catch (Exception e) {
            // A registration failure is only logged, and WeChat results would then never reach
            // this screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWXPayReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver was never registered, for example
                // when registration failed in onCreate, so the call is wrapped.
                unregisterReceiver(mWXPayReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler codes; 2000 and 2001 deliberately share values with FLAG_CHOOSE_RECEIVER_TICKET and
     * FLAG_CHOOSE_RECEIVER_KID so that onResume can replay a stored flag as a message.
     */
    final int MSG_SHOW_ADD_TICKET = 2000;
    final int MSG_SHOW_ADD_KID = 2001;
    final int MSG_UPDATE_UI_PEOPLE = 2002;
    final int MSG_UPDATE_UI_KID = 2003;
    final int MSG_UPDATE_UI_SEAT = 2004;
    /**
     * Payment outcome codes; both lead to PayResultActivity and clear the two guard flags.
     */
    private final int MSG_PAY_S = 3001;
    private final int MSG_PAY_F = 3002;
    private final int MSG_START_PAY_ALI = 3003;
    private final int MSG_START_PAY_WX = 3004;
    final int MSG_START_PREPARE_PAY = 3005;
    final int MSG_GO_UNPAY = 3006;

    /**
     * Pending action for onResume: set to a FLAG_CHOOSE_RECEIVER value just before
     * EditReceiversActivity is started, and reset to 0 on every resume so it fires only once.
     */
    int resumeMsg = 0;

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ADD_TICKET:
                popSelectedWindow(1);// 初始化第一个弹框，选择乘车人
                break;
            case MSG_SHOW_ADD_KID:
                popSelectedWindow(2);// 初始化第一个弹框，选择儿童
                break;
            // A passenger change touches everything: the insurance price text shows the passenger
            // count, the seat text may have been reset, and the total depends on the count and
            // half-price flags.
            case MSG_UPDATE_UI_PEOPLE:
                updatePeopleUI();// 刷新乘车人UI
                updateKidUI();// 刷新儿童UI
                updateInsuranceUI();// 刷新保险UI
                updateSeatUI();// 刷新座位UI
                updateTotal();// 刷新总价信息
                break;
            // Children are not priced in updateTotal, but the seat text is redrawn because a
            // submit clears seatNos.
            case MSG_UPDATE_UI_KID:
                updateKidUI();
                updateSeatUI();
                updateTotal();
                break;
            case MSG_UPDATE_UI_SEAT:
                updateSeatUI();
                break;
            // Both guards are cleared before leaving so that no later payment attempt stays
            // blocked; the order id is passed as a string.
            case MSG_PAY_S:
                isPaying = false;
                isStartPay = false;
                Intent intent = new Intent(this, PayResultActivity.class);
                intent.putExtra("ticketOrderId", "" + ticketOrderId);
                intent.putExtra("state", "PAY_SUCCESS");
                this.startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case MSG_PAY_F:
                isPaying = false;
                isStartPay = false;
                Intent intent1 = new Intent(this, PayResultActivity.class);
                intent1.putExtra("ticketOrderId", "" + ticketOrderId);
                intent1.putExtra("state", "PAY_FAILURE");
                this.startActivity(intent1);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case MSG_START_PAY_ALI:
                // msg.obj is the order string that doPreparePay extracted from the server's
                // returnStr.
                doPayAli((String) msg.obj);// 发起支付宝支付
                break;
            case MSG_START_PAY_WX:
                // msg.obj is the whole returnStr JSON, and goWeixin reads the payment fields from
                // it.
                goWeixin((String) msg.obj);// 发起微信支付
                break;
            case MSG_START_PREPARE_PAY:
                doPreparePay();
                break;
            // Reached when order creation fails with code E102; it opens the main screen on its
            // second tab, where the earlier comment says unpaid orders are listed.
            case MSG_GO_UNPAY:
                // 跳转到未支付订单页面
                isPaying = false;
                isStartPay = false;
                intent = new Intent(this, AppMainActivity.class);
                // Both the static index and the tab are set before the activity starts, and this
                // relies on the static mAppMainActivity having been set by a live main screen.
                MainTicketManageActivity.currIndex = 1;
                AppMainActivity.mAppMainActivity.setTab(1);
                this.startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onPrepareData() {
        // The intent is read again here because this may run before init has stored the bus model.
        if (mBusModel == null) {
            Intent intent = getIntent();
            if (intent != null) {
                mBusModel = (BusModel) intent.getSerializableExtra(BusModel.class.getSimpleName());
            }
        }

        // Without a bus model or a login token nothing can be requested, so a toast is shown; when
        // the detail is already loaded the method returns without a new request.
        if (mBusModel != null && !StringUtils.isNull(Config.token)) {
            if (mProTicketModel != null) {
                return;
            }
        } else {
            toast.showToast(this, "mBusModel or token == null");
            return;
        }
        // If building the JSON throws, params stays empty and the request is still sent with no
        // parameters.
        String params = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("districtId", "100101101");
            jsonObject.put("flightDetailId", "" + mBusModel.getFlightActualPriceId());
            jsonObject.put("ticketSys", "" + mBusModel.getTicketSys());
            params = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress is removed on both outcomes; on success with empty data the model stays null
        // and no REFRESH is posted, so the page keeps its empty fields.
        doAsync(new HttpRequest2("flight.getFlightDetail", "" + params) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    // Binding replaces the whole model, and REFRESH then lets onRefresh fill the
                    // header, notice, insurance defaults and section visibility from it.
                    mProTicketModel = JsonUtils.bindData(data, ProTicketModel.class);
                    sendMessage(REFRESH);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                // A server message is shown when present; otherwise a generic failure text is
                // shown.
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(CreateTicketActivity.this, "" + msg);
                } else {
                    toast.showToast(CreateTicketActivity.this, "请求失败");
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            // The intent extra is the same one onPrepareData reads, keyed by BusModel's simple
            // class name.
            mBusModel = (BusModel) intent.getSerializableExtra(BusModel.class.getSimpleName());
        }
        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }
        setTitle("填写订单");
        app_txt_start = (TextView) rootView.findViewById(R.id.app_txt_start);
        app_txt_vhclLevel = (TextView) rootView.findViewById(R.id.app_txt_vhclLevel);
        app_txt_end = (TextView) rootView.findViewById(R.id.app_txt_end);
        app_txt_line_mileage = (TextView) rootView.findViewById(R.id.app_txt_line_mileage);
        app_txt_time = (TextView) rootView.findViewById(R.id.app_txt_time);
        app_plate_pepole = (LinearLayout) rootView.findViewById(R.id.app_plate_pepole);
        app_plate_kid = (LinearLayout) rootView.findViewById(R.id.app_plate_kid);

        app_plate_seat = (LinearLayout) rootView.findViewById(R.id.app_plate_seat);// 根据车次配置 决定是否显示  选择座位 item
        app_plate_seat.setOnClickListener(this);
        app_plate_kid_all = (LinearLayout) rootView.findViewById(R.id.app_plate_kid_all);
        app_plate_insu_all = (LinearLayout) rootView.findViewById(R.id.app_plate_insu_all);
        app_plate_insu = (LinearLayout) rootView.findViewById(R.id.app_plate_insu);//中幸信息 根据车次配置 决定是否显示
        app_plate_system_notice = (LinearLayout) rootView.findViewById(R.id.app_plate_system_notice);

        app_plate_detail = (LinearLayout) rootView.findViewById(R.id.app_plate_detail);
        app_plate_detail.setOnClickListener(this);

        app_btn_add_pepole = (Button) rootView.findViewById(R.id.app_btn_add_pepole);
        app_btn_add_pepole.setOnClickListener(this);
        app_btn_add_kid = (Button) rootView.findViewById(R.id.app_btn_add_kid);
        app_btn_add_kid.setOnClickListener(this);
        app_txt_seat = (TextView) rootView.findViewById(R.id.app_txt_seat);
        app_txt_insu_agreement = (TextView) rootView.findViewById(R.id.app_txt_insu_agreement);
        app_txt_system_notice = (TextView) rootView.findViewById(R.id.app_txt_system_notice);
        app_txt_total = (TextView) rootView.findViewById(R.id.app_txt_total);
        app_txt_total_num = (TextView) rootView.findViewById(R.id.app_txt_total_num);
        app_txt_service_fee = (TextView) rootView.findViewById(R.id.app_txt_service_fee);

        app_check_insu = (CheckBox) rootView.findViewById(R.id.app_check_insu);
        // The insurance checkbox starts checked, so a default insurance chosen in onRefresh is
        // priced from the first total.
        app_check_insu.setChecked(true);
        app_check_insu.setOnClickListener(this);
        app_plate_buy = (FrameLayout) rootView.findViewById(R.id.app_plate_buy);
        app_plate_buy.setOnClickListener(this);

        app_plate_insu_item1 = (LinearLayout) rootView.findViewById(R.id.app_plate_insu_item1);
        app_plate_insu_item2 = (LinearLayout) rootView.findViewById(R.id.app_plate_insu_item2);
        app_plate_insu_item3 = (LinearLayout) rootView.findViewById(R.id.app_plate_insu_item3);
        app_img_insu_info = (ImageView) rootView.findViewById(R.id.app_img_insu_info);
        app_img_insu_info.setOnClickListener(this);
        app_img_insu_item1 = (ImageView) rootView.findViewById(R.id.app_img_insu_item1);
        app_img_insu_item2 = (ImageView) rootView.findViewById(R.id.app_img_insu_item2);
        app_img_insu_item3 = (ImageView) rootView.findViewById(R.id.app_img_insu_item3);
        app_txt_insu_item1_title = (TextView) rootView.findViewById(R.id.app_txt_insu_item1_title);
        app_txt_insu_item2_title = (TextView) rootView.findViewById(R.id.app_txt_insu_item2_title);
        app_txt_insu_item3_title = (TextView) rootView.findViewById(R.id.app_txt_insu_item3_title);
        app_txt_insu_item1_price = (TextView) rootView.findViewById(R.id.app_txt_insu_item1_price);
        app_txt_insu_item2_price = (TextView) rootView.findViewById(R.id.app_txt_insu_item2_price);
        app_txt_insu_item3_price = (TextView) rootView.findViewById(R.id.app_txt_insu_item3_price);

        // The WeChat API object is created without an app id; doPreparePay registers the id once
        // the server returns it.
        wxapi = WXAPIFactory.createWXAPI(this, null);
    }

    @Override
    protected void onRefresh() {
        if (mProTicketModel != null) {
            String txt = "";
            // The region name is prefixed only when it is present and not "上海": region "苏州" with
            // station "北站" shows "苏州北站", while region "上海" with station "南站" shows just "南站".
            if (!StringUtils.isNull(mProTicketModel.getFromRegionName())
                    && !"上海".equals(mProTicketModel.getFromRegionName())) {
                txt += mProTicketModel.getFromRegionName();
            }
            if (!StringUtils.isNull(mProTicketModel.getFromStationName())) {
                txt += mProTicketModel.getFromStationName();
            }
            app_txt_start.setText(txt);

            txt = "";
            if (!StringUtils.isNull(mProTicketModel.getToRegionName())
                    && !"上海".equals(mProTicketModel.getToRegionName())) {
                txt += mProTicketModel.getToRegionName();
            }
            if (!StringUtils.isNull(mProTicketModel.getToStationName())) {
                txt += mProTicketModel.getToStationName();
            }
            app_txt_end.setText(txt);

            app_txt_vhclLevel.setText("" + mProTicketModel.getVhclLevel());
            app_txt_line_mileage.setText(mProTicketModel.getLineMileage() + "公里");
            app_txt_time.setText(mProTicketModel.getFlightDate()
                    + " " + mProTicketModel.getFlightTime() + " 发车");


            // The notice is rendered as HTML; if parsing throws, the exception is swallowed and
            // the old text stays.
            if (!StringUtils.isNull(mProTicketModel.getNoticeTxt())) {
                app_plate_system_notice.setVisibility(View.VISIBLE);
                try {
                    app_txt_system_notice.setText(Html.fromHtml(mProTicketModel.getNoticeTxt()));
                } catch (Exception e) {
                }
            } else {
                app_plate_system_notice.setVisibility(View.GONE);
            }

            // Defaults are only picked while selectInsu is null, so a user's choice survives later
            // refreshes.
            if (mProTicketModel.mInsurTypeModels != null && mProTicketModel.mInsurTypeModels.size() > 0) {
                if (selectInsu == null) {

                    // The first type flagged isDefaultSelect "Y" wins; if none is flagged, the
                    // first type is used, and showInsuTip records its name either way for the
                    // prompt in popInsuWindow.
                    int len = mProTicketModel.mInsurTypeModels.size();
                    for (int i = 0; i < len; i++) {
                        if ("Y".equals(mProTicketModel.mInsurTypeModels.get(i).getIsDefaultSelect())) {
                            selectInsu = mProTicketModel.mInsurTypeModels.get(i);
                            showInsuTip = mProTicketModel.mInsurTypeModels.get(i).getInsuTypeName();
                            break;
                        }
                    }

                    if (selectInsu == null) {
                        selectInsu = mProTicketModel.mInsurTypeModels.get(0);
                        showInsuTip = mProTicketModel.mInsurTypeModels.get(0).getInsuTypeName();
                    }
                    // Only mode "A" keeps the preselection; in any other mode selectInsu is
                    // cleared again while showInsuTip keeps the default's name, so the user must
                    // choose or be prompted at checkout.
                    if (!"A".equals(mProTicketModel.getInsuMode())) {
                        selectInsu = null;
                    }

                }
            } else {
                // With no insurance types the selection is dropped, so nothing is charged for
                // insurance.
                selectInsu = null;
            }

            if (app_plate_kid_all != null) {
                // Any value other than "Y", including null, hides the child section.
                if (!"Y".equals(mProTicketModel.getIsEnableWithKid())) {// 不能带儿童
                    app_plate_kid_all.setVisibility(View.GONE);
                } else {
                    app_plate_kid_all.setVisibility(View.VISIBLE);
                }
            }

            if (app_plate_seat != null) {
                // Likewise, any value other than "Y" hides the seat row.
                if (!"Y".equals(mProTicketModel.getIsEnableSelectSeat())) {// 不能选座
                    app_plate_seat.setVisibility(View.GONE);
                } else {
                    app_plate_seat.setVisibility(View.VISIBLE);
                }
            }
            updateInsuranceUI();
            updateTotal();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from EditReceiversActivity: the cached list is emptied so getPeopleList must
        // refetch, and the stored flag is used as the message that reopens the same picker with
        // the fresh list.
        if (resumeMsg == FLAG_CHOOSE_RECEIVER_TICKET || resumeMsg == FLAG_CHOOSE_RECEIVER_KID) {
            if (mPeopleModels == null) {
                mPeopleModels = new ArrayList<PeopleModel>(1);
            }
            mPeopleModels.clear();
            getPeopleList(resumeMsg);// 调用接口
        }
        // Cleared so that ordinary resumes, such as returning from the seat page, do nothing here.
        resumeMsg = 0;
    }

    void updatePeopleUI() {
        if (app_plate_pepole != null) {
            // Rows are rebuilt from scratch on every call, so the view always mirrors
            // selectedPeople exactly.
            app_plate_pepole.removeAllViews();
            if (selectedPeople != null && selectedPeople.size() > 0) {
                int len = selectedPeople.size();
                for (int i = 0; i < len; i++) {
                    PeopleModel people = selectedPeople.get(i);
                    View v = View.inflate(this, R.layout.app_people_item, null);
                    ((TextView) v.findViewById(R.id.app_txt_pepole_name)).setText(people.getName());
                    // The button label reflects the per-passenger half-price flag that
                    // doSelectPeopleHalf toggles.
                    if ("Y".equals(people.getSelectHalfPrice())) {
                        ((Button) v.findViewById(R.id.app_btn_pepole_type)).setText("半价票");
                    } else {
                        ((Button) v.findViewById(R.id.app_btn_pepole_type)).setText("成人票");
                    }
                    // The tag carries the passenger so the shared click listener knows whose flag
                    // to flip.
                    v.findViewById(R.id.app_btn_pepole_type).setTag(people);
                    v.findViewById(R.id.app_btn_pepole_type).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleModel mPeopleModel = (PeopleModel) v.getTag();
                            doSelectPeopleHalf(mPeopleModel);
                        }
                    });

                    ((TextView) v.findViewById(R.id.app_txt_pepole_card))
                            .setText(people.getCertTypeName() + ":" + people.getCertNo());

                    // Deleting a passenger also clears all children and the seat choice, as
                    // delPeople shows.
                    v.findViewById(R.id.app_img_pepole_del).setTag(people);
                    v.findViewById(R.id.app_img_pepole_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleModel mPeopleModel = (PeopleModel) v.getTag();
                            delPeople(mPeopleModel);
                        }
                    });
                    // The divider is hidden only under the last row; with one passenger that row
                    // has none.
                    if (i == len - 1) {
                        v.findViewById(R.id.app_fl_pepole_diver).setVisibility(View.GONE);
                    }
                    app_plate_pepole.addView(v);
                }
            }
        }
    }

    void updateKidUI() {
        if (app_plate_kid != null) {
            app_plate_kid.removeAllViews();
            if (selectedKid != null && selectedKid.size() > 0) {
                int len = selectedKid.size();
                for (int i = 0; i < len; i++) {
                    PeopleModel people = selectedKid.get(i);
                    // Child rows reuse the passenger row layout; the ticket-type button is made
                    // INVISIBLE rather than GONE, so the row keeps its spacing.
                    View v = View.inflate(this, R.layout.app_people_item, null);
                    ((TextView) v.findViewById(R.id.app_txt_pepole_name)).setText(people.getName());
                    ((Button) v.findViewById(R.id.app_btn_pepole_type)).setVisibility(View.INVISIBLE);
                    ((TextView) v.findViewById(R.id.app_txt_pepole_card))
                            .setText(people.getCertTypeName() + ":" + people.getCertNo());
                    // Deleting a child leaves the passengers and the seats untouched.
                    v.findViewById(R.id.app_img_pepole_del).setTag(people);
                    v.findViewById(R.id.app_img_pepole_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleModel mPeopleModel = (PeopleModel) v.getTag();
                            delKid(mPeopleModel);
                        }
                    });
                    if (i == len - 1) {
                        v.findViewById(R.id.app_fl_pepole_diver).setVisibility(View.GONE);
                    }
                    app_plate_kid.addView(v);
                }
            }
        }
    }

    void updateSeatUI() {
        if (app_plate_seat != null) {
            // An empty seat string means no seats were picked, and the text then says seats are
            // assigned at random.
            if (StringUtils.isNull(seatNos)) {
                app_txt_seat.setText("座位随机选择");
            } else {
                app_txt_seat.setText(seatNos);
            }
        }
    }

    public void getPeopleList(final int sendMsg) {
        // A non-empty cache skips the network and posts the requested message at once, for example
        // MSG_SHOW_ADD_TICKET to open the passenger picker.
        if (mPeopleModels != null && mPeopleModels.size() > 0) {
            sendMessage(sendMsg);
            return;
        }
        sendMessage(SHOW_PROGRESS);
        doAsync(new HttpRequest2("memberPassenger.getMemberPassengerList", "") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                // If data is empty, no message is posted and the picker does not open; an empty
                // JSON list would still open it with no candidates.
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    // The bound list replaces the cache, and the caller's message then opens the
                    // right picker.
                    mPeopleModels = (ArrayList<PeopleModel>) JsonUtils.bindDataList(
                            data, PeopleModel.class);
                    sendMessage(sendMsg);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                // Failure keeps the old cache, which onResume may have emptied, and only shows a
                // toast.
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(CreateTicketActivity.this, "" + msg);
                } else {
                    toast.showToast(CreateTicketActivity.this, "请求失败");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.app_plate_buy) {
            doPreBuy();
        } else if (id == R.id.app_btn_add_pepole) {
            getPeopleList(MSG_SHOW_ADD_TICKET);
        } else if (id == R.id.app_btn_add_kid) {
            // The child button is refused when the run does not allow children; with no model
            // loaded this check is skipped.
            if (mProTicketModel != null) {
                if (!"Y".equals(mProTicketModel.getIsEnableWithKid())) {
                    toast.showToast(this, "该车次暂不允许携带儿童");
                    return;
                }
            }
            // Adding children needs at least one selected passenger with isEnableWithKid "N"; the
            // same "N" test sets the child limit in doSubmitPopObj and the pairing in
            // getPeopleOrderInfo.
            boolean canUseKid = false;
            if (selectedPeople != null && selectedPeople.size() > 0) {
                int len = selectedPeople.size();
                for (int i = 0; i < len; i++) {
                    if ("N".equals(selectedPeople.get(i).getIsEnableWithKid())) {
                        canUseKid = true;
                        break;
                    }
                }
            }
            if (canUseKid) {
                getPeopleList(MSG_SHOW_ADD_KID);
            } else {
                // The toast tells the user whether passengers exist but none can carry a child, or
                // whether no passenger is chosen yet.
                if (selectedPeople != null && selectedPeople.size() > 0) {
                    toast.showToast(this, "请选择可以携童的乘车人");
                } else {
                    toast.showToast(this, "请选择乘车人");
                }
            }
        } else if (id == R.id.app_plate_insu_item1 || id == R.id.app_plate_insu_item2 || id == R.id.app_plate_insu_item3
                || id == R.id.app_img_insu_item1 || id == R.id.app_img_insu_item2 || id == R.id.app_img_insu_item3) {

            // The tag is set in updateInsuranceUI: on the radio images in mode "A" and on the item
            // plates in other modes.
            InsurTypeModel insuTypeModel = (InsurTypeModel) view.getTag();

            // Clicking the type that is already selected clears it; clicking another type switches
            // to it.
            if (selectInsu != null && selectInsu.getInsuType().equals(insuTypeModel.getInsuType())) {
                selectInsu = null;//再次单击取消选择
            } else {
                selectInsu = insuTypeModel;
            }
            // Any insurance click re-checks the box, so the choice is immediately priced.
            app_check_insu.setChecked(true);
            updateInsuranceUI();
            updateTotal();
        } else if (id == R.id.app_check_insu) {// 选择是否购买中幸
            // Unchecking keeps selectInsu but removes its cost from the total and from the order.
            updateTotal();
        } else if (id == R.id.app_plate_detail) {
            popDetail();
        } else if (id == R.id.app_plate_seat) {
            if (mProTicketModel != null) {
                // The same "Y" rule as onRefresh; without a loaded model the check is skipped and
                // doSelectSeat decides.
                if (!"Y".equals(mProTicketModel.getIsEnableSelectSeat())) {
                    toast.showToast(this, "该车次暂不支持选座");
                    return;
                }
            }
            doSelectSeat();
        } else if (id == R.id.app_img_insu_info) {
            // The policy page opens only when the run offers at least one insurance type.
            if (mProTicketModel != null && mProTicketModel.mInsurTypeModels != null
                    && mProTicketModel.mInsurTypeModels.size() > 0) {
                WebActivity.openWeb(this, Config.DOMAIN + "/policy-intro", "保单介绍");
            }
        }
    }

    /**
     * Comma-separated seat numbers from the seat page, or empty for random seats; every passenger
     * change clears it because seats are matched to passengers one to one.
     */
    String seatNos = "";
    /**
     * Seat page flag passed as-is into the order; cleared together with seatNos.
     */
    String isSeatAdjust = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the seat request is handled; its "seat" extra is a JSON string with seatNos and
        // isSeatAdjust.
        if (resultCode == RESULT_OK && intent != null && requestCode == FLAG_SELECT_SEAT) {
            String seat = intent.getStringExtra("seat");
            seatNos = JsonUtils.getValue(seat, "seatNos");
            isSeatAdjust = JsonUtils.getValue(seat, "isSeatAdjust");
            sendMessage(MSG_UPDATE_UI_SEAT);
        }
    }

    /**
     * Name of the default insurance type, shown in the prompt's tip line; set by onRefresh and by
     * the prompt's submit.
     */
    String showInsuTip = "";

    /**
     * Builds a receiver card with two rows: the name, plus the sex in parentheses when present,
     * next to the phone number, then the ID card type next to its number; a null receiver yields
     * an empty card.
     */
    protected View getReceiverView(ReceiverModel data) {
        LinearLayout v = (LinearLayout) mLayoutInflater
                .inflate(R.layout.item_receiver, null, false);
        if (data != null) {
            if (StringUtils.isNull(data.getSex())) {
                v.addView(getViewItem1("" + data.getReceiverName(), ""
                        + data.getMobilePhone()));
            } else {
                v.addView(getViewItem1(data.getReceiverName() + " (" + data.getSex()
                        + ")", data.getMobilePhone()));
            }
            v.addView(getViewItem1("" + data.getIdCardType(),
                    "" + data.getIdCardNo()));
        }
        return v;
    }

    public void updateReceiverShare() {
    }

    /**
     * Inflates a two-column order row with the given title and content texts.
     */
    protected View getViewItem1(String title, String content) {
        View v = mLayoutInflater.inflate(R.layout.order_item1, null, false);
        TextView titleTxt = (TextView) v.findViewById(R.id.order_item1_txt_title);
        TextView contentTxt = (TextView) v.findViewById(R.id.order_item1_txt_content);
        titleTxt.setText(title);
        contentTxt.setText(content);
        return v;
    }

    /**
     * Inflates a single-text order row.
     */
    protected View getViewItem2(String content) {
        View v = mLayoutInflater.inflate(R.layout.order_item2, null, false);
        TextView contentTxt = (TextView) v.findViewById(R.id.order_item2_txt_content);
        contentTxt.setText(content);
        return v;
    }


    /**
     * Recomputes and shows the order total and returns it, so doBuy can send the same figure as
     * orderAmount; it returns 0 when the views or the model are not ready.
     */
    public float updateTotal() {
        if (app_txt_total != null) {
            if (mProTicketModel != null) {
                // Unparseable or missing prices count as 0.
                float price = StringUtils.str2Float(mProTicketModel.getPrice(), 0);
                float halfPrice = StringUtils.str2Float(mProTicketModel.getHalfPrice(), 0);

                float total = 0;
                int num = 0;
                // Example: price "50", half price "25", two passengers with one on half price
                // gives 75; insurance "3" checked adds 3 × 2 = 6, for 81; service fee "2" adds 2 ×
                // 2 = 4, for 85.
                if (selectedPeople != null && selectedPeople.size() > 0) {// 有乘车人试算价格
                    int len = selectedPeople.size();
                    num = len;
                    for (int i = 0; i < selectedPeople.size(); i++) {
                        if ("Y".equals(selectedPeople.get(i).getSelectHalfPrice())) {// 半价票
                            total += halfPrice;// 该车票半价
                        } else {
                            total += price;// 该车票全价
                        }
                    }

                    // 是否选择中幸
                    if (app_check_insu.isChecked()) {
                        if (selectInsu != null) {
                            float insuPrice = StringUtils.str2Float(selectInsu.getInsuPrice(), 0);

                            // The multiplication goes through decimal strings of the floats, so a
                            // price like 3.3 times 3 gives 9.9 instead of a binary-rounded float
                            // product.
                            BigDecimal b = new BigDecimal("" + insuPrice);
                            BigDecimal c = new BigDecimal("" + len);
                            total += b.multiply(c).floatValue();
                        }
                    }
                    // 服务费
                    float serviceFee = StringUtils.str2Float(mProTicketModel.getServiceFee(), 0);
                    // The per-person fee label is shown only when the fee is positive.
                    if (serviceFee > 0) {
                        app_txt_service_fee.setVisibility(View.VISIBLE);
                        BigDecimal b = new BigDecimal("" + serviceFee);
                        BigDecimal c = new BigDecimal("" + len);
                        total += b.multiply(c).floatValue();
                        app_txt_service_fee.setText("服务费:" + mProTicketModel.getServiceFee() + "/人");
                    } else {
                        app_txt_service_fee.setVisibility(View.GONE);
                    }
                }
                // The float is rounded half-up to two decimals, so 85 displays as "￥ 85.0"; with
                // no passengers the total shows 0 and "(共0人)".
                total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                app_txt_total.setText("￥ " + total);
                app_txt_total_num.setText("(共" + num + "人)");
                return total;
            }
        }
        return 0;
    }

    public void updateInsuranceUI() {// 根据车次配置，中幸和产品线路问题
        // The insurance section is hidden when the run has no insurance, is not loaded, or lists
        // no insurance types.
        if (mProTicketModel == null || !"Y".equals(mProTicketModel.getIsWithInsu())) {// 无保险
            app_plate_insu_all.setVisibility(View.GONE);
            return;
        }


        if (mProTicketModel.mInsurTypeModels != null && mProTicketModel.mInsurTypeModels.size() > 0) {
            app_plate_insu_all.setVisibility(View.VISIBLE);
        } else {
            app_plate_insu_all.setVisibility(View.GONE);
            return;
        }

        // The key stays empty when nothing is selected, and items are then drawn as not selected.
        String selectInsuKey = "";
        if (selectInsu != null) {
            selectInsuKey = selectInsu.getInsuType();
        }

        // The count in each price text is the number of passengers when a type is selected,
        // otherwise 0.
        int ticketCount = 0;
        if (selectInsu != null && selectedPeople != null && selectedPeople.size() > 0) {
            ticketCount = selectedPeople.size();
        }

        // 10dp converted to pixels, used as the size of the radio icons in mode "A".
        int w = StringUtils.dip2px(this, 10);
        LinearLayout.LayoutParams layoutParams;
        int len = mProTicketModel.mInsurTypeModels.size();
        // Mode "A" shows radio-style items without prices, and clicks go to the images; at most
        // three types are drawn, and any beyond the third are not shown.
        if ("A".equals(mProTicketModel.getInsuMode())) {// 不可选保险
            if (len > 0) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(0);
                app_plate_insu_item1.setVisibility(View.VISIBLE);

                // The icon is forced to a square of w pixels because this mode reuses the images
                // that other modes show as add icons.
                layoutParams = (LinearLayout.LayoutParams) app_img_insu_item1.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = w;
                app_img_insu_item1.setLayoutParams(layoutParams);

                app_txt_insu_item1_price.setVisibility(View.GONE);
                app_img_insu_item1.setTag(model);
                app_img_insu_item1.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item1.setImageResource(R.drawable.app_icon_radio_c);
                    app_plate_insu_item1.setBackgroundResource(R.color.app_color_white_bg);
                } else {
                    app_img_insu_item1.setImageResource(R.drawable.app_icon_radio_n);
                    app_plate_insu_item1.setBackgroundResource(R.color.app_color_white_bg);
                }
                app_txt_insu_item1_title.setText(model.getInsuTypeName());
            }
            if (len > 1) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(1);
                app_plate_insu_item2.setVisibility(View.VISIBLE);

                layoutParams = (LinearLayout.LayoutParams) app_img_insu_item2.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = w;
                app_img_insu_item2.setLayoutParams(layoutParams);

                app_txt_insu_item2_price.setVisibility(View.GONE);
                app_img_insu_item2.setTag(model);
                app_img_insu_item2.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item2.setImageResource(R.drawable.app_icon_radio_c);
                    app_plate_insu_item2.setBackgroundResource(R.color.app_color_white_bg);
                } else {
                    app_img_insu_item2.setImageResource(R.drawable.app_icon_radio_n);
                    app_plate_insu_item2.setBackgroundResource(R.color.app_color_white_bg);
                }
                app_txt_insu_item2_title.setText(model.getInsuTypeName());
            } else {
                // INVISIBLE instead of GONE keeps the remaining items at the same width in the
                // row.
                app_plate_insu_item2.setVisibility(View.INVISIBLE);
            }
            if (len > 2) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(2);
                app_plate_insu_item3.setVisibility(View.VISIBLE);

                layoutParams = (LinearLayout.LayoutParams) app_img_insu_item3.getLayoutParams();
                layoutParams.width = w;
                layoutParams.height = w;
                app_img_insu_item3.setLayoutParams(layoutParams);

                app_txt_insu_item3_price.setVisibility(View.GONE);
                app_img_insu_item3.setTag(model);
                app_img_insu_item3.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item3.setImageResource(R.drawable.app_icon_radio_c);
                    app_plate_insu_item3.setBackgroundResource(R.color.app_color_white_bg);
                } else {
                    app_img_insu_item3.setImageResource(R.drawable.app_icon_radio_n);
                    app_plate_insu_item3.setBackgroundResource(R.color.app_color_white_bg);
                }
                app_txt_insu_item3_title.setText(model.getInsuTypeName());
            } else {
                app_plate_insu_item3.setVisibility(View.INVISIBLE);
            }
        } else {//都可选保险
            if (len > 0) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(0);
                app_plate_insu_item1.setVisibility(View.VISIBLE);
                app_plate_insu_item1.setTag(model);
                app_plate_insu_item1.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item1.setImageResource(R.drawable.app_icon_add2_c);
                    app_plate_insu_item1.setBackgroundResource(R.drawable.app_btn_bg_corner_c);
                } else {
                    app_img_insu_item1.setImageResource(R.drawable.app_icon_add2_n);
                    app_plate_insu_item1.setBackgroundResource(R.drawable.app_btn_bg_corner);
                }
                app_txt_insu_item1_title.setText(model.getInsuTypeName());
                // The string resource takes two arguments: the price wrapped in a red font tag and
                // the passenger count followed by a closing font tag; the result is rendered as
                // HTML.
                String price = String.format(this.getResources().getString(R.string.app_string_insurance),
                        "<font color=#FF0000>￥" + model.getInsuPrice() +
                                "</font>", "" + ticketCount + "</font>");
                app_txt_insu_item1_price.setText(Html.fromHtml(price));
            }
            if (len > 1) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(1);
                app_plate_insu_item2.setVisibility(View.VISIBLE);
                app_plate_insu_item2.setTag(model);
                app_plate_insu_item2.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item2.setImageResource(R.drawable.app_icon_add2_c);
                    app_plate_insu_item2.setBackgroundResource(R.drawable.app_btn_bg_corner_c);
                } else {
                    app_img_insu_item2.setImageResource(R.drawable.app_icon_add2_n);
                    app_plate_insu_item2.setBackgroundResource(R.drawable.app_btn_bg_corner);
                }
                app_txt_insu_item2_title.setText(model.getInsuTypeName());
                String price = String.format(this.getResources().getString(R.string.app_string_insurance),
                        "<font color=#FF0000>￥" + model.getInsuPrice() +
                                "</font>", "" + ticketCount + "</font>");
                app_txt_insu_item2_price.setText(Html.fromHtml(price));
            } else {
                app_plate_insu_item2.setVisibility(View.INVISIBLE);
            }
            if (len > 2) {
                InsurTypeModel model = mProTicketModel.mInsurTypeModels.get(2);
                app_plate_insu_item3.setVisibility(View.VISIBLE);
                app_plate_insu_item3.setTag(model);
                app_plate_insu_item3.setOnClickListener(this);
                if (selectInsuKey.equals(model.getInsuType())) {
                    app_img_insu_item3.setImageResource(R.drawable.app_icon_add2_c);
                    app_plate_insu_item3.setBackgroundResource(R.drawable.app_btn_bg_corner_c);
                } else {
                    app_img_insu_item3.setImageResource(R.drawable.app_icon_add2_n);
                    app_plate_insu_item3.setBackgroundResource(R.drawable.app_btn_bg_corner);
                }
                app_txt_insu_item3_title.setText(model.getInsuTypeName());
                String price = String.format(this.getResources().getString(R.string.app_string_insurance),
                        "<font color=#FF0000>￥" + model.getInsuPrice() +
                                "</font>", "" + ticketCount + "</font>");
                app_txt_insu_item3_price.setText(Html.fromHtml(price));
            } else {
                app_plate_insu_item3.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void showWebView(String title, final String url) {
        // Returns silently when either the title or the URL is empty.
        if (StringUtils.isNull(url) || StringUtils.isNull(title)) {
            return;
        }
        // The web page is loaded in the dialog's onCreate, after its content view exists.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.agreement);
                ((WebView) findViewById(R.id.app_text_agreement_web)).loadUrl(url);
            }
        };
        dialog.setTitle(title);
        dialog.show();
    }


    /**
     * Shows a bottom sheet with the price breakdown, rebuilt with the same rules as updateTotal
     * but line by line.
     */
    private void popDetail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = View.inflate(this, R.layout.app_pop_detail_layout, null);
        dialog = new Dialog(this, R.style.app_style_dialog_normal);
        dialog.setContentView(view);
        dialog.show();
        // Gravity and width are applied after show() so they act on the dialog's created window.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        TextView ticketTxt = (TextView) view.findViewById(R.id.app_txt_pop_ticket);
        LinearLayout halfTicketPlate = (LinearLayout) view.findViewById(R.id.app_plate_pop_halfticket);
        TextView halfTicketTxt = (TextView) view.findViewById(R.id.app_txt_pop_halfticket);
        LinearLayout kidTicketPlate = (LinearLayout) view.findViewById(R.id.app_plate_pop_kidticket);
        TextView kidTicketTxt = (TextView) view.findViewById(R.id.app_txt_pop_kidticket);
        TextView insuTxt = (TextView) view.findViewById(R.id.app_txt_pop_insu);
        LinearLayout servicePlate = (LinearLayout) view.findViewById(R.id.app_plate_pop_service);
        TextView serviceTxt = (TextView) view.findViewById(R.id.app_txt_pop_service);
        TextView totalTxt = (TextView) view.findViewById(R.id.app_txt_pop_total);//总金额
        TextView serviceFeeTxt = (TextView) view.findViewById(R.id.app_txt_pop_service_fee);//服务费

        if (totalTxt != null) {
            if (mProTicketModel != null) {
                float price = StringUtils.str2Float(mProTicketModel.getPrice(), 0);
                float halfPrice = StringUtils.str2Float(mProTicketModel.getHalfPrice(), 0);

                float total = 0;
                // Example: two full tickets at "50" and one half ticket at "25" show "￥50" with
                // count 2 and "￥25" with count 1, and the half-ticket line appears only when the
                // half count is positive.
                if (selectedPeople != null && selectedPeople.size() > 0) {// 有乘车人试算价格
                    int ticketNum = 0;
                    int halfTicketNum = 0;
                    String repFormat;
                    for (int i = 0; i < selectedPeople.size(); i++) {
                        if ("Y".equals(selectedPeople.get(i).getSelectHalfPrice())) {// 半价票
                            halfTicketNum += 1;//半票个数
                            total += halfPrice;// 该车票半价
                        } else {
                            total += price;// 该车票全价
                            ticketNum += 1;//全票个数
                        }
                    }
                    // 车票费用信息
                    repFormat = "<font color=#FF0000>￥" + mProTicketModel.getPrice() + "</font>";
                    ticketTxt.setText(Html.fromHtml(String.format(
                            this.getResources().getString(R.string.app_string_pop),
                            repFormat, ticketNum + "</font>")));


                    if (halfTicketNum > 0) {
                        halfTicketPlate.setVisibility(View.VISIBLE);
                        repFormat = "<font color=#FF0000>￥" + mProTicketModel.getHalfPrice() + "</font>";
                        halfTicketTxt.setText(Html.fromHtml(String.format(
                                this.getResources().getString(R.string.app_string_pop),
                                repFormat, halfTicketNum + "</font>")));
                    } else {
                        halfTicketPlate.setVisibility(View.GONE);
                    }
                    // The child line is hidden here because children are not priced.
                    kidTicketPlate.setVisibility(View.GONE);

                    // 是否选择中幸
                    if (app_check_insu.isChecked() && selectInsu != null) {
                        float insuPrice = StringUtils.str2Float(selectInsu.getInsuPrice(), 0);

                        BigDecimal b = new BigDecimal("" + insuPrice);
                        BigDecimal c = new BigDecimal("" + selectedPeople.size());
                        total += b.multiply(c).floatValue();
                        repFormat = "<font color=#FF0000>￥" + insuPrice + "</font>";
                        insuTxt.setText(Html.fromHtml(String.format(
                                this.getResources().getString(R.string.app_string_pop),
                                repFormat, "" + selectedPeople.size() + "</font>")));
                    } else {
                        repFormat = "<font color=#FF0000>￥" + "0" + "</font>";
                        insuTxt.setText(Html.fromHtml(String.format(
                                this.getResources().getString(R.string.app_string_pop),
                                repFormat, "" + selectedPeople.size() + "</font>")));
                    }
                    // 服务费
                    float serviceFee = StringUtils.str2Float(mProTicketModel.getServiceFee(), 0);
                    // A positive service fee shows both the breakdown line and the per-person
                    // label; otherwise both are hidden.
                    if (serviceFee > 0) {
                        servicePlate.setVisibility(View.VISIBLE);
                        repFormat = "<font color=#FF0000>￥" + serviceFee + "</font>";
                        serviceTxt.setText(Html.fromHtml(String.format(
                                this.getResources().getString(R.string.app_string_pop),
                                repFormat, "" + selectedPeople.size() + "</font>")));

                        serviceFeeTxt.setVisibility(View.VISIBLE);
                        BigDecimal b = new BigDecimal("" + serviceFee);
                        BigDecimal c = new BigDecimal("" + selectedPeople.size());
                        total += b.multiply(c).floatValue();
                        serviceFeeTxt.setText("服务费:" + mProTicketModel.getServiceFee() + "/人");
                    } else {
                        servicePlate.setVisibility(View.GONE);
                        serviceFeeTxt.setVisibility(View.GONE);
                    }

                }
                // The total uses the same half-up two-decimal rounding as updateTotal; with no
                // passengers it reads "￥ 0.0 元" and the lines keep their layout defaults.
                totalTxt.setText("￥ " + new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + " 元");
            }
        }


        LinearLayout detailTxt = (LinearLayout) view.findViewById(R.id.app_plate_pop_detail);
        FrameLayout buyTxt = (FrameLayout) view.findViewById(R.id.app_plate_pop_buy);
        // Both the detail strip and the buy area in the sheet only close it; buying is still done
        // from the main button.
        detailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        buyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks the user about insurance before ordering; doPreBuy calls it only after checking that
     * mProTicketModel is loaded.
     */
    private void popInsuWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = View.inflate(this, R.layout.app_pop_insu_confirm_layout, null);
        dialog = new Dialog(this, R.style.app_style_dialog_normal);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);


        TextView titleTxt = (TextView) view.findViewById(R.id.app_txt_pop_title);
        TextView stationTxt = (TextView) view.findViewById(R.id.app_txt_pop_station);
        TextView detailTxt = (TextView) view.findViewById(R.id.app_txt_pop_detail);
        TextView tipTxt = (TextView) view.findViewById(R.id.app_txt_pop_tip);

        TextView cancelTxt = (TextView) view.findViewById(R.id.app_txt_pop_cancel);
        TextView submitTxt = (TextView) view.findViewById(R.id.app_txt_pop_submit);

        String insuType = mProTicketModel.getInsuMode();
        // Modes "D" and "E" get a small centered question; every other mode gets a bottom sheet
        // with trip details.
        if ("D".equals(insuType) || "E".equals(insuType)) {//可选保险
            titleTxt.setVisibility(View.VISIBLE);
            stationTxt.setVisibility(View.GONE);
            detailTxt.setVisibility(View.GONE);
            submitTxt.setTextColor(this.getResources().getColor(R.color.app_color_text));
            dialog.getWindow().setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);

        } else {//必买的， 弹框展示保险价格（D, E 不显示）
            titleTxt.setVisibility(View.GONE);
            stationTxt.setVisibility(View.VISIBLE);
            detailTxt.setVisibility(View.VISIBLE);
            submitTxt.setTextColor(this.getResources().getColor(R.color.app_color_text_hint));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);


            String str = "";

            // The station line follows the same "上海" prefix rule as the header, joined as
            // start-end.
            if (!StringUtils.isNull(mProTicketModel.getFromRegionName())
                    && !"上海".equals(mProTicketModel.getFromRegionName())) {
                str += mProTicketModel.getFromRegionName();
            }
            if (!StringUtils.isNull(mProTicketModel.getFromStationName())) {
                str += mProTicketModel.getFromStationName();
            }
            str += "-";
            if (!StringUtils.isNull(mProTicketModel.getToRegionName())
                    && !"上海".equals(mProTicketModel.getToRegionName())) {
                str += mProTicketModel.getToRegionName();
            }
            if (!StringUtils.isNull(mProTicketModel.getToStationName())) {
                str += mProTicketModel.getToStationName();
            }
            stationTxt.setText(str);

            str = "时间:" + mProTicketModel.getFlightDate() +
                    " " + mProTicketModel.getFlightTime();
            // One passenger is named; several show the first name plus the count, so three
            // passengers read "A 等3人".
            if (selectedPeople.size() == 1) {
                str += "\n乘车人:" + selectedPeople.get(0).getName();
            } else if (selectedPeople.size() > 1) {
                str += "\n乘车人:" + selectedPeople.get(0).getName() + " 等" + selectedPeople.size() + "人";
            }
            str += "\n上车地点:" + mProTicketModel.getFromStationAddr();
            detailTxt.setText(str);

        }

        // The tip uses the default type's name recorded by onRefresh.
        tipTxt.setText("购买出行意外保险，可获得" + showInsuTip);

        // Declining skips insurance: the order is created with selectInsu still null.
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳过保险购买信息
                doBuy();
                dialog.dismiss();
            }
        });

        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Accepting picks the run's default type again, using the same rule as onRefresh:
                // the first flagged "Y", else the first in the list.
                if (mProTicketModel != null && mProTicketModel.mInsurTypeModels.size() > 0) {
                    int len = mProTicketModel.mInsurTypeModels.size();
                    for (int i = 0; i < len; i++) {
                        if ("Y".equals(mProTicketModel.mInsurTypeModels.get(i).getIsDefaultSelect())) {
                            selectInsu = mProTicketModel.mInsurTypeModels.get(i);
                            showInsuTip = mProTicketModel.mInsurTypeModels.get(i).getInsuTypeName();
                            break;
                        }
                    }
                    if (selectInsu == null) {
                        selectInsu = mProTicketModel.mInsurTypeModels.get(0);
                        showInsuTip = mProTicketModel.mInsurTypeModels.get(0).getInsuTypeName();
                    }

                    String insuType = mProTicketModel.getInsuMode();
                    // In modes "D" and "B" the order is placed at once; in "E" and "C" the page
                    // only updates so the user can review the price and press buy again; in any
                    // other mode the dialog stays open.
                    if ("D".equals(insuType) || "B".equals(insuType)) {
                        updateInsuranceUI();
                        updateTotal();
                        doBuy();
                        dialog.dismiss();
                    } else if ("E".equals(insuType) || "C".equals(insuType)) {
                        updateInsuranceUI();
                        updateTotal();
                        dialog.dismiss();
                    } else {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Opens the picker for passengers (type 1) or children (type 2) over the cached member list,
     * excluding people already chosen in the other role.
     */
    private void popSelectedWindow(final int type) {
        // The lists are recreated if null so the filtering below can size them safely.
        if (mPeopleModels == null) {
            mPeopleModels = new ArrayList<PeopleModel>(1);
        }
        if (selectedPeople == null) {
            selectedPeople = new ArrayList<PeopleModel>(1);
        }
        if (selectedKid == null) {
            selectedKid = new ArrayList<PeopleModel>(1);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View view = View.inflate(this, R.layout.app_pop_people_layout, null);
        dialog = new Dialog(this, R.style.app_style_dialog_normal);
        dialog.setContentView(view);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        // The title opens the editor to add a person; resumeMsg makes onResume refetch the list
        // and reopen this same picker.
        LinearLayout titleTxt = (LinearLayout) view.findViewById(R.id.app_plate_pop_title);
        titleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    resumeMsg = FLAG_CHOOSE_RECEIVER_TICKET;
                } else if (type == 2) {
                    resumeMsg = FLAG_CHOOSE_RECEIVER_KID;
                }
                Intent intent = new Intent(CreateTicketActivity.this, EditReceiversActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        LinearLayout listTxt = (LinearLayout) view.findViewById(R.id.app_plate_pop);
        TextView submitTxt = (TextView) view.findViewById(R.id.app_txt_pop_submit);
        // Submit commits the working selection, then closes the dialog.
        submitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSubmitPopObj(type);
                dialog.dismiss();
            }
        });

        listTxt.removeAllViews();
        ArrayList<PeopleModel> alreadySelects = new ArrayList<PeopleModel>(1);
        // The working list starts as the current selection of this role, so existing choices
        // appear checked.
        tempSelectList = new ArrayList<PeopleModel>(1);
        tempSelectList.clear();

        // 当前选择放入临时列表，另一类已选的人不再列出
        if (type == 1) {
            // copyList(a, b) returns b's members, with those also in a listed first, so
            // alreadySelects ends up holding the other role's people; for example passengers A and
            // B with child C, opened for children, gives a working list of C and excluded A and B.
            tempSelectList = copyList(tempSelectList, selectedPeople);
            alreadySelects = copyList(tempSelectList, selectedKid);
        } else if (type == 2) {
            tempSelectList = copyList(tempSelectList, selectedKid);
            alreadySelects = copyList(tempSelectList, selectedPeople);
        }


        ArrayList<PeopleModel> candidates = new ArrayList<PeopleModel>(1);

        int lenAll = mPeopleModels.size();
        int lenSelect = alreadySelects.size();

        boolean isCandidate;
        for (int i = 0; i < lenAll; i++) {
            PeopleModel model = mPeopleModels.get(i);
            isCandidate = true;
            // In the child picker, people whose isEnableWithKid is "N" are not offered.
            if (type == 2) {
                if ("N".equals(model.getIsEnableWithKid())) {
                    isCandidate = false;
                }
            }
            // People are matched by getId, not by object identity, because the lists may hold
            // different copies from separate fetches.
            for (int j = 0; j < lenSelect && isCandidate; j++) {
                PeopleModel selected = alreadySelects.get(j);
                if (model.getId().equals(selected.getId())) {
                    isCandidate = false;
                    break;
                }
            }
            if (isCandidate) {
                candidates.add(model);
            }
        }


        int len = candidates.size();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // More than five candidates caps the dialog at two thirds of the screen height, for
        // example 1280 px on a 1920 px screen; otherwise it wraps its content.
        if (len > 5) {
            lp.height = TicketApplication.screenH * 2 / 3;
        } else {
            lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        dialog.getWindow().setAttributes(lp);

        for (int i = 0; i < len; i++) {
            final PeopleModel model = candidates.get(i);
            View v = mLayoutInflater.inflate(R.layout.app_pop_people_item, null, false);


            // The edit icon opens the editor for that person and sets resumeMsg so the picker
            // reopens with refreshed data afterwards.
            v.findViewById(R.id.app_img_pop_edit).setTag(model);
            v.findViewById(R.id.app_img_pop_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeopleModel mPeopleModel = (PeopleModel) v.getTag();
                    if (type == 1) {
                        resumeMsg = FLAG_CHOOSE_RECEIVER_TICKET;
                    } else if (type == 2) {
                        resumeMsg = FLAG_CHOOSE_RECEIVER_KID;
                    }
                    Intent intent = new Intent(CreateTicketActivity.this, EditReceiversActivity.class);
                    intent.putExtra(PeopleModel.class.getSimpleName(), mPeopleModel);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            ((TextView) v.findViewById(R.id.app_txt_pop1)).setText(model.getName());
            ((TextView) v.findViewById(R.id.app_txt_pop2))
                    .setText(model.getCertTypeName() + ":" + model.getCertNo());

            CheckBox checkBox = (CheckBox) v.findViewById(R.id.app_check_pop);
            String id2;
            int len2 = tempSelectList.size();
            String id1 = model.getId();
            // A candidate is pre-checked when its id is in the working list.
            for (int j = 0; j < len2; j++) {
                id2 = tempSelectList.get(j).getId();
                if (id1.equals(id2)) {
                    checkBox.setChecked(true);
                    break;
                }
            }
            checkBox.setTag(model);
            // Checking a box only toggles the working list; nothing is committed until submit.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PeopleModel mPeopleModel = (PeopleModel) view.getTag();
                    doSelectPopObj(mPeopleModel, type);
                }
            });
            listTxt.addView(v);
        }
    }

    /**
     * Toggles a person in the working list by id: if present it is removed, otherwise it is
     * appended, so two clicks leave the list unchanged.
     */
    void doSelectPopObj(PeopleModel model, int type) {
        if (tempSelectList == null) {
            tempSelectList = new ArrayList<PeopleModel>(1);
        }
        if (model == null) {
            return;
        }
        int len = tempSelectList.size();
        String id1 = model.getId();
        int pos = -1;
        for (int i = 0; i < len && pos == -1; i++) {
            if (id1.equals(tempSelectList.get(i).getId())) {
                pos = i;
            }
        }
        if (pos > -1) {
            tempSelectList.remove(pos);
        } else {
            tempSelectList.add(model);
        }
    }

    void doSubmitPopObj(int type) {
        if (tempSelectList == null) {
            tempSelectList = new ArrayList<PeopleModel>(1);
        }
        if (selectedPeople == null) {
            selectedPeople = new ArrayList<PeopleModel>(1);
        }
        if (selectedKid == null) {
            selectedKid = new ArrayList<PeopleModel>(1);
        }
        // Any submit clears the seat choice, since getPeopleOrderInfo only sends seats when their
        // count equals the passenger count.
        seatNos = "";
        isSeatAdjust = "";
        if (type == 1) {
            // Merging keeps the surviving passengers in their old order and with their own
            // objects, so half-price flags are preserved, then appends new ones; selected A, B, C
            // with working list C, A, D gives A, C, D.
            selectedPeople = copyList(selectedPeople, tempSelectList);
            sendMessage(MSG_UPDATE_UI_PEOPLE);
        } else if (type == 2) {
            // The child limit is the number of selected passengers with isEnableWithKid "N"; with
            // two such passengers, submitting three children shows the toast and keeps the old
            // children.
            int len = 0;
            if (selectedPeople != null && selectedPeople.size() > 0) {
                int len2 = selectedPeople.size();
                for (int i = 0; i < len2; i++) {
                    if ("N".equals(selectedPeople.get(i).getIsEnableWithKid())) {
                        len++;
                    }
                }
            }
            if (copyList(selectedKid, tempSelectList).size() > len) {
                toast.showToast(this, "请选择正确的携童数（" + len + "人)");
            } else {
                selectedKid = copyList(selectedKid, tempSelectList);
                sendMessage(MSG_UPDATE_UI_KID);
            }
        }
    }

    //合并list
    ArrayList<PeopleModel> copyList(ArrayList<PeopleModel> list1, ArrayList<PeopleModel> list2) {
        // Returns a new list and leaves both inputs untouched; an empty or null second list gives
        // an empty result even when the first has entries.
        ArrayList<PeopleModel> tempList = new ArrayList<PeopleModel>(1);
        if (list2 == null || list2.size() == 0) {
            return tempList;
        } else {
            int len1 = 0;
            int len2 = list2.size();
            if (list1 != null && list1.size() > 0) {
                len1 = list1.size();
            }
            // First pass: members of list1 that also appear in list2, in list1's order, using
            // list1's objects.
            for (int i = 0; i < len1; i++) {
                PeopleModel top = list1.get(i);
                for (int j = 0; j < len2; j++) {
                    if (top.getId().equals(list2.get(j).getId())) {
                        tempList.add(top);
                        break;
                    }
                }
            }
            // Second pass: members of list2 whose id is not in list1, appended in list2's order.
            for (int i = 0; i < len2; i++) {
                PeopleModel temp = list2.get(i);
                boolean selected = true;
                for (int j = 0; j < len1 && selected; j++) {
                    if (temp.getId().equals(list1.get(j).getId())) {
                        selected = false;
                    }
                }
                if (selected) {
                    tempList.add(temp);
                }
            }
        }
        return tempList;
    }

    void doSelectPeopleHalf(final PeopleModel model) {
        if (model == null || selectedPeople == null) {
            return;
        }
        // Half price needs the run to sell half tickets and the passenger to be eligible; either
        // check failing shows a toast and changes nothing.
        if (!"Y".equals(mProTicketModel.getIsSaleHalfPrice())) {
            toast.showToast(this, "该票不支持半价");
            return;
        }
        int len = selectedPeople.size();
        for (int i = 0; i < len; i++) {
            if (model.getId().equals(selectedPeople.get(i).getId())) {
                PeopleModel model1 = selectedPeople.get(i);
                if ("Y".equals(model1.getIsEnableHalfPrice())) {
                    // Switching back to full price is immediate; switching to half price waits for
                    // the height confirmation and sets the flag only on "确定".
                    if ("Y".equals(model1.getSelectHalfPrice())) {
                        selectedPeople.get(i).setSelectHalfPrice("N");
                    } else {
                        final int pos = i;
                        AlertDialog.Builder b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                        b.setTitle("请确认");
                        b.setIcon(R.drawable.ic_launcher);
                        b.setMessage("半价需身高1米5以下");
                        b.setCancelable(false);// 禁止用户用手机的物理键取消dialog
                        b.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {// 确定
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                selectedPeople.get(pos).setSelectHalfPrice("Y");
                                sendMessage(MSG_UPDATE_UI_PEOPLE);
                            }
                        });
                        b.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {// 取消
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        b.create().show();
                    }
                    // A redraw is posted right away in both branches; the confirm button posts
                    // another after setting the flag.
                    sendMessage(MSG_UPDATE_UI_PEOPLE);
                } else {
                    toast.showToast(this, "该用户不支持半价");
                }
                break;
            }
        }
    }

    /**
     * Removes the first passenger with the same id, then drops all children and the seat choice,
     * since both depend on the passenger list.
     */
    void delPeople(PeopleModel model) {
        if (model != null && selectedPeople != null) {
            int len = selectedPeople.size();
            for (int i = 0; i < len; i++) {
                if (model.getId().equals(selectedPeople.get(i).getId())) {
                    selectedPeople.remove(i);
                    break;
                }
            }
            if (selectedKid == null) {
                selectedKid = new ArrayList<PeopleModel>(1);
            }
            selectedKid.clear();//人数改变了 清除所有儿童数据
            seatNos = "";
            isSeatAdjust = "";
            sendMessage(MSG_UPDATE_UI_PEOPLE);
        }
    }

    /**
     * Removes the first child with the same id; passengers and seats are kept.
     */
    void delKid(PeopleModel model) {
        if (model != null && selectedKid != null) {
            int len = selectedKid.size();
            for (int i = 0; i < len; i++) {
                if (model.getId().equals(selectedKid.get(i).getId())) {
                    selectedKid.remove(i);
                    break;
                }
            }
            sendMessage(MSG_UPDATE_UI_KID);
        }
    }

    /**
     * Only checks that a passenger is chosen and refreshes the total; it creates nothing itself.
     */
    void doCreateTicket() {
        if (selectedPeople == null || selectedPeople.size() < 1) {
            toast.showToast(this, "请选择乘车人");
            return;
        }
        updateTotal();
    }

    void doSelectSeat() {
        if (selectedPeople == null || selectedPeople.size() < 1) {
            toast.showToast(this, "请选择乘车人");
            return;
        }
        // The seat page gets the passenger count and the run's seat data as query values appended
        // as-is; the choice comes back in onActivityResult.
        String url = Config.DOMAIN + "/select-seat-detail";
        if (mProTicketModel != null) {
            url += "?seatCount=" + selectedPeople.size();
            url += "&seatDetail=" + mProTicketModel.getSeatDetail();
            url += "&seatMap=" + mProTicketModel.getSeatMap();
            url += "&seatNoMap=" + mProTicketModel.getSeatNoMap();

            Intent intent = new Intent(CreateTicketActivity.this, WebActivity.class);
            intent.putExtra("title", "座位选择");
            intent.putExtra("url", url);
            CreateTicketActivity.this.startActivityForResult(intent, FLAG_SELECT_SEAT);
        }
    }

    void doPreBuy() {
        if (selectedPeople == null || selectedPeople.size() < 1) {
            toast.showToast(this, "请选择乘车人");
            return;
        }
        if (mProTicketModel == null) {
            toast.showToast(this, "初始化数据异常");
            return;
        }
        // Empty mode, a chosen insurance type, mode "A" or "F", or isWithInsu "N" go straight to
        // ordering; any other case, such as mode "D" with nothing picked, shows the insurance
        // prompt first.
        String insuMode = mProTicketModel.getInsuMode();
        if (StringUtils.isNull(insuMode)) {//真正创建订单了
        } else {
            if (selectInsu != null || "A".equals(insuMode) || "F".equals(insuMode) || "N".equals(mProTicketModel.getIsWithInsu())) {
                //真正创建订单了
            } else if ("B".equals(insuMode) || "C".equals(insuMode)) {
                popInsuWindow();
                return;
            } else {
                popInsuWindow();
                return;
            }
        }
        doBuy();
    }

    /**
     * Set when a payment is launched in doPayAli and cleared by the result messages, so a second
     * launch is ignored while one is running.
     */
    private boolean isPaying = false;// 防止重复发起支付
    /**
     * Set when doBuy sends an order; cleared on order failure, on the both-providers branch, on
     * payment-parameter errors and by the result messages.
     */
    private boolean isStartPay = false;// 防止重复提交订单
    /**
     * Order id returned by ticketOrder.add, kept for doPreparePay and for the result page.
     */
    String ticketOrderId = "";
    /**
     * Either "alipay" or "wechat"; chosen from the configured providers and sent as thirdpayType.
     */
    String payType = "";
    IWXAPI wxapi = null;//微信支付

    void doBuy() {
        if (selectedPeople == null || selectedPeople.size() < 1) {
            toast.showToast(this, "请选择乘车人");
            return;
        }
        if (mProTicketModel == null) {
            toast.showToast(this, "初始化数据异常");
            return;
        }
        // A second tap while an order is in flight returns here without a new request.
        if (!isStartPay) {
            isStartPay = true;
        } else {
            return;
        }
        sendMessage(SHOW_PROGRESS);

        String params = "";
        int len = selectedPeople.size();
        try {
            JSONObject jo = new JSONObject();
            jo.put("flightId", mProTicketModel.getFlightActualPriceId());// 详情接口返回的字段
            jo.put("ticketSys", mProTicketModel.getTicketSys());// 详情接口返回的字段
            jo.put("districtId", "100101101");
            jo.put("ticketCount", selectedPeople.size() + "");

            // orderAmount reuses the displayed total, so the server gets the same rounded figure
            // as the user saw.
            float total = updateTotal();
            float price = StringUtils.str2Float(mProTicketModel.getPrice(), 0);
            float halfPrice = StringUtils.str2Float(mProTicketModel.getHalfPrice(), 0);
            // The ticket-only amount is summed again without insurance or fees: two passengers at
            // "50" and "25" give 75.0 here, against 85.0 for the order in the updateTotal example.
            float totalTemp = 0;
            for (int i = 0; i < selectedPeople.size(); i++) {
                if ("Y".equals(selectedPeople.get(i).getSelectHalfPrice())) {// 半价票
                    totalTemp += halfPrice;// 该车票半价
                } else {
                    totalTemp += price;// 该车票全价
                }
            }
            totalTemp = new BigDecimal(totalTemp).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            jo.put("ticketAmount", totalTemp + "");// 车票总金额
            jo.put("orderAmount", total + "");//订单总金额（车票金额+保险金额+服务金额）  (仅计算所选乘客的花费)
            // 是否选择中幸
            if (app_check_insu.isChecked() && selectInsu != null) {
                float insuAmount = StringUtils.floatMultiply(
                        StringUtils.str2Float(selectInsu.getInsuPrice(), 0), len);
                jo.put("insuCount", len + "");
                jo.put("insuAmount", insuAmount + "");//保险总金额 ： （单个保险金额*选中乘车人数）
            } else {
                jo.put("insuCount", 0 + "");
                jo.put("insuAmount", 0 + "");
            }
            jo.put("isSeatAdjust", isSeatAdjust);// 座位是否随机调配
            jo.put("terminalType", "A");
            // 服务费   ： 单个服务费金额  * 选中乘车人数
            float serviceFee = StringUtils.str2Float(mProTicketModel.getServiceFee(), 0);
            if (serviceFee > 0) {
                app_txt_service_fee.setVisibility(View.VISIBLE);
                // The service fee amount is sent as a number, unlike most other fields, which are
                // strings.
                jo.put("serviceFeeAmount", StringUtils.floatMultiply(serviceFee, len));
            } else {
                jo.put("serviceFeeAmount", 0);
            }

            jo.put("isLockTicket", mProTicketModel.getIsLockTicket());
            jo.put("lockTicketFeeAmount", mProTicketModel.getLockTicketFee());
            jo.put("isSpeedTicket", mProTicketModel.getIsSpeedTicket());
            jo.put("speedTicketFeeAmount", mProTicketModel.getSpeedTicketFee());

            // Seat numbers, children and per-passenger prices are built there from the current
            // selections.
            jo.put("ticketOrderDetailList", getPeopleOrderInfo());// 选择的乘车人的信息
            params = jo.toString();
        } catch (Exception e) {
        }
        sendMessage(SHOW_PROGRESS);
        doAsync(new HttpRequest2("ticketOrder.add", "" + params) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                toast.showToast(CreateTicketActivity.this, "创建订单成功！");
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    // This local id is copied into the field only in the single-provider branches
                    // below.
                    String ticketOrderId = JsonUtils.getValue(data, "ticketOrderId");
                    // 微信 支付宝同时支持
                    String thirdPayType = JsonUtils.getValue(Config.busConfig, "thirdPayType");

                    // When both providers are offered, the order detail screen opens in pay mode
                    // so the user can choose, and this screen closes.
                    if (thirdPayType.indexOf("alipay") > -1 && thirdPayType.indexOf("wechatpay") > -1) {
                        isStartPay = false;

                        Intent intent = new Intent(CreateTicketActivity.this, OrderDetailActivity.class);
                        intent.putExtra("orderRecId", "" + ticketOrderId);
                        intent.putExtra("orderAction", "pay");
                        CreateTicketActivity.this.startActivity(intent);
                        finish();
                    } else if (thirdPayType.indexOf("alipay") > -1) {
                        CreateTicketActivity.this.ticketOrderId = ticketOrderId;
                        payType = "alipay";
                        sendMessage(MSG_START_PREPARE_PAY);
                    } else if (thirdPayType.indexOf("wechatpay") > -1) {
                        CreateTicketActivity.this.ticketOrderId = ticketOrderId;
                        payType = "wechat";
                        sendMessage(MSG_START_PREPARE_PAY);
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                isStartPay = false;

                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(CreateTicketActivity.this, "" + msg);
                } else {
                    toast.showToast(CreateTicketActivity.this, "请求失败");
                }
                // Error code E102 leads to the unpaid-orders tab after the toast.
                if (map != null && !StringUtils.isNull((String) map.get("code"))) {
                    if ("E102".equals(map.get("code"))) {
                        sendMessage(MSG_GO_UNPAY);
                    }
                }
            }
        });

    }

    JSONArray getPeopleOrderInfo() {
        // Seat numbers are assigned to passengers in list order: "3,4" with two passengers gives
        // seat 3 to the first and seat 4 to the second, while "3,4" with three passengers sends no
        // seats at all.
        String[] seatNosArray = null;
        if (!StringUtils.isNull(seatNos)) {
            seatNosArray = seatNos.split(",");
        }
        JSONArray ja = new JSONArray();
        int len = selectedPeople.size();
        int len2 = selectedKid == null ? 0 : selectedKid.size();
        int kidIndex = 0;// the kids go in turn with the passengers who may take one (isEnableWithKid "N")
        int seatLen;
        if (seatNosArray == null) {
            seatLen = 0;
        } else {
            seatLen = seatNosArray.length;
        }
        if (len != seatLen) {// 座位数与乘车人数不一致时不传座位号
            seatLen = 0;
        }
        for (int i = 0; i < len; i++) {
            PeopleModel people = selectedPeople.get(i);

            PeopleModel kid = null;
            // Children are handed out in turn to passengers with isEnableWithKid "N": passengers
            // A(N), B(Y), C(N) with one child K1 pair K1 with A and nothing with C.
            if (kidIndex < len2 && "N".equals(people.getIsEnableWithKid())) {
                kid = selectedKid.get(kidIndex++);
            }
            try {
                JSONObject orderDetail = new JSONObject();
                orderDetail.put("memberId", people.getMemberId());// 乘客对应的操作用户id
                orderDetail.put("memberPassengerId", people.getId());// 乘客id，选择乘客接口返回的字段
                orderDetail.put("passengerName", people.getName());// 乘客姓名

                if (seatLen > 0) {
                    orderDetail.put("seatNo", seatNosArray[i]);// 跟着顺序就行
                } else {
                    orderDetail.put("seatNo", "");
                }

                orderDetail.put("ticketSys", mProTicketModel.getTicketSys());// 详情接口返回的字段
                orderDetail.put("flightActualPriceId", mProTicketModel.getFlightActualPriceId());// 详情接口返回的字段

                // A half-price passenger gets ticket type "H" with the half price; everyone else
                // gets "F" with the full price.
                if ("Y".equals(people.getSelectHalfPrice())) {//ticketType  ticketAmount
                    orderDetail.put("ticketType", "H");
                    orderDetail.put("ticketAmount", mProTicketModel.getHalfPrice());
                } else {
                    orderDetail.put("ticketType", "F");
                    orderDetail.put("ticketAmount", mProTicketModel.getPrice());
                }
                orderDetail.put("ticketFee", mProTicketModel.getTicketFee());
                orderDetail.put("serviceFee", "" + mProTicketModel.getServiceFee());
                // 选择保险
                if (app_check_insu.isChecked() && selectInsu != null) {
                    orderDetail.put("insuCount", "1");//每人1份
                    orderDetail.put("insuType", selectInsu.getInsuType());//可选保险种类, 详情接口返回的字段
                    orderDetail.put("insuAmount", selectInsu.getInsuPrice());
                } else {
                    orderDetail.put("insuCount", "0");
                    orderDetail.put("insuType", "");
                    orderDetail.put("insuAmount", "0");
                }

                // Passengers without a paired child are sent isWithKid "N" and an empty child id.
                if (kid == null) {// 是否携童（Y携童，N不携童）
                    orderDetail.put("isWithKid", "N");
                    orderDetail.put("kidPassengerId", "");
                } else {
                    orderDetail.put("isWithKid", "Y");
                    orderDetail.put("kidPassengerId", "" + kid.getId());
                }

                orderDetail.put("isLockTicket", "" + mProTicketModel.getIsLockTicket());//锁票
                orderDetail.put("lockTicketFee", "" + mProTicketModel.getLockTicketFee());
                orderDetail.put("isSpeedTicket", "" + mProTicketModel.getIsSpeedTicket());//加急取票
                orderDetail.put("speedTicketFee", "" + mProTicketModel.getSpeedTicketFee());
                ja.put(orderDetail);
            } catch (Exception e) {
                // A passenger whose entry fails to build is logged and left out of the array.
                e.printStackTrace();
            }
        }
        return ja;
    }

    private void doPayAli(final String info) {
        // A launch while another is running returns here.
        if (!isPaying) {
            isPaying = true;
        } else {
            return;
        }
        sendMessage(SHOW_PROGRESS);
        LogDebugger.info("orderInfo", "orderInfo " + info);
        // The SDK's pay call blocks until the user finishes, so it runs on a background executor
        // and reports back only through handler messages.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CreateTicketActivity.this);
                String result = alipay.pay(info, true); // 调用支付接口，获取支付结果
                // An empty result is treated as a failed payment.
                if (StringUtils.isNull(result)) {
                    isPaying = false;
                    sendMessage(REMOVE_PROGRESS);// 发起支付 失败
                    sendMessage(MSG_PAY_F);
                } else {
                    String resultStatus = "";
                    // The result is split on semicolons into parts such as "resultStatus={9000}",
                    // "memo={...}" and "result={...}".
                    String[] data = result.split(";");
                    for (String string : data) {
                        if (string.startsWith("resultStatus")) {
                            resultStatus = gatValue(string, "resultStatus");
                        }
                        // "resultStatus" also starts with "result", so this branch runs for it
                        // too; the memo and result values are not used.
                        if (string.startsWith("result")) {
                            gatValue(string, "result");
                        }
                        if (string.startsWith("memo")) {
                            gatValue(string, "memo");
                        }
                    }

                    LogDebugger.println("alipay Result resultStatus " + resultStatus);
                    // Only status "9000" counts as success; any other status goes to the failure
                    // page.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sendMessage(MSG_PAY_S);
                    } else {
                        sendMessage(REMOVE_PROGRESS);
                        sendMessage(MSG_PAY_F);
                    }
                }
            }
        };
        RequestExecutor.doAsync(payRunnable);
    }

    /**
     * Returns the text between tag + "={" and the next "}", or "" when the substring call throws.
     */
    private String gatValue(String src, String tag) {
        String tag2 = tag + "={";
        int pos1 = src.indexOf(tag2);
        // Example: "resultStatus={9000}" has the 14-character prefix at index 0, the search for
        // "}" starts at 15 and finds 18, and substring(14, 18) gives "9000".
        int pos2 = src.indexOf("}", pos1 + tag2.length() + 1);
        String val = "";
        try {
            val = src.substring(pos1 + tag2.length(), pos2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    void doPreparePay() {
        // Asks the server for payment parameters for ticketOrderId and payType; the reply decides
        // which SDK is launched.
        sendMessage(SHOW_PROGRESS);

        String params = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("districtId", "100101101");
            jo.put("thirdpayType", payType);// wechat alipay
            jo.put("ticketOrderId", ticketOrderId);
            jo.put("terminalType", "A");
            // The device IP goes into the request; the inline note says it is used for WeChat
            // payments.
            jo.put("phoneIp", PhoneUtils.getIpAddress(this));//ip，微信支付启用
            params = jo.toString();
        } catch (Exception e) {
        }

        doAsync(new HttpRequest2("ticketOrder.getOrderThirdpay", "" + params) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    String returnStr = JsonUtils.getValue(data, "returnStr");
                    // For Alipay, returnStr is the order string handed straight to doPayAli
                    // through the handler.
                    if ("alipay".equals(payType)) {
                        sendMessage(MSG_START_PAY_ALI, returnStr);
                    } else if ("wechat".equals(payType)) {
                        // For WeChat, returnStr is JSON; its app id is stored in the static
                        // WXPayEntryActivity.APP_ID and registered before any request is sent.
                        String appId = JsonUtils.getValue(returnStr, "appid");
                        String prepayId = JsonUtils.getValue(returnStr, "prepayid");
                        if (!StringUtils.isNull(appId)) {
                            WXPayEntryActivity.APP_ID = appId;
                            wxapi.registerApp(WXPayEntryActivity.APP_ID);
                            if (!StringUtils.isNull(prepayId)) {
                                // The WeChat launch is posted with a 2000 ms delay and carries the
                                // whole returnStr.
                                sendMessageDelayed(MSG_START_PAY_WX, returnStr, 2000);
                            } else {
                                // A missing prepay id or app id shows an error and clears
                                // isStartPay so the user can try again.
                                isStartPay = false;
                                String return_msg = JsonUtils.getValue(returnStr, "return_msg");
                                toast.showToast(CreateTicketActivity.this, "微信支付参数错误" + (return_msg == null ? "" : return_msg));
                            }
                        } else {
                            isStartPay = false;
                            toast.showToast(CreateTicketActivity.this, "微信支付参数错误");
                        }
                    }
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // On request failure the order guard is cleared and the server message, if any, is
                // shown.
                isStartPay = false;
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(CreateTicketActivity.this, "" + msg);
                } else {
                    toast.showToast(CreateTicketActivity.this, "请求失败");
                }
            }
        });
    }

    /**
     * Builds a WeChat PayReq from the server's returnStr fields and sends it on a background
     * runnable; the outcome comes back as a broadcast to WXPayReceiver.
     */
    private void goWeixin(final String data) {

        sendMessage(SHOW_PROGRESS);
        doAsync(new Runnable() {
            @Override
            public void run() {
                String appId = JsonUtils.getValue(data, "appid");
                String packageValue = JsonUtils.getValue(data, "package");
                String noncestr = JsonUtils.getValue(data, "noncestr");
                String partnerid = JsonUtils.getValue(data, "partnerid");
                String prepayid = JsonUtils.getValue(data, "prepayid");
                String sign = JsonUtils.getValue(data, "sign");
                String timestamp = JsonUtils.getValue(data, "timestamp");
                LogDebugger.println("appid " + appId);
                LogDebugger.println("package " + packageValue);
                LogDebugger.println("noncestr " + noncestr);
                LogDebugger.println("partnerid " + partnerid);
                LogDebugger.println("prepayid " + prepayid);
                LogDebugger.println("sign " + sign);
                LogDebugger.println("timestamp " + timestamp);

                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerid;
                request.prepayId = prepayid;
                request.nonceStr = noncestr;
                request.timeStamp = timestamp;
                request.packageValue = packageValue;//扩展字段
                request.sign = sign;
                // The progress shown above is removed only by a failure broadcast or by leaving
                // the screen on success.
                wxapi.sendReq(request);
            }
        });
    }

    /**
     * Turns the payment result broadcast into handler messages so the same success and failure
     * paths run as for Alipay.
     */
    private class WXPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sh.masterstation.ticket.pay.wx.reslut".equals(intent.getAction())) {
                // A missing errCode defaults to 1, so an incomplete broadcast counts as a failure;
                // only ERR_OK leads to the success page.
                int errCode = intent.getIntExtra("errCode", 1);
                if (errCode == BaseResp.ErrCode.ERR_OK) {// 成功
                    sendMessage(MSG_PAY_S);
                } else {
                    sendMessage(REMOVE_PROGRESS);
                    sendMessage(MSG_PAY_F);
                }
            }
        }
    }
}
