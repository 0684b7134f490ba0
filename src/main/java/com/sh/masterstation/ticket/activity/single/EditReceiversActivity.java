/*
 * A form screen for adding or editing one passenger: name, certificate type, certificate number,
 * sex and birth date. When the launching intent carries a PeopleModel under "PeopleModel", the
 * fields are prefilled and submission calls the modify action; otherwise it calls the add action.
 * onPrepareData loads the certificate-type options into cartTypes, and the current choice is kept
 * in mCartType. Label changes are posted through sendMessage and applied in onHandleMessage. The
 * birth date lives in the time field as milliseconds, is converted through the static mCalendar,
 * and can be set by the date picker or derived from an 18-character number typed when the type
 * label reads "二代证".
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.model.KeyValueModel;
import com.sh.masterstation.ticket.model.PeopleModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.IDCardValidate;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class EditReceiversActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private static final String TAG = "EditReceiversListActivity";
    private EditText app_edit_name;
    private LinearLayout app_plate_card_type;
    private TextView app_txt_card_type;
    private EditText app_edit_card_no;
    private LinearLayout app_plate_sex;
    private TextView app_txt_sex;
    private LinearLayout app_plate_birth;
    private TextView app_txt_birth;
    private Button app_btn_submit;

    /**
     * Popup currently shown by either picker; each picker dismisses any showing popup before
     * replacing it, so at most one stays open.
     */
    Dialog dialog;
    /**
     * Birth date in epoch milliseconds; it seeds the date picker and is what updateTimeUI formats
     * into the birth label.
     */
    private long time = 0;
    /**
     * Passenger being edited; null means add mode, which also decides the title, the request
     * action and whether ids are sent.
     */
    private PeopleModel mPeopleModel;

    @Override
    protected void init() {
        super.init();
        // mCartType is rebuilt from the model's cert type key and name so doSubmit can send the
        // key without the user reopening the type picker.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object _obj = bundle.get("PeopleModel");
            if (_obj != null && _obj instanceof PeopleModel) {
                mPeopleModel = (PeopleModel) _obj;
                mCartType = new KeyValueModel();
                mCartType.setKey(mPeopleModel.getCertType());
                mCartType.setValue(mPeopleModel.getCertTypeName());
            }
        }
        if (mPeopleModel != null) {
            setTitle("修改乘车人");
        } else {
            setTitle("添加乘车人");
        }

        this.toast = new ToastUtil(this);
        this.mBack.setVisibility(View.VISIBLE);
        this.app_edit_name = this.rootView.findViewById(R.id.app_edit_name);
        this.app_plate_card_type = this.rootView.findViewById(R.id.app_plate_card_type);
        this.app_txt_card_type = this.rootView.findViewById(R.id.app_txt_card_type);
        this.app_edit_card_no = this.rootView.findViewById(R.id.app_edit_card_no);
        this.app_plate_sex = this.rootView.findViewById(R.id.app_plate_sex);
        this.app_plate_sex.setOnClickListener(this);
        this.app_txt_sex = this.rootView.findViewById(R.id.app_txt_sex);
        this.app_plate_birth = this.rootView.findViewById(R.id.app_plate_birth);
        this.app_txt_birth = this.rootView.findViewById(R.id.app_txt_birth);
        this.app_btn_submit = this.rootView.findViewById(R.id.app_btn_submit);
        this.app_plate_card_type.setOnClickListener(this);
        String birthdayStr = "";
        if (mPeopleModel != null) {
            String name = mPeopleModel.getName() == null ? "" : mPeopleModel.getName();
            this.app_edit_name.setText(name);
            String card_type = mPeopleModel.getCertTypeName();
            this.app_txt_card_type.setText(card_type);
            String card_num = mPeopleModel.getRealCertNo();
            this.app_edit_card_no.setText(card_num);
            String sex = mPeopleModel.getGender();
            // Gender "2" shows "女" and any other value, including null, shows "男"; doSubmit maps
            // these labels back to "2" and "1".
            if ("2".equals(sex))  app_txt_sex.setText("女");
            else app_txt_sex.setText("男");
            birthdayStr = mPeopleModel.getBirthday();
        }
        // time is set even when birthdayStr is empty, so the picker always opens on the value the
        // helper returns for the string and 18.
        long defaultMillis = DateFormatUtils.getTimeInMillis(birthdayStr, 18);
        this.time = defaultMillis;
        // A non-empty stored birthday is normalised through milliseconds to yyyy-MM-dd; an empty
        // one leaves the label blank, which doSubmit then rejects.
        if (!StringUtils.isNull(birthdayStr)) {
            birthdayStr = DateFormatUtils.getDateStr(defaultMillis, "yyyy-MM-dd");
        }
        this.app_txt_birth.setText(birthdayStr);
        this.app_plate_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared calendar is reset from time on every open, because onDateSet and the
                // card-number watcher also move it.
                mCalendar.setTimeInMillis(time);
                int year = mCalendar.get(Calendar.YEAR);
                int monthOfYear = mCalendar.get(Calendar.MONTH);
                int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
                // The activity itself is the OnDateSetListener, so a confirmed choice arrives in
                // onDateSet rather than being applied here.
                mDatePickerDialog = new DatePickerDialog(EditReceiversActivity.this, android.R.style.Theme_Holo_Light_Dialog, EditReceiversActivity.this, year, monthOfYear, dayOfMonth);
                mDatePickerDialog.show();
            }
        });
        this.app_btn_submit.setOnClickListener(this);

        this.app_edit_card_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Derivation runs only when the visible type label reads "二代证" and the trimmed
                // number is exactly 18 characters; other types or lengths are left unchecked here.
                if (app_txt_card_type != null) {
                    String card_type = app_txt_card_type.getText().toString().trim();
                    String card_no = app_edit_card_no.getText().toString().trim();
                    if ("二代证".equals(card_type)) {
                        if (card_no.length() == 18) {
                            String validate = IDCardValidate.validate_effective(card_no);
                            // validate_effective signals success with an empty string; any
                            // non-empty result is shown as a toast and nothing is derived.
                            if (validate.length() < 1) {
                                // Index 16 is the 17th character, and an odd digit selects "男".
                                // Indexes 6 to 13 hold eight digits read as yyyyMMdd.
                                String sex = card_no.substring(16, 17);
                                String birthday = card_no.substring(6, 14);
                                if ("13579".indexOf(sex) > -1) {
                                    sendMessage(MSG_UPDATE_SEX,"男");
                                } else {
                                    sendMessage(MSG_UPDATE_SEX,"女");
                                }
                                // Each part defaults to -1 when it is not numeric, so a bad part
                                // leaves time and the birth label unchanged.
                                int year = StringUtils.str2Int(birthday.substring(0, 4), -1);
                                int month = StringUtils.str2Int(birthday.substring(4, 6), -1);
                                int day = StringUtils.str2Int(birthday.substring(6, 8), -1);
                                if (year > 0 && month > 0 && day > 0) {
                                    // Calendar months are zero-based, so the digits 19900315
                                    // become set(1990, 2, 15).
                                    mCalendar.set(year, month - 1, day);
                                    time = mCalendar.getTimeInMillis();
                                    sendMessage(MSG_UPDATE_BIRTH);
                                }
                            } else {
                                toast.showToast(EditReceiversActivity.this, "" + validate);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * what codes for onHandleMessage; each only refreshes a label from current state or from the
     * message object.
     */
    final int MSG_UPDATE_CART_TYPE = 1000;
    final int MSG_UPDATE_SEX = 1001;
    final int MSG_UPDATE_BIRTH = 1002;

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MSG_UPDATE_CART_TYPE: {
                // Both checks matter because MSG_UPDATE_CART_TYPE can be posted before any type is
                // chosen.
                if (this.app_txt_card_type != null && mCartType != null)
                    this.app_txt_card_type.setText(mCartType.getValue());
                break;
            }
            case MSG_UPDATE_SEX: {
                // The payload is the label text itself ("男" or "女"), from doSelectSex or the
                // card-number watcher.
                final String sex = (String) msg.obj;
                if (this.app_txt_sex != null) this.app_txt_sex.setText(sex);
                break;
            }
            case MSG_UPDATE_BIRTH: {
                updateTimeUI();
                break;
            }
        }
    }

    @Override
    public void onPrepareData() {
        // cartTypes starts as an empty list, so the first call always fetches; once options are
        // loaded, later calls do nothing.
        if (cartTypes == null || cartTypes.size() < 1) {
            sendMessage(SHOW_PROGRESS);
            String reqData = "";
            // The request asks for options of sysType certType; if building the JSON fails,
            // reqData stays empty and the request is still sent.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysType", "certType");
                reqData = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestExecutor.doAsync(new HttpRequest2("baseInfo.getOptionsList", "" + reqData) {
                @Override
                protected void onSuccess(Map<?, ?> map) {
                    sendMessage(REMOVE_PROGRESS);
                    String data = (String) map.get("data");
                    if (!StringUtils.isNull(data)) {
                        // Replaces the whole option list with the parsed "data" payload.
                        cartTypes = (ArrayList<KeyValueModel>) JsonUtils.bindDataList(data, KeyValueModel.class);
                        // In add mode with no choice yet, the first option becomes the default; in
                        // edit mode the type built in init is kept.
                        if (mPeopleModel == null) {
                            if (cartTypes != null && cartTypes.size() > 0) {
                                if (mCartType == null)
                                    mCartType = cartTypes.get(0);
                            }
                        }
                        // Posted even when the parsed list is empty, so the label reflects
                        // whatever mCartType now holds.
                        sendMessage(MSG_UPDATE_CART_TYPE);
                    } else {
                        // A success response without "data" is handled like a network error.
                        sendMessage(NETWORK_ERROR);
                    }
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    sendMessage(REMOVE_PROGRESS);
                    // The server's "msg" text is preferred; a null map or empty message falls back
                    // to a generic failure toast.
                    if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                        String _msg = (String) map.get("msg");
                        toast.showToast(EditReceiversActivity.this, "" + _msg);
                    } else {
                        toast.showToast(EditReceiversActivity.this, "请求失败");
                    }
                    sendMessage(NETWORK_ERROR);
                }
            });
        }
    }


    private DatePickerDialog mDatePickerDialog;
    /**
     * Static, so one Calendar instance is shared by every instance of this activity and used as
     * scratch space by several methods.
     */
    private static final Calendar mCalendar = Calendar.getInstance();

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Today is read into the shared calendar first so the chosen date can be compared field by
        // field.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // 生日须早于今天
        int currentYear = mCalendar.get(Calendar.YEAR);
        int currentMonth = mCalendar.get(Calendar.MONTH);
        int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        // Accepts only dates strictly before today: picking today's date fails because currentDay
        // > dayOfMonth is false for equal days.
        if (currentYear > year || (currentYear == year && currentMonth > month)
                || (currentYear == year && currentMonth == month && currentDay > dayOfMonth)) {
            // set(year, month, day) changes only the date fields, so the stored millis keep the
            // current time of day.
            mCalendar.set(year, month, dayOfMonth);
            this.time = mCalendar.getTimeInMillis();

            updateTimeUI();
        } else {
            toast.showToast(this, "请选择正确的生日");
        }
    }

    private void updateTimeUI() {
        // Nothing is written when the label is missing or not visible; time still holds the new
        // value.
        if (this.app_txt_birth != null && this.app_txt_birth.getVisibility() == View.VISIBLE) {
            String text = DateFormatUtils.getDateStr(this.time, "yyyy-MM-dd");
            this.app_txt_birth.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Only submit, certificate type and sex are dispatched here; the birth row has its own
        // listener set in init.
        switch (v.getId()) {
            case R.id.app_btn_submit: {
                doSubmit();
                break;
            }
            case R.id.app_plate_card_type: {
                popSelectedType();
                break;
            }
            case R.id.app_plate_sex: {
                popSelectedSex();
                break;
            }
        }
    }

    /**
     * Starts empty with capacity 1 and is filled by onPrepareData; both pickers refuse to open
     * while it is empty.
     */
    ArrayList<KeyValueModel> cartTypes = new ArrayList<>(1);
    /**
     * Selected certificate type; its key is sent on submit and its value is shown in the type
     * label.
     */
    KeyValueModel mCartType;

    private void popSelectedType() {
        if (cartTypes == null || cartTypes.size() < 1) {
            toast.showToast(this, "数据异常");
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View contentView = View.inflate(this, R.layout.app_pop_people_layout, null);
        this.dialog = new Dialog(this, R.style.app_style_dialog_normal);
        this.dialog.setContentView(contentView);
        this.dialog.show();
        // The sheet is anchored to the bottom at full width and half of TicketApplication.screenH
        // in height, so long option lists fit.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = TicketApplication.screenH / 2;
        dialog.getWindow().setAttributes(attributes);
        this.dialog.setCanceledOnTouchOutside(true);

        ImageView app_img_pop_title = contentView.findViewById(R.id.app_img_pop_title);
        TextView app_txt_pop_title = contentView.findViewById(R.id.app_txt_pop_title);
        app_img_pop_title.setVisibility(View.GONE);
        app_txt_pop_title.setText("请选择证件类型");
        LinearLayout app_plate_pop = contentView.findViewById(R.id.app_plate_pop);
        TextView app_txt_pop_submit = contentView.findViewById(R.id.app_txt_pop_submit);
        app_txt_pop_submit.setVisibility(View.GONE);
        // The inflated plate is cleared before rows are added, so only the rows built below
        // appear.
        app_plate_pop.removeAllViews();
        int size = cartTypes.size();
        for (int i = 0; i < size; i++) {
            KeyValueModel cartModel = cartTypes.get(i);
            View view = mLayoutInflater.inflate(R.layout.app_popup_item, null, false);
            TextView app_txt_pop1 = view.findViewById(R.id.app_txt_pop1);
            app_txt_pop1.setText(cartModel.getValue());
            CheckBox app_check_pop = view.findViewById(R.id.app_check_pop);
            app_check_pop.setVisibility(View.GONE);
            // Each row carries its own KeyValueModel as its tag, so the shared click listener
            // knows which option was tapped.
            view.setTag(cartModel);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyValueModel cartModel = (KeyValueModel) v.getTag();
                    doSelectType(cartModel);
                    dialog.dismiss();
                }
            });
            app_plate_pop.addView(view);
        }
    }

    void doSelectType(KeyValueModel cartModel) {
        // A null choice is ignored, so mCartType and the label stay as they were.
        if (cartModel == null) return;
        mCartType = cartModel;
        sendMessage(MSG_UPDATE_CART_TYPE);
    }

    /**
     * 弹出性别选项
     */
    private void popSelectedSex() {
        // Also requires loaded certificate types, so the sex popup cannot open until onPrepareData
        // has filled cartTypes.
        if (cartTypes == null || cartTypes.size() < 1) {
            toast.showToast(this, "数据异常");
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View contentView = View.inflate(this, R.layout.app_pop_people_layout, null);
        this.dialog = new Dialog(this, R.style.app_style_dialog_normal);
        this.dialog.setContentView(contentView);
        this.dialog.show();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only two rows are shown, so the height wraps its content instead of taking half the
        // screen.
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        this.dialog.setCanceledOnTouchOutside(true);

        ImageView app_img_pop_title = contentView.findViewById(R.id.app_img_pop_title);
        TextView app_txt_pop_title = contentView.findViewById(R.id.app_txt_pop_title);
        app_img_pop_title.setVisibility(View.GONE);
        app_txt_pop_title.setText("请选择性别");
        LinearLayout app_plate_pop = contentView.findViewById(R.id.app_plate_pop);
        TextView app_txt_pop_submit = contentView.findViewById(R.id.app_txt_pop_submit);
        app_txt_pop_submit.setVisibility(View.GONE);
        app_plate_pop.removeAllViews();
        // Row 0 is tagged "男" and row 1 "女"; the tag is posted as the new label text, matching the
        // strings doSubmit maps to codes.
        for (int i = 0; i < 2; i++) {
            View view = mLayoutInflater.inflate(R.layout.app_popup_item, null, false);
            CheckBox app_check_pop = view.findViewById(R.id.app_check_pop);
            app_check_pop.setVisibility(View.GONE);
            if (i == 0) {
                TextView app_txt_pop1 = view.findViewById(R.id.app_txt_pop1);
                app_txt_pop1.setText("男性");
                view.setTag("男");
            } else {
                TextView app_txt_pop1 = view.findViewById(R.id.app_txt_pop1);
                app_txt_pop1.setText("女性");
                view.setTag("女");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sex = (String) v.getTag();
                    doSelectSex(sex);
                    dialog.dismiss();
                }
            });
            app_plate_pop.addView(view);
        }
    }

    void doSelectSex(String sex) {
        // A null value is dropped so the sex label never gets cleared by a tap.
        if (sex == null) return;
        sendMessage(MSG_UPDATE_SEX, sex);
    }

    void doSubmit() {
        // Checks run in form order, and the first empty field stops submission with its own toast.
        String name = this.app_edit_name.getText().toString().trim();
        if (StringUtils.isNull(name)) {
            toast.showToast(this, "请输入真实姓名");
            return;
        }
        String cardTypeName = this.app_txt_card_type.getText().toString().trim();
        // Both the label and mCartType must be set, since the request sends mCartType's key, not
        // the label text.
        if (StringUtils.isNull(cardTypeName) || mCartType == null) {
            toast.showToast(this, "请输入证件类型");
            return;
        }
        String card_type = mCartType.getKey();

        String cardNo = this.app_edit_card_no.getText().toString().trim();
        if (StringUtils.isNull(cardNo)) {
            toast.showToast(this, "请输入证件号");
            return;
        }
        String sexText = this.app_txt_sex.getText().toString().trim();
        if (StringUtils.isNull(sexText)) {
            toast.showToast(this, "请输入性别");
            return;
        }
        // Any label other than "男" is sent as "2", mirroring how init turns gender "2" into "女".
        String sex = "2";
        if ("男".equals(sexText)) sex = "1";

        String birthday = this.app_txt_birth.getText().toString().trim();
        if (StringUtils.isNull(birthday)) {
            toast.showToast(this, "请输入出生日期");
            return;
        }
        // Add mode and edit mode call different actions with the same field set.
        String action = "memberPassenger.addMemberPassenger";
        if (mPeopleModel != null) {
            action = "memberPassenger.modifyMemberPassenger";
        }
        sendMessage(SHOW_PROGRESS);
        String reqData = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Only edit mode sends memberId and memberPassengerId so the server can locate the
            // record being changed.
            if (mPeopleModel != null) {
                jsonObject.put("memberId", "" + mPeopleModel.getMemberId());
                jsonObject.put("memberPassengerId", "" + mPeopleModel.getId());
            }
            // districtId is a fixed literal sent with every add or modify request.
            jsonObject.put("districtId", "100101101");
            jsonObject.put("passengerName", "" + name);
            jsonObject.put("passengerCertType", "" + card_type);
            jsonObject.put("passengerCertNo", "" + cardNo);
            jsonObject.put("passengerDateOfBirth", "" + birthday);
            jsonObject.put("passengerSex", "" + sex);
            reqData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        doAsync(new HttpRequest2(action, "" + reqData) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                toast.showToast(EditReceiversActivity.this, "操作成功");
                EditReceiversActivity.this.finish();
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String _msg = (String) map.get("msg");
                    toast.showToast(EditReceiversActivity.this, "" + _msg);
                } else {
                    toast.showToast(EditReceiversActivity.this, "请求失败");
                }
            }
        });
    }
}
