/*
 * Lets the user choose how to collect tickets, either at the station or by delivery, and hands the
 * choice back to the calling screen. onCreate copies the incoming extras into fields, init sets
 * the widgets from those fields, and onClick reads the widgets back into the same fields and
 * returns them as the result. Checking or unchecking the delivery radio button posts a message
 * whose handler shows or hides the delivery options panel.
 */
package com.sh.masterstation.ticket.activity.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.util.StringUtils;

/**
 * @ClassName: GetTicketModeActivity
 * @Description: 领票方式
 */
public class GetTicketModeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GetTicketModeActivity.class.getSimpleName();

    /**
     * Used only to build the delivery-address text; it is not sent back in the result.
     */
    private String address = ""; // 配送地址
    /**
     * The same codes are used for the incoming extra and the returned result; init treats any
     * value other than 1 as station pickup.
     */
    private int takepiaotypes = 0; // 0：车站取票 1：配送
    private int expressmode = 0; // 快递方式：0、1、2
    private int isexpressbill = 0;// 是否发票。0：否；1：是。
    private String expressTip = ""; // 说明：配送说明

    /**
     * Message code posted whenever the delivery radio button changes state, and handled in
     * onHandleMessage.
     */
    private static final int TOGGLE_EXPRESS_PLATE = 1000;

    private RadioButton app_radio_tostation;
    private RadioButton app_radio_express;
    private RadioButton app_radio_express_mode1;
    private RadioButton app_radio_express_mode2;
    private RadioButton app_radio_express_mode3;
    private CheckBox app_check_express_bill;
    private LinearLayout app_plate_express;
    private TextView app_txt_express_address;
    private TextView app_txt_express_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init reads these fields to set the widgets, so they have to be filled before init runs;
        // this method fills them before super.onCreate and does not call init itself.
        Intent intent = getIntent();
        if (intent != null) {
            address = intent.getStringExtra("address");
            takepiaotypes = intent.getIntExtra("takepiaotypes", 0);
            expressmode = intent.getIntExtra("expressmode", 0);
            isexpressbill = intent.getIntExtra("isexpressbill", 0);
            expressTip = intent.getStringExtra("expressTip");
            // Each '#' becomes a line break under a fixed heading line; for example "A#B" is shown
            // as "注意", "A" and "B" on three lines. With no extra, the tip view keeps its layout
            // text.
            if(expressTip != null){
                expressTip = "注意\n"+expressTip.replace("#", "\n");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Only the delivery panel's visibility follows this message; INVISIBLE keeps the panel's
        // space in the layout, so the rest of the screen does not move when it toggles.
        if (msg.what == TOGGLE_EXPRESS_PLATE) {
            if (app_radio_express != null) {
                if (app_radio_express.isChecked()) {
                    app_plate_express.setVisibility(View.VISIBLE);
                } else {
                    app_plate_express.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onPrepareData() {

    }

    @Override
    protected void init() {
        super.init();
        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }
        setTitle("领票方式");
        setFuncBtn("确认");
        app_btn_func.setOnClickListener(this);
        app_txt_express_address = (TextView) rootView.findViewById(R.id.app_txt_express_address);
        if (app_txt_express_address != null) {
            // The wording depends only on whether a delivery address was passed in; when one was,
            // it is appended on its own line.
            if(StringUtils.isNull(address)){
                app_txt_express_address.setText("快递地址将使用领票人的地址");
            }else{
                app_txt_express_address.setText("快递地址将使用领票人的地址：\n" + address);
            }
        }
        app_radio_tostation = (RadioButton) rootView.findViewById(R.id.app_radio_tostation);
        app_radio_express = (RadioButton) rootView.findViewById(R.id.app_radio_express);
        // The listener is attached before the initial setChecked below, so restoring a delivery
        // choice also posts a toggle message; the direct setVisibility calls set the panel
        // straight away regardless.
        app_radio_express.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendMessage(TOGGLE_EXPRESS_PLATE);
            }
        });
        app_radio_express_mode1 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode1);
        app_radio_express_mode2 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode2);
        app_radio_express_mode3 = (RadioButton) rootView.findViewById(R.id.app_radio_express_mode3);
        app_check_express_bill = (CheckBox) rootView.findViewById(R.id.app_check_express_bill);

        app_plate_express = (LinearLayout) rootView.findViewById(R.id.app_plate_express);

        if (takepiaotypes == 1) {
            app_radio_express.setChecked(true);
            app_plate_express.setVisibility(View.VISIBLE);
        } else {
            app_radio_tostation.setChecked(true);
            app_plate_express.setVisibility(View.INVISIBLE);
        }

        // expressmode 1 and 2 select the second and third options; any other value, for example 5,
        // falls back to the first option, which onClick then returns as 0.
        if (expressmode == 1) {
            app_radio_express_mode2.setChecked(true);
        } else if (expressmode == 2) {
            app_radio_express_mode3.setChecked(true);
        } else {
            app_radio_express_mode1.setChecked(true);
        }

        // Only 1 ticks the invoice box; any other value leaves the box as the layout sets it.
        if (isexpressbill == 1) {
            app_check_express_bill.setChecked(true);
        }
        app_txt_express_tip = (TextView) rootView.findViewById(R.id.app_txt_express_tip);
        if (expressTip != null) {
            app_txt_express_tip.setText(expressTip);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_btn_func:
                // Station pickup resets mode and invoice to 0 whatever the delivery widgets still
                // show, so the caller never receives delivery settings together with pickup type
                // 0.
                if (app_radio_tostation.isChecked()) {
                    takepiaotypes = 0;
                    expressmode = 0;
                    isexpressbill = 0;
                } else {
                    takepiaotypes = 1;// 1：配送
                    if (app_radio_express_mode2.isChecked()) {
                        expressmode = 1;
                    } else if (app_radio_express_mode3.isChecked()) {
                        expressmode = 2;
                    } else {
                        expressmode = 0;
                    }
                    if (app_check_express_bill.isChecked()) {
                        isexpressbill = 1;
                    } else {
                        isexpressbill = 0;
                    }
                }
                // Only the three codes are returned, not the address or tip; setResult comes
                // before finish so the caller receives RESULT_OK with these extras.
                Intent intent = new Intent();
                intent.putExtra("takepiaotypes", takepiaotypes);
                intent.putExtra("expressmode", expressmode);
                intent.putExtra("isexpressbill", isexpressbill);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
