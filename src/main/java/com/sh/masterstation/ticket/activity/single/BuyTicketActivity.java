/*
 * Collects and submits a bus ticket order for the trip passed in the intent. It requests a
 * pre-order for that trip and the logged-in member, then shows fares and spinners for ticket,
 * insurance and child counts and for insurance type. The user also picks the ticket receiver, the
 * passengers and the way tickets are taken. Listeners and activity results do not touch the views
 * directly: they post message codes that onHandleMessage sends to the update methods. That shared
 * state is mProOrderModel, mReceiverModel, the "##"-joined passenger ids in insuranceReceiverIds,
 * the chosen insurance type with its cached price, company and agreement, and the express
 * settings. Buying checks these, builds an express or station-pickup order request and, on
 * success, opens OrderDetailActivity to pay.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.model.InsuranceTypeModel;
import com.sh.masterstation.ticket.model.ProOrderModel;
import com.sh.masterstation.ticket.model.ReceiverModel;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;

public class BuyTicketActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BuyTicketActivity";
    /**
     * Message codes posted by the spinner listeners and onActivityResult and dispatched in
     * onHandleMessage; they only need to differ from each other and from the FLAG_ request codes
     * below.
     */
    private final int UPDATE_SPINNER_TICKET = 1000;
    private final int UPDATE_SPINNER_INSURANCE = 1001;
    private final int UPDATE_RECEIVERS_TICKET = 1002;
    private final int UPDATE_RECEIVERS_INSURANCE = 1003;
    private final int UPDATE_TAKE_TICKET_MODE = 1004;
    private final int UPDATE_SPINNER_CHILDTICKET = 1005;
    private final int UPDATE_SPINNER_INSURANCE_TYPE = 1006;
    /**
     * Trip passed in the "BusModel" intent extra; together with memberId it builds the pre-order
     * request URI.
     */
    private BusModel mBusModel;
    /**
     * Stays null until the pre-order request succeeds, so most handlers check it first; once set,
     * onPrepareData returns early and the request is not repeated.
     */
    private ProOrderModel mProOrderModel;
    /**
     * While true, changing the ticket count also sets the insurance spinner to cover every ticket.
     * The first touch on the insurance spinner clears it, so a manual insurance choice is kept; a
     * disabled insurance feature clears it as well.
     */
    private boolean isFirstSelect = true;
    private TextView app_txt_start, app_txt_date, app_txt_end, app_txt_time;
    private TextView app_txt_price, app_txt_charge, app_txt_insurance, app_txt_total, app_txt_get_ticket;
    private Spinner app_spinner_ticket, app_spinner_insurance, app_spinner_childticket, app_spinner_insurance_type;
    private TextView app_txt_ticket_plate, app_txt_insurance_plate, app_txt_get_ticket_plate;
    private LinearLayout app_ticket_man_plate, app_insurance_man_plate;
    private Button app_btn_buy;
    private CheckBox app_check_pay;
    private TextView app_txt_agreement, app_txt_insuagreement;
    private String memberId = "";
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which picker
     * returned.
     */
    private final int FLAG_CHOOSE_RECEIVER_TICKET = 2000;  //选择领票人
    private final int FLAG_CHOOSE_RECEIVER_INSURANCE = 2001;  //选择被保险人
    private final int FLAG_CHOOSE_TAKE_TICKET_MODE = 2002;
    /**
     * Each passenger id is followed by "##", e.g. "a##b##" for two passengers; an empty string
     * means none are chosen yet.
     */
    private String insuranceReceiverIds = "";  //"memberReceiverId##[memberReceiverId##...]"
    /**
     * Local cache of the member's receivers read from shared preferences by updateReceiverShare;
     * ids from the pickers are resolved against this list, not against the server.
     */
    private ArrayList<ReceiverModel> receiverModels = new ArrayList<ReceiverModel>(1);
    /**
     * Ticket receiver; buying is refused while it is null, and its address is what express
     * delivery is sent to.
     */
    private ReceiverModel mReceiverModel;
    /**
     * Delivery settings returned by GetTicketModeActivity: takepiaotypes 1 means express delivery,
     * anything else station pickup; expressmode 1 is weekdays only, 2 weekends and holidays only,
     * other values any day; isexpressbill 1 asks for an invoice.
     */
    private int takepiaotypes = 0;
    private int expressmode = 0;
    private int isexpressbill = 0;
    private LinearLayout app_insurance_plate1;  //保险框架 vg_insuranceFlag=false时，隐藏
    private LinearLayout app_insurance_plate2;
    private LinearLayout app_insurance_tip_plate;  //保险免费提示框架 vg_insuranceFlag=true & vg_insuFreeFlag=true时显示
    private TextView app_txt_insurance_tip;
    private LinearLayout app_insurance_plate3;  //保险种类及协议
    /**
     * Index into mProOrderModel.mInsuranceTypeModels, or -1 when no type is chosen; the five
     * cached fields below override the pre-order defaults only while this is above -1 and the
     * cached value is non-empty.
     */
    private int selectInsuranceType = -1;
    private String mInsurancePrice = "";
    private String mInsuranceComp = "";
    private String mInsuranceType = "";
    private String mInsuAgreementName = "";
    private String mInsuAgreementUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Each case reads the spinners' current positions rather than listener arguments, so it
        // acts on whatever is selected when the message is handled.
        switch (msg.what) {
            case UPDATE_SPINNER_TICKET:
                if (app_spinner_ticket != null && mProOrderModel != null) {
                    // Ticket spinner position k means k+1 tickets, because its list starts at "1
                    // 张"; the insurance and child lists start at "0 张", so their position equals
                    // the count.
                    int pos_ticket = app_spinner_ticket.getSelectedItemPosition();
                    int pos_insurance = app_spinner_insurance.getSelectedItemPosition();
                    int pos_childticket = app_spinner_childticket.getSelectedItemPosition();

                    // Automatic insurance selection: with 3 tickets (position 2) the insurance
                    // spinner gets position 3, i.e. "3 张". updateSpinnerCount below then shrinks
                    // that list to two entries and turns any non-zero position into 1.
                    if (isFirstSelect) {
                        pos_insurance = pos_ticket + 1;
                        app_spinner_insurance.setSelection(pos_insurance);
                    } else {
                        // After a manual change the child count is capped at the ticket count,
                        // e.g. 2 tickets with child position 4 resets the child spinner to
                        // position 2.
                        if ((pos_ticket + 1) < pos_childticket) {  //儿童票不能比购票人多
                            app_spinner_childticket.setSelection(pos_ticket + 1);
                        }
                    }
                    // Passenger ids beyond the new ticket count are dropped before the spinners
                    // and the total are rebuilt.
                    setTicketCount(pos_ticket + 1);
                    updateSpinnerCount();

                    updateTotal();
                }
                break;

            case UPDATE_SPINNER_INSURANCE:
                if (app_spinner_insurance != null && mProOrderModel != null) {
                    int pos_insurance = app_spinner_insurance.getSelectedItemPosition();
                    updateTotal();
                    // Position 0 means no insurance: the type chooser and the insurance agreement
                    // link are hidden, and the header reads "0份".
                    if (pos_insurance == 0) {
                        app_txt_insuagreement.setVisibility(View.INVISIBLE);
                        app_insurance_plate3.setVisibility(View.GONE);

                        if (app_txt_insurance_plate != null) {
                            app_txt_insurance_plate.setText("乘车人信息(将购买" + pos_insurance + "份保险由" + mProOrderModel.getInsuranceComp() + "提供)");
                        }
                    } else {
                        app_txt_insuagreement.setVisibility(View.VISIBLE);

                        // The type chooser appears only when the pre-order offers more than one
                        // insurance type.
                        if (mProOrderModel.mInsuranceTypeModels != null && mProOrderModel.mInsuranceTypeModels.size() > 1) {
                            app_insurance_plate3.setVisibility(View.VISIBLE);
                        } else {
                            app_insurance_plate3.setVisibility(View.GONE);
                        }

                        // Any non-zero insurance position means one policy per ticket, so the
                        // header shows the ticket count.
                        int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;

                        if (app_txt_insurance_plate != null) {
                            app_txt_insurance_plate.setText("乘车人信息(将购买" + pos_ticket + "份保险由" + mProOrderModel.getInsuranceComp() + "提供)");
                        }
                    }
                }
                break;

            case UPDATE_RECEIVERS_TICKET:
                updateTicketReceivers();
                break;

            case UPDATE_RECEIVERS_INSURANCE:
                updateInsuranceReceivers();
                break;

            case UPDATE_TAKE_TICKET_MODE:
                updateTakeTicketMode();
                break;

            case UPDATE_SPINNER_CHILDTICKET:
                // The ticket count here is position+1 while the child position is the child count;
                // e.g. 2 tickets with 3 children selected resets to 2 children and tells the user
                // why.
                int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;
                int pos_childticket = app_spinner_childticket.getSelectedItemPosition();

                if (pos_ticket < pos_childticket) {  //儿童票不能比购票人多
                    app_spinner_childticket.setSelection(pos_ticket);
                    toast.showToast(BuyTicketActivity.this, "儿童票张数不能超过购票人");
                }
                break;

            case UPDATE_SPINNER_INSURANCE_TYPE:
                // Events that arrive while selectInsuranceType is still -1, before onRefresh has
                // chosen a default type, are ignored, so the spinner's initial selection cannot
                // overwrite the matched default.
                if (mProOrderModel != null && mProOrderModel.mInsuranceTypeModels != null && mProOrderModel.mInsuranceTypeModels.size() > 1 && selectInsuranceType > -1) {
                    selectInsuranceType = app_spinner_insurance_type.getSelectedItemPosition();

                    // Guards against a spinner position past the end of the type list before
                    // copying that type's price, company, code and agreement into the cached
                    // fields.
                    if (selectInsuranceType < mProOrderModel.mInsuranceTypeModels.size()) {
                        mInsurancePrice = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsurancePrice();
                        mInsuranceComp = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceComp();
                        mInsuranceType = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceType();
                        mInsuAgreementName = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceAgreementName();
                        mInsuAgreementUrl = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceTypeWebUrl();

                        // The type UI is refreshed before the total because updateTotal reads
                        // mInsurancePrice.
                        updateInsuranceTypeUI();
                        updateTotal();
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPrepareData() {
        // Fills trip and member from the intent and stored user only when either is missing, so
        // values already set by init are reused.
        if (mBusModel == null || StringUtils.isNull(memberId)) {
            Intent intent = getIntent();
            if (intent != null) {
                mBusModel = (BusModel) intent.getSerializableExtra("BusModel");
            }
            UserModel mUser = Config.getUser(TicketApplication.getInstance());
            memberId = mUser.getMemberId();
        }
        // Without a trip and a member id no pre-order URI can be built, so the request is skipped
        // after a toast.
        if (mBusModel == null || StringUtils.isNull(memberId)) {
            toast.showToast(this, "mBusModel or memberId == null");
            return;
        }
        // A pre-order that has already loaded is kept, so the preparing step does not refetch it.
        if (mProOrderModel != null) {
            return;
        }
        doAsync(new Request(RequestConstant.getPreOrderUri(mBusModel, memberId)) {
            @Override
            protected void onSuccess(Map<?, ?> resultMap) {
                // The server returns the pre-order as a JSON string under "data"; an empty one
                // leaves mProOrderModel unchanged and posts no refresh.
                String json = (String) resultMap.get("data");
                if (!StringUtils.isNull(json)) {
                    mProOrderModel = JsonUtils.bindData(json, ProOrderModel.class);

                    // When the pre-order names a memberReceiverId, a default ticket receiver is
                    // bound from the same JSON. Its phone is taken from "receiverMobilePhone" when
                    // that key is present, which keeps it apart from the order's own phone field.
                    if (mProOrderModel != null && !StringUtils.isNull(JsonUtils.getValue(json, "memberReceiverId"))) {
                        mReceiverModel = JsonUtils.bindData(json, ReceiverModel.class);
                        String mPhone = JsonUtils.getValue(json, "receiverMobilePhone");
                        if (!StringUtils.isNull(mPhone)) {
                            mReceiverModel.setMobilePhone(mPhone);
                        }
                    }
                    // The refresh is requested only after both models are bound, so onRefresh sees
                    // the receiver along with the order.
                    sendMessage(REFRESH);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                // Shows the server's "msg" when present, otherwise a generic failure toast.
                if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                    String msg = (String) resultMap.get("msg");
                    toast.showToast(BuyTicketActivity.this, "" + msg);
                } else {
                    toast.showToast(BuyTicketActivity.this, "请求失败");
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // Trip and member are read here as well, so they are set by the time the views are wired.
        Intent intent = getIntent();
        if (intent != null) {
            mBusModel = (BusModel) intent.getSerializableExtra("BusModel");
        }
        UserModel mUser = Config.getUser(TicketApplication.getInstance());
        memberId = mUser.getMemberId();

        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }

        app_txt_start = (TextView) rootView.findViewById(R.id.app_txt_start);
        app_txt_date = (TextView) rootView.findViewById(R.id.app_txt_date);
        app_txt_end = (TextView) rootView.findViewById(R.id.app_txt_end);
        app_txt_time = (TextView) rootView.findViewById(R.id.app_txt_time);
        app_txt_price = (TextView) rootView.findViewById(R.id.app_txt_price);
        app_txt_charge = (TextView) rootView.findViewById(R.id.app_txt_charge);
        app_txt_insurance = (TextView) rootView.findViewById(R.id.app_txt_insurance);
        app_txt_total = (TextView) rootView.findViewById(R.id.app_txt_total);
        app_txt_get_ticket = (TextView) rootView.findViewById(R.id.app_txt_get_ticket);
        app_spinner_ticket = (Spinner) rootView.findViewById(R.id.app_spinner_ticket);
        // Every spinner listener below only posts a message code; the real work runs in
        // onHandleMessage.
        app_spinner_ticket.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos_ticket, long id) {
                sendMessage(UPDATE_SPINNER_TICKET);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        app_spinner_insurance = (Spinner) rootView.findViewById(R.id.app_spinner_insurance);
        app_spinner_insurance.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos_insurance, long id) {
                sendMessage(UPDATE_SPINNER_INSURANCE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Returning false lets the spinner still open on touch; the touch only records that the
        // user has taken over the insurance choice.
        app_spinner_insurance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isFirstSelect = false;
                return false;
            }
        });
        app_spinner_childticket = (Spinner) rootView.findViewById(R.id.app_spinner_childticket);
        app_spinner_childticket.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sendMessage(UPDATE_SPINNER_CHILDTICKET);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setTitle("填写订单");

        app_txt_ticket_plate = (TextView) rootView.findViewById(R.id.app_txt_ticket_plate);
        if (app_txt_ticket_plate != null) {
            app_txt_ticket_plate.setOnClickListener(this);
        }
        app_txt_insurance_plate = (TextView) rootView.findViewById(R.id.app_txt_insurance_plate);
        if (app_txt_insurance_plate != null) {
            app_txt_insurance_plate.setOnClickListener(this);
        }
        app_txt_get_ticket_plate = (TextView) rootView.findViewById(R.id.app_txt_get_ticket_plate);
        if (app_txt_get_ticket_plate != null) {
            app_txt_get_ticket_plate.setOnClickListener(this);
        }
        app_ticket_man_plate = (LinearLayout) rootView.findViewById(R.id.app_ticket_man_plate);
        app_insurance_man_plate = (LinearLayout) rootView.findViewById(R.id.app_insurance_man_plate);
        app_btn_buy = (Button) rootView.findViewById(R.id.app_btn_buy);
        if (app_btn_buy != null) {
            app_btn_buy.setOnClickListener(this);
        }

        app_check_pay = (CheckBox) rootView.findViewById(R.id.app_check_pay);
        app_txt_agreement = (TextView) rootView.findViewById(R.id.app_txt_agreement);
        app_txt_agreement.getPaint().setUnderlineText(true);
        app_txt_agreement.setOnClickListener(this);
        app_txt_insuagreement = (TextView) rootView.findViewById(R.id.app_txt_insuagreement);
        app_txt_insuagreement.getPaint().setUnderlineText(true);
        app_txt_insuagreement.setOnClickListener(this);

        app_insurance_plate1 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate1);
        app_insurance_plate2 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate2);
        app_insurance_tip_plate = (LinearLayout) rootView.findViewById(R.id.app_insurance_tip_plate);
        app_txt_insurance_tip = (TextView) rootView.findViewById(R.id.app_txt_insurance_tip);

        app_insurance_plate3 = (LinearLayout) rootView.findViewById(R.id.app_insurance_plate3);
        app_spinner_insurance_type = (Spinner) rootView.findViewById(R.id.app_spinner_insurance_type);
        app_spinner_insurance_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sendMessage(UPDATE_SPINNER_INSURANCE_TYPE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each init starts with no insurance type chosen and with automatic insurance selection
        // on, so onRefresh can choose the default type again.
        selectInsuranceType = -1;
        isFirstSelect = true;
    }

    @Override
    protected void onRefresh() {
        if (mProOrderModel != null) {

            // The "" + prefix turns a null getter result into the text "null" instead of passing
            // null to setText.
            app_txt_start.setText("" + mProOrderModel.getStationName());
            app_txt_end.setText("" + mProOrderModel.getArriveProvinceName() + " " + mProOrderModel.getArriveRegionName());
            app_txt_time.setText("" + mProOrderModel.getFlightDate() + " " + mProOrderModel.getFlightTime());

            String format_price = getResources().getString(R.string.app_string_price);
            // The price, fee and insurance strings are resource format strings filled with red
            // HTML spans and rendered through Html.fromHtml.
            String curPrice = String.format(format_price, "<font color=#FF0000>￥" + mProOrderModel.getPiaoPrice() + "</font>");
            app_txt_price.setText(Html.fromHtml(curPrice));

            String format_charge = getResources().getString(R.string.app_string_charge);
            curPrice = String.format(format_charge, "<font color=#FF0000>￥" + mProOrderModel.getAgentFee() + "</font>");
            app_txt_charge.setText(Html.fromHtml(curPrice));

            String format_insurance = getResources().getString(R.string.app_string_insurance);
            curPrice = String.format(format_insurance, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>", "");
            app_txt_insurance.setText(Html.fromHtml(curPrice));

            app_txt_agreement.setText("" + mProOrderModel.getAgreementName());
            app_txt_insuagreement.setText("" + mProOrderModel.getInsuAgreementName());

            // The per-order ticket limit defaults to 5 and stays there when getPiaoAmount is
            // empty; otherwise getLimitCount is parsed, and a value that fails to parse gives 3.
            int limitCount = 5;
            if (!StringUtils.isNull(mProOrderModel.getPiaoAmount())) {
                try {
                    limitCount = Integer.parseInt(mProOrderModel.getLimitCount());
                } catch (Exception e) {
                    limitCount = 3;
                }
            }
            if (limitCount > 0) {
                // With a limit of 4 the ticket list is "1 张".."4 张" and the insurance list is "0
                // 张".."4 张", so insurance position equals policy count.
                String[] tmpData = new String[limitCount];
                String[] tmpDataChild = new String[limitCount + 1];
                tmpDataChild[0] = "0 张";
                for (int i = 0; i < limitCount; i++) {
                    tmpData[i] = (i + 1) + " 张";
                    tmpDataChild[i + 1] = (i + 1) + " 张";
                }
                ArrayAdapter tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
                app_spinner_ticket.setAdapter(tmpAdapter);
                tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpDataChild);
                app_spinner_insurance.setAdapter(tmpAdapter);

                // The child list never goes past 5 children: a limit of 8 still gives "0 张".."5
                // 张".
                if (limitCount >= 5) {
                    limitCount = 5;
                }
                tmpDataChild = new String[limitCount + 1];
                tmpDataChild[0] = "0 张";
                for (int i = 0; i < limitCount; i++) {
                    tmpDataChild[i + 1] = (i + 1) + " 张";
                }
                tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpDataChild);
                app_spinner_childticket.setAdapter(tmpAdapter);
            } else {
                String[] tmpData = new String[1];
                tmpData[0] = "0 张";
                ArrayAdapter tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
                app_spinner_ticket.setAdapter(tmpAdapter);
                tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
                app_spinner_insurance.setAdapter(tmpAdapter);
                tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
                app_spinner_childticket.setAdapter(tmpAdapter);
            }

            // Only the exact string "true" turns insurance on; any other value hides the insurance
            // frames and forces "no insurance". It also stops ticket changes from auto-selecting
            // insurance.
            String insuranceFlag = mProOrderModel.getInsuranceFlag();  //保险功能
            if (!"true".equals(insuranceFlag)) {
                isFirstSelect = false;
                app_insurance_plate1.setVisibility(View.GONE);
                app_insurance_plate3.setVisibility(View.GONE);
                app_spinner_insurance.setSelection(0);

                app_txt_insuagreement.setVisibility(View.INVISIBLE);

                app_insurance_tip_plate.setVisibility(View.GONE);
            } else {
                // When insurance is free the tip text is shown, and updateTotal then leaves the
                // insurance cost out of the total.
                String insuFreeFlag = mProOrderModel.getInsuFreeFlag();  //保险强制购买功能
                if ("true".equals(insuFreeFlag)) {
                    app_insurance_tip_plate.setVisibility(View.VISIBLE);
                    app_txt_insurance_tip.setText("" + mProOrderModel.getInsuFreeTip());
                } else {
                    app_insurance_tip_plate.setVisibility(View.GONE);
                }

                if (mProOrderModel.mInsuranceTypeModels != null && mProOrderModel.mInsuranceTypeModels.size() > 1) {
                    app_insurance_plate3.setVisibility(View.VISIBLE);
                } else {
                    app_insurance_plate3.setVisibility(View.GONE);
                }
            }

            if (app_txt_insurance_plate != null) {
                app_txt_insurance_plate.setText("乘车人信息(由" + mProOrderModel.getInsuranceComp() + "提供)");
            }
            // With several types, the default is the first type whose code equals the pre-order's
            // insuranceType; the loop condition stops at that first match. Index 0 is used when
            // none match, and a type already chosen is kept on later refreshes.
            if (mProOrderModel != null && mProOrderModel.mInsuranceTypeModels != null && mProOrderModel.mInsuranceTypeModels.size() > 1) {
                int len_type = mProOrderModel.mInsuranceTypeModels.size();
                if (selectInsuranceType < 0) {
                    for (int i = 0; i < len_type && selectInsuranceType < 0; i++) {
                        InsuranceTypeModel mInsuranceTypeModel = mProOrderModel.mInsuranceTypeModels.get(i);
                        if (mProOrderModel.getInsuranceType().equals(mInsuranceTypeModel.getInsuranceType())) {
                            selectInsuranceType = i;
                            mInsurancePrice = mInsuranceTypeModel.getInsurancePrice();
                            mInsuranceComp = mInsuranceTypeModel.getInsuranceComp();
                            mInsuranceType = mInsuranceTypeModel.getInsuranceType();

                            mInsuAgreementName = mInsuranceTypeModel.getInsuranceAgreementName();
                            mInsuAgreementUrl = mInsuranceTypeModel.getInsuranceTypeWebUrl();
                        }
                    }
                    if (selectInsuranceType < 0) {
                        selectInsuranceType = 0;
                        mInsurancePrice = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsurancePrice();
                        mInsuranceComp = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceComp();
                        mInsuranceType = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceType();

                        mInsuAgreementName = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceAgreementName();
                        mInsuAgreementUrl = mProOrderModel.mInsuranceTypeModels.get(selectInsuranceType).getInsuranceTypeWebUrl();
                    }
                }

                // Names are added in list order, so a spinner position is also the index into
                // mInsuranceTypeModels used by UPDATE_SPINNER_INSURANCE_TYPE.
                String[] tmpData = new String[len_type];
                for (int i = 0; i < len_type; i++) {
                    InsuranceTypeModel mInsuranceTypeModel = mProOrderModel.mInsuranceTypeModels.get(i);
                    tmpData[i] = mInsuranceTypeModel.getInsuranceTypeName();
                }
                ArrayAdapter tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
                app_spinner_insurance_type.setAdapter(tmpAdapter);
                app_spinner_insurance_type.setSelection(selectInsuranceType);
            }
            // Insurance labels are settled before the total, receivers and delivery label are
            // redrawn from the current state.
            updateInsuranceTypeUI();
            updateTotal();
            updateTicketReceivers();
            updateTakeTicketMode();
        }
    }

    /**
     * Rebuilds the insurance and child spinners for the current ticket count; nothing changes
     * while the ticket spinner has no selection (position -1).
     */
    void updateSpinnerCount() {
        int pos_ticket = app_spinner_ticket.getSelectedItemPosition();
        if (pos_ticket > -1) {
            // Insurance becomes a yes/no choice: with 3 tickets the list is "0 张","3 张". The old
            // position is kept as 0, and any positive one maps to 1.
            String[] tmpData = new String[1 + 1];  //原始值+同张数
            int i = 0;
            tmpData[i] = "0 张";
            i++;
            tmpData[i] = (pos_ticket + 1) + " 张";
            int pos_i = app_spinner_insurance.getSelectedItemPosition();
            pos_i = (pos_i > 0) ? 1 : pos_i;
            ArrayAdapter tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpData);
            app_spinner_insurance.setAdapter(tmpAdapter);
            app_spinner_insurance.setSelection(pos_i);

            // Caps the child list at five children whatever the ticket count: 7 tickets (position
            // 6) still gives "0 张".."5 张".
            if (pos_ticket >= 5) {
                pos_ticket = 5 - 1;
            }

            String[] tmpDataChild = new String[(pos_ticket + 1) + 1];
            tmpDataChild[0] = "0 张";
            for (int j = 0; j <= pos_ticket; j++) {
                tmpDataChild[j + 1] = (j + 1) + " 张";
            }
            // The previous child position is re-applied to the new adapter; the ticket handler has
            // already capped it to the ticket count outside the first automatic selection.
            pos_i = app_spinner_childticket.getSelectedItemPosition();
            tmpAdapter = new ArrayAdapter(this, R.layout.spinner_item, tmpDataChild);
            app_spinner_childticket.setAdapter(tmpAdapter);
            app_spinner_childticket.setSelection(pos_i);
        }
    }

    /**
     * Reloads the receiver cache from the "SHARE_RECEIVERS_NEW" preference; when that value is
     * empty the previous list is kept. Callers run it before resolving ids, so receivers saved by
     * the picker screen are found.
     */
    public void updateReceiverShare() {
        String receivers = SharedUtil.getSharedPreferencesValue(TicketApplication.getInstance(), "SHARE_RECEIVERS_NEW", "");
        if (!StringUtils.isNull(receivers)) {
            receiverModels = (ArrayList<ReceiverModel>) JsonUtils.bindDataList(receivers, ReceiverModel.class);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks run in order: pre-order loaded, ticket receiver chosen, agreement box ticked; the
        // first one that fails shows its toast and stops the purchase.
        if (id == R.id.app_btn_buy) {
            if (mProOrderModel == null) {
                toast.showToast(BuyTicketActivity.this, "缺少订单信息，请返回重新选择车次");
                return;
            }
            if (mReceiverModel == null) {
                toast.showToast(BuyTicketActivity.this, "请选择领票人");
                return;
            }
            if (app_check_pay != null && !app_check_pay.isChecked()) {
                toast.showToast(BuyTicketActivity.this, "请同意协议");
                return;
            }

            updateReceiverShare();

            ReceiverModel mReceiver = mReceiverModel;  //领票人
            // Count of tickets is position+1; it is 0 only when the spinner has no selection,
            // which skips the passenger check.
            int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;  //票数
            ArrayList<ReceiverModel> passengers = new ArrayList<ReceiverModel>(1);  //乘车人
            if (pos_ticket > 0) {
                if (receiverModels != null && receiverModels.size() > 0) {
                    // Passengers are resolved in the order their ids were chosen; an id not found
                    // in the cache is dropped, so the count check below then blocks the order.
                    String[] mTmpIds = insuranceReceiverIds.split("##");
                    if (mTmpIds != null && mTmpIds.length > 0) {
                        for (int i = 0; i < mTmpIds.length; i++) {
                            String mTmpId = mTmpIds[i];
                            if (StringUtils.isNull(mTmpId)) {
                                continue;
                            }
                            for (int j = 0; j < receiverModels.size(); j++) {
                                ReceiverModel receiver = receiverModels.get(j);
                                if (mTmpId.equals(receiver.getMemberReceiverId())) {
                                    passengers.add(receiver);
                                }
                            }
                        }
                    }
                }
                // The number of resolved passengers must equal the ticket count exactly, e.g. 3
                // tickets with 2 passengers asks for "(3人)".
                if (pos_ticket != passengers.size()) {
                    toast.showToast(BuyTicketActivity.this, "请选择乘车人(" + pos_ticket + "人)");
                    return;
                }
            }

            // From here pos_ticket becomes the policy count: 0 without insurance, otherwise one
            // per ticket.
            if (app_spinner_insurance.getSelectedItemPosition() == 0) {  //不购买保险
                pos_ticket = 0;  //保险数
            }
            UserModel mUser = Config.getUser(TicketApplication.getInstance());

            int insuranceNum = pos_ticket;
            // The receiver's ID card number and type go to the order as the booking ID.
            String vg_idCardNo = mReceiver.getIdCardNo();
            String vg_idCardType = mReceiver.getIdCardType();

            // Insurance total is the per-policy price parsed with str2Int (default 0) times the
            // policy count, e.g. "3" and 2 policies gives "6"; a chosen type's price replaces the
            // pre-order fee.
            String vg_insuranceTotal = (StringUtils.str2Int(mProOrderModel.getInsuranceFee(), 0) * insuranceNum) + "";
            if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
                vg_insuranceTotal = (StringUtils.str2Int(mInsurancePrice, 0) * insuranceNum) + "";
            }

            String vg_insuranceNum = insuranceNum + "";
            // A chosen type's code replaces the pre-order's insurance type when it is non-empty.
            String vg_insuranceType = mProOrderModel.getInsuranceType();  //保险种类
            if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuranceType)) {
                vg_insuranceType = mInsuranceType;
            }
            // Passenger strings from getUrlStr are joined with ";", e.g. "p1;p2".
            String vg_passerList = "";
            for (int i = 0; i < passengers.size(); i++) {
                if (i < passengers.size()) {
                    if (i != 0) {
                        vg_passerList = vg_passerList + ";";
                    }
                    vg_passerList = vg_passerList + passengers.get(i).getUrlStr();
                }
            }
            // The ticket total comes from updateTotal, which also refreshes the total label, so
            // the submitted amount matches the displayed one.
            String vg_ticketTotal = "" + updateTotal();
            String vg_purchaseNum = "" + (app_spinner_ticket.getSelectedItemPosition() + 1);
            // Child count equals the spinner position because the child list starts at "0 张".
            String vg_childCount = app_spinner_childticket.getSelectedItemPosition() + "";

            // Express delivery sends the receiver's address, a text version of the delivery days,
            // the express fee and a Y/N invoice flag; the day texts match those shown by
            // updateTakeTicketMode.
            if (takepiaotypes == 1) {  //快递送票 addOrderExpress
                String address = mReceiverModel.getAddress();
                String expressTip = "";
                if (expressmode == 1) {
                    expressTip = "只工作日送票(双休日,节假日不用送)";
                } else if (expressmode == 2) {
                    expressTip = "只双休日,节假日送票(工作日不用送)";
                } else {
                    expressTip = "工作日,双休日,节假日均可送票";
                }
                String expressFee = mProOrderModel.getExpressFee();
                String expressBill = (this.isexpressbill == 1) ? "Y" : "N";

                // Arguments are positional and must follow the parameter order of
                // RequestConstant.getAddOrderExpressUri.
                doAsync(new Request(RequestConstant.getAddOrderExpressUri(address,
                        mProOrderModel.getArriveRegionName(),
                        "" + vg_childCount,
                        mProOrderModel.getEmail(),
                        expressTip,
                        expressFee,
                        mProOrderModel.getArriveRegionName(),
                        mProOrderModel.getFlightNo(),
                        mProOrderModel.getFlightOnlineDetailId(),
                        mProOrderModel.getFlightTime(),
                        mProOrderModel.getFromRegionName(),
                        mProOrderModel.getFromSystem(),
                        mProOrderModel.getHalfPrice(),
                        vg_idCardNo,
                        vg_idCardType,
                        vg_insuranceTotal,
                        "" + vg_insuranceNum,
                        vg_passerList,
                        vg_insuranceType,
                        expressBill,
                        mProOrderModel.getLastCount(),
                        mUser.getLoginName(),
                        mUser.getMemberId(),
                        mReceiver.getMemberReceiverId(),
                        mProOrderModel.getMobilePhone(),
                        vg_ticketTotal,
                        mProOrderModel.getPiaoAmount(),
                        vg_purchaseNum,
                        mProOrderModel.getPrice(),
                        mReceiver.getMobilePhone(),
                        mReceiver.getReceiverName(),
                        mProOrderModel.getStationName())) {
                    @Override
                    protected void onSuccess(Map<?, ?> resultMap) {
                        String json = (String) resultMap.get("data");
                        if (!StringUtils.isNull(json)) {
                            String orderRecId = JsonUtils.getValue(json, "orderRecId");

                            toast.showToast(BuyTicketActivity.this, "下单成功！");

                            Intent intent = new Intent(BuyTicketActivity.this, OrderDetailActivity.class);
                            intent.putExtra("orderRecId", "" + orderRecId);
                            intent.putExtra("orderAction", "pay");

                            BuyTicketActivity.this.startActivity(intent);
                            BuyTicketActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            BuyTicketActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> resultMap) {
                        if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                            String msg = (String) resultMap.get("msg");
                            toast.showToast(BuyTicketActivity.this, "" + msg);
                        } else {
                            toast.showToast(BuyTicketActivity.this, "请求失败");
                        }
                    }
                });
            } else {  //非快递，到站取票 addOrderToStation
                // Station pickup sends the flight date and no address, express fee or invoice
                // fields; the other values match the express request.
                doAsync(new Request(RequestConstant.getAddOrderToStationUri(
                        mProOrderModel.getArriveRegionName(),
                        vg_childCount,
                        mProOrderModel.getEmail(),
                        mProOrderModel.getFlightDate(),
                        mProOrderModel.getFlightNo(),
                        mProOrderModel.getFlightOnlineDetailId(),
                        mProOrderModel.getFlightTime(),
                        mProOrderModel.getFromRegionName(),
                        mProOrderModel.getFromSystem(),
                        mProOrderModel.getHalfPrice(),
                        vg_idCardNo,
                        vg_idCardType,
                        vg_insuranceTotal,
                        "" + vg_insuranceNum,
                        vg_passerList,
                        vg_insuranceType,
                        mProOrderModel.getLastCount(),
                        mUser.getLoginName(),
                        mUser.getMemberId(),
                        mReceiver.getMemberReceiverId(),
                        mProOrderModel.getMobilePhone(),
                        vg_ticketTotal,
                        mProOrderModel.getPiaoAmount(),
                        vg_purchaseNum,
                        mProOrderModel.getPrice(),
                        mReceiver.getMobilePhone(),
                        mReceiver.getReceiverName(),
                        mProOrderModel.getStationName())) {
                    @Override
                    protected void onSuccess(Map<?, ?> resultMap) {
                        String json = (String) resultMap.get("data");
                        if (!StringUtils.isNull(json)) {
                            String orderRecId = JsonUtils.getValue(json, "orderRecId");

                            toast.showToast(BuyTicketActivity.this, "下单成功！");

                            Intent intent = new Intent(BuyTicketActivity.this, OrderDetailActivity.class);
                            intent.putExtra("orderRecId", "" + orderRecId);
                            intent.putExtra("orderAction", "pay");

                            BuyTicketActivity.this.startActivity(intent);
                            BuyTicketActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            BuyTicketActivity.this.finish();
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> resultMap) {
                        if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                            String msg = (String) resultMap.get("msg");
                            toast.showToast(BuyTicketActivity.this, "" + msg);
                        } else {
                            toast.showToast(BuyTicketActivity.this, "请求失败");
                        }
                    }
                });
            }
        } else if (id == R.id.app_txt_ticket_plate) {
            // Opens the receiver picker for exactly one person, with the current receiver's id
            // preselected (empty when none is set).
            String mID = "";
            if (mReceiverModel != null) {
                mID = mReceiverModel.getMemberReceiverId();
            }

            Intent intent = new Intent(BuyTicketActivity.this, MyReceiversListActivity.class);
            intent.putExtra("title", "请选择领票人");
            intent.putExtra("needNum", 1);
            intent.putExtra("selectedReceiverIds", "" + mID);
            this.startActivityForResult(intent, FLAG_CHOOSE_RECEIVER_TICKET);
            this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else if (id == R.id.app_txt_insurance_plate) {
            Intent intent = new Intent(BuyTicketActivity.this, MyReceiversListActivity.class);
            // Passenger picker: needNum is the ticket count and the current "##" id string is
            // passed for preselection.
            int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;
            if (pos_ticket < 1) {  //0张
                toast.showToast(BuyTicketActivity.this, "未选择乘车人数");
            } else {
                intent.putExtra("title", "请选择乘车人(" + pos_ticket + "人)");
                intent.putExtra("needNum", pos_ticket);
                intent.putExtra("selectedReceiverIds", "" + insuranceReceiverIds);
                this.startActivityForResult(intent, FLAG_CHOOSE_RECEIVER_INSURANCE);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        } else if (id == R.id.app_txt_get_ticket_plate) {
            if (mProOrderModel != null) {
                // Express is offered only when the valid take types contain "express" and the
                // current receiver has an address. The current settings are passed so the mode
                // screen opens on them.
                String takeTypes = mProOrderModel.getValidTakePiaoTypes();
                if (StringUtils.isNull(takeTypes) || !(takeTypes.indexOf("express") > -1)) {
                    toast.showToast(BuyTicketActivity.this, "此订单只能选择 到站取票！");
                } else if (mReceiverModel == null || StringUtils.isNull(mReceiverModel.getAddress())) {
                    toast.showToast(BuyTicketActivity.this, "请选择含有快递地址的领票人");
                } else {
                    Intent intent = new Intent(BuyTicketActivity.this, GetTicketModeActivity.class);
                    intent.putExtra("address", "" + mReceiverModel.getAddress());
                    intent.putExtra("takepiaotypes", takepiaotypes);
                    intent.putExtra("expressmode", expressmode);
                    intent.putExtra("isexpressbill", isexpressbill);
                    intent.putExtra("expressTip", mProOrderModel.getExpressTip());
                    this.startActivityForResult(intent, FLAG_CHOOSE_TAKE_TICKET_MODE);
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

        } else if (id == R.id.app_txt_agreement) {
            // Shows the purchase agreement in a dialog when the pre-order has both its name and
            // URL.
            if (mProOrderModel != null) {
                showWebView(mProOrderModel.getAgreementName(), mProOrderModel.getAgreementUrl());
            }

        } else if (id == R.id.app_txt_insuagreement) {
            if (mProOrderModel != null) {
                // The chosen insurance type's agreement is used when its URL is non-empty,
                // otherwise the pre-order's default insurance agreement.
                if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuAgreementUrl)) {
                    showWebView(mInsuAgreementName, mInsuAgreementUrl);
                } else {
                    showWebView(mProOrderModel.getInsuAgreementName(), mProOrderModel.getInsuAgreementUrl());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers or results without data leave all selections unchanged.
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == FLAG_CHOOSE_RECEIVER_TICKET) {
                String oldReceiverId = "";
                if (mReceiverModel != null) {
                    oldReceiverId = mReceiverModel.getMemberReceiverId();
                }
                // The old receiver is dropped before the lookup, so an id that is not found leaves
                // no receiver and blocks buying until one is chosen.
                mReceiverModel = null;  //有新数据传递过来，原选取的 mReceiverModel 作废
                String resultIds = data.getStringExtra("selectedReceiverIds");
                // The picker returns the "##"-joined form; only the first id is used for the
                // ticket receiver, e.g. "r7##" gives "r7".
                String[] mTmpIds = resultIds.split("##");
                if (mTmpIds != null && mTmpIds.length > 0) {
                    resultIds = mTmpIds[0];
                }
                if (!StringUtils.isNull(resultIds)) {
                    updateReceiverShare();
                    if (receiverModels != null && receiverModels.size() > 0) {
                        for (int j = 0; j < receiverModels.size(); j++) {
                            ReceiverModel receiver = receiverModels.get(j);
                            if (resultIds.equals(receiver.getMemberReceiverId())) {
                                mReceiverModel = receiver;
                                break;
                            }
                        }
                    }
                }
                sendMessage(UPDATE_RECEIVERS_TICKET);
            } else if (requestCode == FLAG_CHOOSE_RECEIVER_INSURANCE) {
                // Passenger views are redrawn only when the returned id string differs from the
                // current one.
                String resultIds = data.getStringExtra("selectedReceiverIds");  //"memberReceiverId##[memberReceiverId##...]"
                if (!insuranceReceiverIds.equals(resultIds)) {
                    insuranceReceiverIds = resultIds;
                    sendMessage(UPDATE_RECEIVERS_INSURANCE);
                }
            } else if (requestCode == FLAG_CHOOSE_TAKE_TICKET_MODE) {
                // Missing extras default to 0, which means station pickup, any delivery day and no
                // invoice.
                takepiaotypes = data.getIntExtra("takepiaotypes", 0);
                expressmode = data.getIntExtra("expressmode", 0);
                isexpressbill = data.getIntExtra("isexpressbill", 0);
                sendMessage(UPDATE_TAKE_TICKET_MODE);
            }
        }
    }

    //根据票数截取乘车人，只保留前 count 个
    protected void setTicketCount(int count) {
        // Keeps the first count slots of the id list in the same "id##" form, e.g. "a##b##c##"
        // with count 2 gives "a##b##". Empty slots are skipped but still use up one of the count
        // slots.
        String keptIds = "";
        String[] mTmpIds = insuranceReceiverIds.split("##");
        if (mTmpIds != null && mTmpIds.length > 0) {
            int i;
            for (i = 0; i < mTmpIds.length; i++) {  //取前 count 个
                if (i >= count) {
                    break;
                }
                if (!StringUtils.isNull(mTmpIds[i])) {
                    keptIds += (mTmpIds[i] + "##");
                }
            }
        }

        // The passenger views are redrawn only when trimming changed the list; an empty list
        // splits into one empty slot and stays "", so nothing is redrawn.
        if (!insuranceReceiverIds.equals(keptIds)) {
            insuranceReceiverIds = keptIds;
            updateInsuranceReceivers();
        }
    }

    /**
     * Builds one receiver card with two rows: name (with sex in brackets when present) and phone,
     * then ID type and number. A null receiver yields an empty card.
     */
    protected View getReceiverView(ReceiverModel mReceiverModel) {
        LinearLayout item = (LinearLayout) mLayoutInflater.inflate(R.layout.item_receiver, null, false);
        if (mReceiverModel != null) {
            if (StringUtils.isNull(mReceiverModel.getSex())) {
                item.addView(getViewItem1("" + mReceiverModel.getReceiverName(), "" + mReceiverModel.getMobilePhone()));
            } else {
                item.addView(getViewItem1("" + mReceiverModel.getReceiverName() + " (" + mReceiverModel.getSex() + ")", mReceiverModel.getMobilePhone()));
            }
            item.addView(getViewItem1("" + mReceiverModel.getIdCardType(), "" + mReceiverModel.getIdCardNo()));
        }

        return item;
    }

    /**
     * Returns and shows the order total, or returns 0 without touching the label when the view or
     * pre-order is missing.
     */
    public float updateTotal() {
        float totalAmount = 0;

        if (app_txt_total != null && mProOrderModel != null) {
            // Insurance count is 0 when the insurance spinner is at 0, otherwise the ticket count.
            int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;
            int pos_insurance = app_spinner_insurance.getSelectedItemPosition();
            if (pos_insurance > 0) {
                pos_insurance = pos_ticket;
            }
            float piaoPrice = StringUtils.str2Float(mProOrderModel.getPiaoPrice(), 0);
            float agencyPrice = StringUtils.str2Float(mProOrderModel.getAgentFee(), 0);
            // Per-policy insurance is read as an integer through str2Int, while ticket price and
            // agent fee are read as floats.
            int perinsurancePrice = StringUtils.str2Int(mProOrderModel.getInsuranceFee(), 0);

            if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
                perinsurancePrice = StringUtils.str2Int(mInsurancePrice, 0);
            }

            // Ticket price times count goes through BigDecimal built from the float's string. The
            // agent fee is added once per order, not per ticket.
            BigDecimal a = new BigDecimal("" + piaoPrice);
            BigDecimal b = new BigDecimal("" + pos_ticket);

            // Example: price 50.5, 2 tickets, agent fee 5, insurance 3 per policy with insurance
            // on: 101.0 + 5 + 2*3 = 112.0. With the free flag "true" it is 106.0.
            if ("true".equals(mProOrderModel.getInsuFreeFlag())) {
                totalAmount = a.multiply(b).floatValue() + agencyPrice;
            } else {
                totalAmount = a.multiply(b).floatValue() + agencyPrice + pos_insurance * perinsurancePrice;
            }
            // Express delivery adds the express fee once, parsed as an integer with default 0.
            if (takepiaotypes == 1) {
                totalAmount += StringUtils.str2Int(mProOrderModel.getExpressFee(), 0);
            }

            app_txt_total.setText("￥ " + totalAmount + " 元");
        }

        return totalAmount;
    }

    /**
     * Redraws the ticket receiver card from mReceiverModel after reloading the cache; nothing
     * happens when the plate view is missing.
     */
    public void updateTicketReceivers() {
        if (app_ticket_man_plate == null) {
            return;
        }
        updateReceiverShare();
        app_ticket_man_plate.removeAllViews();

        if (mReceiverModel != null) {
            View item = getReceiverView(mReceiverModel);
            app_ticket_man_plate.addView(item);
            // A receiver without an address cannot take express delivery, so the delivery settings
            // fall back to station pickup and the label and total are refreshed.
            if (StringUtils.isNull(mReceiverModel.getAddress())) {  //快递地址为空时，重置快递信息
                takepiaotypes = 0;
                expressmode = 0;
                isexpressbill = 0;
                updateTakeTicketMode();
            }
        }
    }

    /**
     * Redraws one card per chosen passenger id in chosen order; ids not in the cache get no card.
     */
    public void updateInsuranceReceivers() {
        if (app_insurance_man_plate == null) {
            return;
        }
        updateReceiverShare();
        app_insurance_man_plate.removeAllViews();

        if (receiverModels != null && receiverModels.size() > 0) {
            String[] mTmpIds = insuranceReceiverIds.split("##");
            if (mTmpIds != null && mTmpIds.length > 0) {
                for (int i = 0; i < mTmpIds.length; i++) {
                    String mTmpId = mTmpIds[i];
                    if (StringUtils.isNull(mTmpId)) {
                        continue;
                    }
                    for (int j = 0; j < receiverModels.size(); j++) {
                        ReceiverModel receiver = receiverModels.get(j);
                        if (mTmpId.equals(receiver.getMemberReceiverId())) {
                            View item = getReceiverView(receiver);
                            app_insurance_man_plate.addView(item);
                        }
                    }
                }
            }
        }

        // The header then states how many policies will be bought: 0 or the ticket count.
        int pos_ticket = app_spinner_ticket.getSelectedItemPosition() + 1;
        int pos_insurance = app_spinner_insurance.getSelectedItemPosition();
        if (pos_insurance > 0) {  //保险数
            pos_insurance = pos_ticket;
        }
        if (app_txt_insurance_plate != null) {
            app_txt_insurance_plate.setText("乘车人信息(将购买" + pos_insurance + "份保险由" + mProOrderModel.getInsuranceComp() + "提供)");
        }
    }

    /**
     * Builds the delivery label: "到站取票" for station pickup, otherwise several lines giving fee,
     * delivery days and invoice choice. It ends by refreshing the total because the express fee
     * changes it.
     */
    public void updateTakeTicketMode() {
        if (app_txt_get_ticket != null) {
            String show_txt = "到站取票";
            if (takepiaotypes == 1) {  //快递送票
                String expressFee = mProOrderModel.getExpressFee();
                // An empty express fee, or exactly "0", is shown as undefined instead of as a
                // price.
                if (StringUtils.isNull(expressFee) || "0".equals(expressFee)) {
                    expressFee = "快递送票上门,快递费用未定义";
                } else {
                    expressFee = "快递送票上门,快递费用" + mProOrderModel.getExpressFee() + "元";
                }
                String expressTip = expressFee;
                if (expressmode == 1) {
                    expressTip += ("\n" + "只工作日送票(双休日,节假日不用送)");
                } else if (expressmode == 2) {
                    expressTip += ("\n" + "只双休日,节假日送票(工作日不用送)");
                } else {
                    expressTip += ("\n" + "工作日,双休日,节假日均可送票");
                }
                if (isexpressbill == 1) {
                    expressTip += ("\n" + "需要发票");  //Y
                } else {
                    expressTip += ("\n" + "不需要发票");  //N
                }
                show_txt = expressTip;
            }

            app_txt_get_ticket.setText(show_txt);
            updateTotal();
        }
    }

    //根据所选保险种类更新保险价格、保险公司及协议
    public void updateInsuranceTypeUI() {
        // Shows either the chosen insurance type's price, company and agreement name, or the
        // pre-order defaults when there is at most one type.
        if (app_insurance_plate3 == null) {
            return;
        }

        if (mProOrderModel != null) {
            if (mProOrderModel.mInsuranceTypeModels != null && mProOrderModel.mInsuranceTypeModels.size() > 1) {
                app_insurance_plate3.setVisibility(View.VISIBLE);

                String format_insurance = getResources().getString(R.string.app_string_insurance);
                String curPrice = String.format(format_insurance, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>", "");
                // The chosen type's price, company and agreement name each replace the default
                // only when that cached value is non-empty.
                if (selectInsuranceType > -1 && !StringUtils.isNull(mInsurancePrice)) {
                    curPrice = String.format(format_insurance, "<font color=#FF0000>￥" + mInsurancePrice + "</font>", "");
                }
                app_txt_insurance.setText(Html.fromHtml(curPrice));

                if (app_txt_insurance_plate != null) {
                    if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuranceComp)) {
                        app_txt_insurance_plate.setText("乘车人信息(保险由" + mInsuranceComp + "提供)");
                    } else {
                        app_txt_insurance_plate.setText("乘车人信息(保险由" + mProOrderModel.getInsuranceComp() + "提供)");
                    }
                }

                if (selectInsuranceType > -1 && !StringUtils.isNull(mInsuAgreementName)) {
                    app_txt_insuagreement.setText("" + mInsuAgreementName);
                } else {
                    app_txt_insuagreement.setText("" + mProOrderModel.getInsuAgreementName());
                }
            } else {  //仅包含一份保险，无保险种类信息
                String format_insurance = getResources().getString(R.string.app_string_insurance);
                String curPrice = String.format(format_insurance, "<font color=#FF0000>￥" + mProOrderModel.getInsuranceFee() + "</font>", "");
                app_txt_insurance.setText(Html.fromHtml(curPrice));

                app_txt_agreement.setText("" + mProOrderModel.getAgreementName());
                app_txt_insuagreement.setText("" + mProOrderModel.getInsuAgreementName());
            }
        } else {
            // Without a pre-order the type frame is hidden.
            app_insurance_plate3.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one title/content row; getReceiverView stacks two of these per receiver.
     */
    protected View getViewItem1(String title, String content) {
        View item = mLayoutInflater.inflate(R.layout.order_item1, null, false);
        ((TextView) item.findViewById(R.id.order_item1_txt_title)).setText(title);
        ((TextView) item.findViewById(R.id.order_item1_txt_content)).setText(content);

        return item;
    }

    /**
     * Inflates a content-only row from R.layout.order_item2.
     */
    protected View getViewItem2(String content) {
        View item = mLayoutInflater.inflate(R.layout.order_item2, null, false);
        ((TextView) item.findViewById(R.id.order_item2_txt_content)).setText(content);

        return item;
    }

    /**
     * Opens a dialog titled with the agreement name that shows the agreement page; it does nothing
     * when either the name or the URL is empty.
     */
    private void showWebView(String agreementName, final String url) {
        if (StringUtils.isNull(url) || StringUtils.isNull(agreementName)) {
            return;
        }
        // The WebView is found and loaded in the dialog's onCreate, after setContentView, so the
        // page loads when the dialog is first shown; url is final so this anonymous subclass can
        // capture it.
        Dialog dialog = new Dialog(BuyTicketActivity.this, android.R.style.Theme_Dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.agreement);

                WebView mWebView = (WebView) findViewById(R.id.app_text_agreement_web);
                mWebView.loadUrl(url);
            }
        };
        dialog.setTitle(agreementName);
        dialog.show();
    }
}
