/*
 * Runs the sign-in screen as one activity that swaps between five panels: password login, a
 * two-step phone registration, password reset, and a bind form. The bind form is used after a
 * WeChat or Alipay sign-in finds no linked member. setUI hides every panel, shows one, records it
 * in currentTag and calls resetUI, which re-reads all view fields from that panel and wires
 * listeners, so fields belonging to hidden panels are null. Each do* method checks input, builds a
 * JSON body and sends it through RequestExecutor, and its callbacks drive later panel changes by
 * posting message codes handled in onHandleMessage. A token from a successful login is kept in
 * Config.token and, once any phone binding is done, saved and returned with RESULT_OK.
 */
package com.sh.masterstation.ticket.activity.single;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.alipay.AuthResult;
import com.sh.masterstation.ticket.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 登录 ，注册
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity ";

    /**
     * Message codes handled in onHandleMessage; network callbacks, the Alipay worker thread and
     * the WeChat receiver post them to drive panel changes and view updates.
     */
    private final int MESSAGE_LOGIN_SUCCESS = 1000;
    /**
     * One countdown tick; it reschedules itself each second while getCodeTime stays above zero.
     */
    public static final int MESSAGE_UPDATE_GETCODE = 1003;
    final int MSG_GO_REGISTER = 1004;
    final int MSG_SHOW_IMG_CODE = 1005;

    final int MSG_START_THIRD_LOGIN = 1006;
    final int MSG_THRID_LOGIN_S = 1007;
    final int MSG_GO_THRID_LOGIN = 1008;
    final int MSG_UPDATA_THRID_LOGIN_UI = 1009;
    final int MSG_GO_BACK = 1010;


    /**
     * Panel identifiers compared with equals in setUI and doBack; currentTag holds the one last
     * shown.
     */
    private final String TAG_LOGIN = "TAG_LOGIN";
    private final String TAG_REGISTER = "TAG_REGISTER";
    private final String TAG_REGISTER_FRIST = "TAG_REGISTER_FRIST";
    private final String TAG_RESET_PASSWORD = "TAG_RESET_PASSWORD";
    final String TAG_LOGIN_THRID = "TAG_LOGIN_THRID";

    /**
     * Mode of the bind panel: new means register a phone number with an SMS code, old means sign
     * in with an existing account. updataThridLoginUI styles the toggle from it and doThridLogin
     * sends it as Y or N.
     */
    final String LOGIN_THRID_TYPE_NEW = "new";
    final String LOGIN_THRID_TYPE_OLD = "old";

    String loginThridType = LOGIN_THRID_TYPE_NEW;


    private String currentTag = TAG_LOGIN;

    /**
     * Each view field below is reassigned by resetUI from the panel being shown, so it is null
     * whenever its view lives in another panel; the many null checks in this class rely on that.
     */
    private LinearLayout loginPanel, registerPanel, repasswordPanel, app_register_frist_panel,app_thrid_login_panel;
    private EditText app_edit_login_user_name, app_edit_login_pw;
    private ImageView app_img_showpw;
    private Button app_btn_login, app_btn_register_frist, app_btn_register_next;
    TextView app_txt_login_lost_pw;

    TextView app_agreement_bottom_txt;
    //注册
    private EditText app_edit_register_phone, app_edit_register_displayName, app_edit_register_pw, app_edit_register_code,app_edit_register_img_code;
    private ImageView app_img_register_img_code;

    private LinearLayout app_plate_register_img_code;
    FrameLayout app_diver_register_img_code;

    private Button app_btn_register_get_code, app_btn_register;
    //重置密码
    private EditText app_edit_reset_phone, app_edit_reset_pw, app_edit_reset_code,app_edit_reset_img_code;
    private Button app_btn_reset_get_code, app_btn_reset_login;
    ImageView app_img_reset_img_code,app_img_login_wx,app_img_login_ali;


    //第三方登陆
    TextView app_txt_tlogin_type_new,app_txt_tlogin_type_old;
    EditText app_edit_tlogin_user_name,app_edit_tlogin_pw,app_edit_tlogin_img_code,app_edit_tlogin_code;
    ImageView app_img_tlogin_img_code;
    Button app_btn_tlogin_get_code,app_btn_tlogin;

    TextView app_txt_tlogin_lost_pw;

    FrameLayout app_plate_tlogin_code_diver;
    LinearLayout app_plate_tlogin_img_code;
    LinearLayout app_plate_tlogin_code;

    TextView app_txt_title,app_txt_title_tip;

    private EditText app_edit_register_frist_phone;//注册第一步电话号码

    /**
     * Shared by the reset, register and bind get-code buttons. doSendSMS sets it to CODE_TIME_MAX,
     * each tick subtracts one, and any value above zero blocks another SMS request from all three
     * forms.
     */
    private final int CODE_TIME_MAX = 60;
    private int getCodeTime = 0;

    /**
     * Number accepted by the first registration step; resetUI copies it into the register form and
     * fetches a captcha for it.
     */
    String phoneNum = "";
    boolean needImgCode = true;//是否需要 获取图片验证码


    /**
     * Last captcha picture decoded by doGetImgCode. MSG_SHOW_IMG_CODE copies it into whichever
     * captcha views the current panel has, and a null value blanks the bind panel's image.
     */
    Bitmap imgCode = null;

    IWXAPI wxapi = null;

    /**
     * Code from WeChat or Alipay authorization, stored by MSG_THRID_LOGIN_S and sent by
     * doCheckThridLogin.
     */
    String authCode = "";

    /**
     * Chooses where doBack goes from the reset panel: true when reset was opened from the bind
     * panel's lost-password link, false when it was opened from the login panel.
     */
    boolean lostPwNeedBack = false;

    /** The watchers resetUI adds, kept so a later visit to the panel replaces them. */
    TextWatcher resetPhoneWatcher, tloginNameWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // The API is created without an app id; the id arrives later from the server and is
        // registered in MSG_START_THIRD_LOGIN just before the request is sent.
        wxapi = WXAPIFactory.createWXAPI(this, null);

        // Registration is wrapped so a failure here still leaves the rest of the screen usable;
        // onDestroy guards the matching unregister.
        try {
            wxLoginReceiver = new WXLoginReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.sh.masterstation.ticket.login.wx.reslut");
            // From API 33 the platform takes an export flag, and RECEIVER_NOT_EXPORTED limits the
            // receiver to broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(wxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(wxLoginReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wxLoginReceiver != null) {
            try {
                // unregisterReceiver throws if the receiver was never registered, as happens when
                // registration failed in onCreate, so the call is guarded.
                unregisterReceiver(wxLoginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_LOGIN_SUCCESS: {
                //更新 token
                SharedUtil.setSharedPreferences(TicketApplication.getInstance(), "SHARE_TOKEN", Config.token);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
            case MESSAGE_UPDATE_GETCODE: {
                // Example: doSendSMS sets 60 and posts this tick at once, so the buttons read 59
                // immediately, 58 a second later, and so on down to 1. The tick after that reaches
                // 0, and the else branch makes the buttons clickable with their label restored. A
                // failed send sets the counter to 1, so the next tick ends the countdown.
                getCodeTime--;
                if (getCodeTime > 0) {
                    if (app_btn_reset_get_code != null) {
                        app_btn_reset_get_code.setClickable(false);
                        app_btn_reset_get_code.setText(" " + getCodeTime + " ");
                    }
                    if (app_btn_register_get_code != null) {
                        app_btn_register_get_code.setClickable(false);
                        app_btn_register_get_code.setText(" " + getCodeTime + " ");
                    }


                    if (app_btn_tlogin_get_code != null) {
                        app_btn_tlogin_get_code.setClickable(false);
                        app_btn_tlogin_get_code.setText(" " + getCodeTime + " ");
                    }


                    // Delayed by one second so the label counts real seconds; the chain stops by
                    // itself once the count reaches zero.
                    sendMessageDelayed(MESSAGE_UPDATE_GETCODE, 1000);
                } else {
                    getCodeTime = 0;
                    if (app_btn_reset_get_code != null) {
                        app_btn_reset_get_code.setClickable(true);
                        app_btn_reset_get_code.setText("获取验证码");
                    }
                    if (app_btn_register_get_code != null) {
                        app_btn_register_get_code.setClickable(true);
                        app_btn_register_get_code.setText("获取验证码");
                    }

                    if (app_btn_tlogin_get_code != null) {
                        app_btn_tlogin_get_code.setClickable(true);
                        app_btn_tlogin_get_code.setText("获取验证码");
                    }
                }
            }
            break;
            case MSG_GO_REGISTER: {
                setUI(TAG_REGISTER, true);
            }
            break;
            case MSG_SHOW_IMG_CODE: {
                // Views of panels that are not shown are null and are skipped. Only the bind
                // panel's image is cleared when imgCode is null; the other two keep their last
                // picture.
                if (app_img_register_img_code != null && imgCode != null) {
                    app_img_register_img_code.setImageBitmap(imgCode);
                }
                if (app_img_reset_img_code != null && imgCode != null) {
                    app_img_reset_img_code.setImageBitmap(imgCode);
                }
                if (app_img_tlogin_img_code != null && imgCode != null) {
                    app_img_tlogin_img_code.setImageBitmap(imgCode);
                } else if (app_img_tlogin_img_code != null) {
                    app_img_tlogin_img_code.setImageBitmap(null);
                }
            }
            break;
            case MSG_START_THIRD_LOGIN: {

                // msg.obj is the returnStr string that doPreLogin posts. For WeChat it is JSON
                // holding appid, scope and state; for Alipay the whole string is passed on as the
                // auth info.
                String data = (String) msg.obj;
                if ("weixin".equals(loginType)) {
                    String appid = JsonUtils.getValue(data, "appid");
                    String scope = JsonUtils.getValue(data, "scope");
                    String state = JsonUtils.getValue(data, "state");
                    final SendAuth.Req req = new SendAuth.Req();
                    req.openId = appid;
                    req.scope = scope;
                    req.state = state;
                    // The server's appid is stored in the static WXEntryActivity.APP_ID and
                    // registered before sendReq, since the API was created without one. The
                    // resulting code comes back through WXLoginReceiver.
                    WXEntryActivity.APP_ID = appid;
                    wxapi.registerApp(appid);
                    wxapi.sendReq(req);
                } else if ("alipay".equals(loginType)) {
                    doAliLogin(data);
                }

            }
            break;
            case MSG_THRID_LOGIN_S: {
                // Both providers end here: WXLoginReceiver and doAliLogin post their authorization
                // code with this message, which keeps it in authCode and asks the server for a
                // login.
                authCode = (String) msg.obj;
                doCheckThridLogin();
            }
            break;
            case MSG_GO_THRID_LOGIN: {
                setUI(TAG_LOGIN_THRID, true);
            }
            break;
            case MSG_UPDATA_THRID_LOGIN_UI: {
                updataThridLoginUI();
            }
            break;

            case MSG_GO_BACK: {
                // Posted by the back arrow and after a successful password reset, so both follow
                // the same route as the hardware back key.
                doBack();
            }

        }
    }

    @Override
    protected void init() {
        super.init();
        loginPanel = (LinearLayout) findViewById(R.id.app_login_panel);
        registerPanel = (LinearLayout) findViewById(R.id.app_register_panel);
        repasswordPanel = (LinearLayout) findViewById(R.id.app_repassword_panel);
        app_register_frist_panel = (LinearLayout) findViewById(R.id.app_register_frist_panel);
        app_thrid_login_panel = (LinearLayout) findViewById(R.id.app_thrid_login_panel);
        // The back arrow posts MSG_GO_BACK instead of finishing, so it steps back through the
        // panels like the back key does.
        ImageView app_img_back = (ImageView) findViewById(R.id.app_img_back);
        if (app_img_back != null) {
            app_img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage(MSG_GO_BACK);
                }
            });
        }
        app_txt_title = (TextView)findViewById(R.id.app_txt_title);
        app_txt_title_tip = (TextView)findViewById(R.id.app_txt_title_tip);

        // The screen always opens on the password login panel.
        setUI(TAG_LOGIN, true);
    }

    /**
     * Hides all five panels before showing the one matching tag, so at most one is visible. An
     * unknown tag leaves them all hidden yet still becomes currentTag, which doBack then handles
     * by finishing.
     */
    public void setUI(String tag, boolean mustUpdate) {
        loginPanel.setVisibility(View.GONE);
        registerPanel.setVisibility(View.GONE);
        repasswordPanel.setVisibility(View.GONE);
        app_register_frist_panel.setVisibility(View.GONE);
        app_thrid_login_panel.setVisibility(View.GONE);
        if (TAG_LOGIN.equals(tag)) {
            app_txt_title.setText(R.string.app_login);
            app_txt_title_tip.setText("");
            loginPanel.setVisibility(View.VISIBLE);
            resetUI(loginPanel);
        } else if (TAG_REGISTER.equals(tag)) {
            app_txt_title.setText(R.string.app_register);
            app_txt_title_tip.setText("");
            registerPanel.setVisibility(View.VISIBLE);
            resetUI(registerPanel);
        } else if (TAG_RESET_PASSWORD.equals(tag)) {
            app_txt_title.setText(R.string.app_lost_pw);
            app_txt_title_tip.setText("");
            repasswordPanel.setVisibility(View.VISIBLE);
            resetUI(repasswordPanel);
        } else if (TAG_REGISTER_FRIST.equals(tag)) {
            app_txt_title.setText(R.string.app_register);
            app_txt_title_tip.setText("");
            app_register_frist_panel.setVisibility(View.VISIBLE);
            resetUI(app_register_frist_panel);
        } else if(TAG_LOGIN_THRID.equals(tag)){
            app_txt_title.setText(R.string.app_login_thrid);
            app_thrid_login_panel.setVisibility(View.VISIBLE);
            resetUI(app_thrid_login_panel);
        }
        currentTag = tag;
    }

    protected void resetUI(View view) {
        // Every known id is looked up inside the given panel only. View.findViewById searches that
        // subtree, so ids from other panels come back null and overwrite whatever the previous
        // panel left in those fields. Listeners are attached only where a view exists, and every
        // visit repeats this wiring.
        app_btn_login = (Button) view.findViewById(R.id.app_btn_login);
        app_btn_register_next = (Button) view.findViewById(R.id.app_btn_register_next);
        app_txt_login_lost_pw = (TextView) view.findViewById(R.id.app_txt_login_lost_pw);
        app_img_showpw = (ImageView) view.findViewById(R.id.app_img_showpw);
        if (app_img_showpw != null) {
            app_img_showpw.setOnClickListener(this);
        }
        if (app_btn_login != null) {
            app_btn_login.setOnClickListener(this);
        }
        if (app_btn_register_next != null) {
            app_btn_register_next.setOnClickListener(this);
        }
        if (app_txt_login_lost_pw != null) {
            app_txt_login_lost_pw.setOnClickListener(this);
        }

        app_edit_login_user_name = (EditText) view.findViewById(R.id.app_edit_login_user_name);
        app_edit_login_pw = (EditText) view.findViewById(R.id.app_edit_login_pw);

        app_img_login_wx = (ImageView) view.findViewById(R.id.app_img_login_wx);
        app_img_login_ali = (ImageView) view.findViewById(R.id.app_img_login_ali);
        if (app_img_login_ali != null) {
            app_img_login_wx.setOnClickListener(this);
            app_img_login_ali.setOnClickListener(this);
        }

        app_edit_register_phone = (EditText) view.findViewById(R.id.app_edit_register_phone);
        app_edit_register_pw = (EditText) view.findViewById(R.id.app_edit_register_pw);
        app_edit_register_code = (EditText) view.findViewById(R.id.app_edit_register_code);
        app_btn_register_get_code = (Button) view.findViewById(R.id.app_btn_register_get_code);
        app_edit_register_displayName = (EditText) view.findViewById(R.id.app_edit_register_displayName);
        app_agreement_bottom_txt = (TextView) view.findViewById(R.id.app_agreement_bottom_txt);
        if (app_agreement_bottom_txt != null) {
            app_agreement_bottom_txt.setText(Html.fromHtml(getString(R.string.app_string_agreemet_register)));
            app_agreement_bottom_txt.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件

            // Html.fromHtml produces URLSpans for the agreement links. Each is swapped for a
            // CustomClickUrlSpan at the same start and end, so a tap opens the in-app web page.
            // clearSpans on the copy drops every span taken from the HTML, so only the rebuilt
            // links keep any styling.
            CharSequence text = app_agreement_bottom_txt.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) app_agreement_bottom_txt.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();//should clear old spans
                for (URLSpan url : urls) {
                    CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(url.getURL(), "示例平台用户隐私政策");
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                app_agreement_bottom_txt.setText(style);
            }
        }

        app_btn_register = (Button) view.findViewById(R.id.app_btn_register);

        app_edit_register_img_code = (EditText) view.findViewById(R.id.app_edit_register_img_code);
        app_img_register_img_code = (ImageView) view.findViewById(R.id.app_img_register_img_code);
        app_plate_register_img_code = (LinearLayout) view.findViewById(R.id.app_plate_register_img_code);
        app_diver_register_img_code = (FrameLayout)view.findViewById(R.id.app_diver_register_img_code);
        // Entering the register panel fetches a captcha for the number checked in step one, and
        // the phone field is filled with that number.
        if (app_plate_register_img_code != null) {
            doGetImgCode(phoneNum);
            app_img_register_img_code.setOnClickListener(this);
        }
        if (app_edit_register_phone != null) {
            app_edit_register_phone.setText(phoneNum);
        }
        if (app_btn_register != null) {
            app_btn_register.setOnClickListener(this);
        }
        if (app_btn_register_get_code != null) {
            app_btn_register_get_code.setOnClickListener(this);
        }


        app_edit_reset_phone = (EditText) view.findViewById(R.id.app_edit_reset_phone);
        app_edit_reset_pw = (EditText) view.findViewById(R.id.app_edit_reset_pw);

        app_edit_reset_img_code = (EditText) view.findViewById(R.id.app_edit_reset_img_code);
        app_img_reset_img_code = (ImageView) view.findViewById(R.id.app_img_reset_img_code);

        app_edit_reset_code = (EditText) view.findViewById(R.id.app_edit_reset_code);
        app_btn_reset_get_code = (Button) view.findViewById(R.id.app_btn_reset_get_code);
        app_btn_reset_login = (Button) view.findViewById(R.id.app_btn_reset_login);


        if(app_img_reset_img_code != null){
            app_img_reset_img_code.setOnClickListener(this);
        }
        if(app_btn_reset_get_code != null){
            app_btn_reset_get_code.setOnClickListener(this);
        }
        if(app_btn_reset_login != null){
            app_btn_reset_login.setOnClickListener(this);
        }
        app_edit_register_frist_phone = (EditText) view.findViewById(R.id.app_edit_register_frist_phone);
        app_btn_register_frist = (Button) view.findViewById(R.id.app_btn_register_frist);
        if (app_btn_register_frist != null) {
            app_btn_register_frist.setOnClickListener(this);
        }

        // Whenever an edit leaves the reset phone field at exactly 11 characters, a captcha is
        // fetched for that number, so each change that keeps the length at 11 fetches again.
        if(app_edit_reset_phone != null){
            app_edit_reset_phone.removeTextChangedListener(resetPhoneWatcher);
            app_edit_reset_phone.addTextChangedListener(resetPhoneWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(app_edit_reset_phone != null){
                        String account = app_edit_reset_phone.getText().toString();
                        if(account != null &&  account.length() == 11){
                            doGetImgCode(account);
                        }
                    }
                }
            });
        }

        app_txt_tlogin_type_new = (TextView)view.findViewById(R.id.app_txt_tlogin_type_new);
        app_txt_tlogin_type_old = (TextView)view.findViewById(R.id.app_txt_tlogin_type_old);
        app_edit_tlogin_user_name = (EditText)view.findViewById(R.id.app_edit_tlogin_user_name);
        app_edit_tlogin_pw = (EditText)view.findViewById(R.id.app_edit_tlogin_pw);
        app_plate_tlogin_img_code = (LinearLayout)view.findViewById(R.id.app_plate_tlogin_img_code);
        app_edit_tlogin_img_code = (EditText)view.findViewById(R.id.app_edit_tlogin_img_code);
        app_img_tlogin_img_code = (ImageView)view.findViewById(R.id.app_img_tlogin_img_code);
        app_plate_tlogin_code = (LinearLayout)view.findViewById(R.id.app_plate_tlogin_code);
        app_plate_tlogin_code_diver = (FrameLayout)view.findViewById(R.id.app_plate_tlogin_code_diver);

        app_edit_tlogin_code = (EditText)view.findViewById(R.id.app_edit_tlogin_code);
        app_btn_tlogin_get_code = (Button)view.findViewById(R.id.app_btn_tlogin_get_code);

        app_btn_tlogin = (Button)view.findViewById(R.id.app_btn_tlogin);
        app_txt_tlogin_lost_pw = (TextView)view.findViewById(R.id.app_txt_tlogin_lost_pw);


        // The bind panel is recognised by its mode toggle, and once it is found its other views
        // are assumed present. Each visit empties the four inputs and drops the shared captcha
        // picture, so nothing from an earlier bind attempt carries over.
        if(app_txt_tlogin_type_new != null){
            app_edit_tlogin_user_name.setText("");
            app_edit_tlogin_pw.setText("");
            app_edit_tlogin_img_code.setText("");
            app_edit_tlogin_code.setText("");

            imgCode = null;
            app_img_tlogin_img_code.setImageBitmap(null);

            app_txt_tlogin_type_new.setOnClickListener(this);
            app_txt_tlogin_type_old.setOnClickListener(this);
            app_img_tlogin_img_code.setOnClickListener(this);
            app_btn_tlogin_get_code.setOnClickListener(this);
            app_btn_tlogin.setOnClickListener(this);
            app_txt_tlogin_lost_pw.setOnClickListener(this);

            app_edit_tlogin_user_name.removeTextChangedListener(tloginNameWatcher);
            // A name that is a valid 11-digit mobile number triggers doCheckIsExist, which
            // switches the form between new and old mode and fetches a captcha.
            app_edit_tlogin_user_name.addTextChangedListener(tloginNameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(app_edit_tlogin_user_name != null){
                        String account = app_edit_tlogin_user_name.getText().toString();
                        if(account != null && checkLoginNameIsPhone(account) && account.length() == 11){
                            doCheckIsExist(account);
                        }
                    }
                }
            });

            // Focusing the captcha input fetches a captcha only when none is loaded. This happens,
            // for example, after an e-mail name was typed and no existence check ran.
            app_edit_tlogin_img_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b && imgCode == null ){
                        doGetTImgCode();
                    }
                }
            });

            // Applies the current mode's colours, visibility, button text and hint right after the
            // views are found.
            updataThridLoginUI();
        }



    }


    @Override
    public void onClick(View view) {
        // Every click is dispatched by view id. Only resetUI sets these listeners, so only views
        // of the shown panel reach this method.
        int id = view.getId();
        // Each password field present in the shown panel flips between hidden and plain text on
        // its own. Any field whose method is not HideReturnsTransformationMethod, such as a
        // default password input, is shown plain on the first tap.
        if (id == R.id.app_img_showpw) {
            if (app_edit_login_pw != null) {
                if (app_edit_login_pw.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    app_edit_login_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    app_edit_login_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
            if (app_edit_register_pw != null) {
                if (app_edit_register_pw.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    app_edit_register_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    app_edit_register_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
            if (app_edit_tlogin_pw != null) {
                if (app_edit_tlogin_pw.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    app_edit_tlogin_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    app_edit_tlogin_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
            if (app_edit_reset_pw != null) {
                if (app_edit_reset_pw.getTransformationMethod() instanceof HideReturnsTransformationMethod) {
                    app_edit_reset_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    app_edit_reset_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        } else if (id == R.id.app_btn_reset_get_code) {
            // A countdown started from any of the three forms blocks a new SMS request here.
            if (getCodeTime > 0) {
                toast.showToast(this, "请不要频繁请求");
                return;
            }
            doSendSMS(app_edit_reset_phone.getText().toString().trim(), app_edit_reset_img_code.getText().toString().trim(),true);

        } else if (id == R.id.app_btn_register_get_code) {
            if (getCodeTime > 0) {
                toast.showToast(this, "请不要频繁请求");
                return;
            }
            doSendSMS(app_edit_register_phone.getText().toString().trim(), app_edit_register_img_code.getText().toString().trim(),true);
        } else if (id == R.id.app_btn_tlogin_get_code) {
            if (getCodeTime > 0) {
                toast.showToast(this, "请不要频繁请求");
                return;
            }
            String name = app_edit_tlogin_user_name.getText().toString().trim();
            String code = app_edit_tlogin_img_code.getText().toString().trim();
            needImgCode = true;
            doSendSMS(name, code,true);
        } else if (id == R.id.app_btn_reset_login) {
            doReset();
        } else if (id == R.id.app_btn_register) {
            doRegister();
        } else if (id == R.id.app_btn_login) {
            doLogin();
        } else if (id == R.id.app_btn_register_next) {
            setUI(TAG_REGISTER_FRIST, true);
        } else if (id == R.id.app_txt_login_lost_pw) {
            // Opened from the login panel, so doBack from the reset form returns to login.
            lostPwNeedBack = false;
            setUI(TAG_RESET_PASSWORD, true);
        } else if (id == R.id.app_btn_register_frist) {
            doCheckRegisterPhone(app_edit_register_frist_phone.getText().toString().trim());
        } else if (id == R.id.app_img_register_img_code) {
            doGetImgCode(phoneNum);
        } else if (id == R.id.app_img_reset_img_code) {
            // trim never returns null, so only the length test matters here: a 10- or 12-character
            // entry is refused before any request is sent.
            String account = app_edit_reset_phone.getText().toString().trim();
            if(account == null || account.length() != 11 ){
                toast.showToast(this,"请输入11位手机号");
                return;
            }

            doGetImgCode(account);
        } else if(id == R.id.app_img_tlogin_img_code){
            doGetTImgCode();
        } else if (id == R.id.app_img_login_wx) {
            loginType = "weixin";
            doPreLogin();
        } else if (id == R.id.app_img_login_ali) {
            loginType = "alipay";
            doPreLogin();
        }else if(id == R.id.app_txt_tlogin_type_new){
            loginThridType = LOGIN_THRID_TYPE_NEW;
            updataThridLoginUI();
        }else if(id == R.id.app_txt_tlogin_type_old){
            loginThridType = LOGIN_THRID_TYPE_OLD;
            updataThridLoginUI();
        }else if(id == R.id.app_btn_tlogin){
            doThridLogin();
        }else if(id == R.id.app_txt_tlogin_lost_pw){
            // Opened from the bind panel, so doBack from the reset form returns there instead of
            // to login.
            lostPwNeedBack = true;
            setUI(TAG_RESET_PASSWORD, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed to doBack, so it walks back through the panels and
        // only closes the screen from the login panel.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 返回键
                doBack();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Maps each panel to its parent: register goes to step one, step one to login, reset to the
     * bind panel or login per lostPwNeedBack, and the bind panel to login. From login the activity
     * finishes with no result set here.
     */
    public void doBack() {
        if (TAG_REGISTER.equals(currentTag)) {
            setUI(TAG_REGISTER_FRIST, true);
        } else if (TAG_REGISTER_FRIST.equals(currentTag)) {
            setUI(TAG_LOGIN, true);
        } else if (TAG_RESET_PASSWORD.equals(currentTag)) {
            if(lostPwNeedBack){
                setUI(TAG_LOGIN_THRID, true);
            }else {
                setUI(TAG_LOGIN, true);
            }
        } else if(TAG_LOGIN_THRID.equals(currentTag)){
            setUI(TAG_LOGIN, true);
        } else {
            finish();
        }
    }

    /**
     * 发送验证码
     */
    void doSendSMS(String account, String code,boolean needImgCode) {
        // Only an empty account is refused here; its length is not checked. The needImgCode
        // parameter shadows the field of the same name, and every caller passes true, so an empty
        // captcha text always stops the request.
        if (StringUtils.isNull(account)) {
            toast.showToast(this, "请输入11位正确的手机号码");
            return;
        }
        if(needImgCode){
            if (StringUtils.isNull(code)) {
                toast.showToast(this, "请输入图形验证码");
                return;
            }
        }else {
            code = "";
        }

        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + account);
            infobody.put("captcha", "" + code);
            // The same fixed districtId goes out with every request in this class except the
            // captcha fetch.
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("member.sendPhoneMsg", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                String msg = (String) map.get("msg");
                if (msg == null) {
                    msg = "";
                }
                sendMessage(REMOVE_PROGRESS);
                // The server's message is shown with a fixed suffix about the limit of three codes
                // in 30 days.
                toast.showToast(LoginActivity.this, msg + "，30日内获取验证码3次");
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // Setting 1 lets the countdown tick already scheduled by this method take the
                // count to 0 on its next run and re-enable the get-code buttons.
                getCodeTime = 1;
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "请求失败");
                }
            }
        });

        // The countdown starts as soon as the request is queued, not when it succeeds, so the
        // buttons stay locked for CODE_TIME_MAX seconds unless onFailure shortens it.
        getCodeTime = CODE_TIME_MAX;
        sendMessage(MESSAGE_UPDATE_GETCODE);
    }

/**
 * Provider name set by the icon clicks, either weixin or alipay. It picks the branch in
 * MSG_START_THIRD_LOGIN, is sent as thirdpartyType, and is later sent as providerId.
 */
String loginType = "";
    /**
     * Provider-side user id that comes with an UNLINKED_SOCIAL_USER failure; doThridLogin sends it
     * back when binding.
     */
    String providerUserId = "";
    /**
     * Asks the server for the start parameters of the provider in loginType. The entity.returnStr
     * of the reply is posted as MSG_START_THIRD_LOGIN, and an empty data field ends the flow with
     * nothing more shown.
     */
    void doPreLogin(){
        sendMessage(SHOW_PROGRESS);

        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("thirdpartyType", "" + loginType);
            infobody.put("districtId", "100101101");
            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("getThirdPartyPara", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                if(!StringUtils.isNull(data)){
                    String entity = JsonUtils.getValue(data,"entity");
                    String returnStr = JsonUtils.getValue(entity,"returnStr");
                    sendMessage(MSG_START_THIRD_LOGIN,returnStr);

                }

            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // No countdown tick may be scheduled here, so one is sent: it takes the counter
                // from 1 to 0 and brings the three get-code buttons back.
                getCodeTime = 1;
                sendMessage(MESSAGE_UPDATE_GETCODE);
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "请求失败");
                }
            }
        });

    }

    /**
     * First registration step. phoneNum is cleared first so a refused number never reaches the
     * register form, and exactly 11 characters are required. A successful getIsNonMemberPhone
     * reply stores the number and opens the register panel; a failure keeps the user on step one
     * with the server's message.
     */
    void doCheckRegisterPhone(String phone){
        phoneNum = "";
        if (StringUtils.isNull(phone) || phone.length() != 11) {
            toast.showToast(this, "请输入11位正确的手机号码");
            return;
        }



        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + phone);
            infobody.put("districtId", "100101101");
            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("getIsNonMemberPhone", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                phoneNum = phone;
                sendMessage(MSG_GO_REGISTER);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "请求失败");
                }
            }
        });

    }

    /**
     * Captcha for the bind form. The name must pass checkLoginName, meaning an e-mail or a valid
     * mobile number. Otherwise the toast wording depends on the mode, and imgCode is cleared and
     * MSG_SHOW_IMG_CODE posted, which blanks the bind captcha image so no stale picture sits next
     * to a bad name.
     */
    void doGetTImgCode(){
        if(app_edit_tlogin_user_name != null){
            String loginName = app_edit_tlogin_user_name.getText().toString();
            if(checkLoginName(loginName)){
                doGetImgCode(loginName);
            }else {
                if(LOGIN_THRID_TYPE_NEW.equals(loginThridType)){
                    toast.showToast(this,"请输入11位正确的手机号码");
                }else {
                    toast.showToast(this,"请输入11位正确的手机号码或邮箱");
                }

                imgCode = null;
                sendMessage(MSG_SHOW_IMG_CODE);
            }

        }
    }

    /**
     * Fetches a captcha picture for an account and displays it through MSG_SHOW_IMG_CODE, so the
     * image reaches whichever captcha views the current panel holds.
     */
    void doGetImgCode(String account) {
        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + account);
            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("member.getImageCaptcha", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                if(!StringUtils.isNull(data)){
                    // data is read as a data-URI style string, and everything after the first
                    // comma is the Base64 body. Example: 'data:image/png;base64,QUJD' becomes
                    // 'QUJD'. With no comma, indexOf gives -1 and substring(0) keeps the whole
                    // string. The replace removes the two-character text backslash-n, not real
                    // line breaks.
                    int pos = data.indexOf(",");
                    String imgBase64 = data.substring((pos+1));
                    imgBase64 = imgBase64.replace("\\n","");
                    imgCode = StringUtils.stringtoBitmap(imgBase64);
                }
                // Posted even when data is empty, in which case the views show whatever imgCode
                // held before.
                sendMessage(MSG_SHOW_IMG_CODE);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "请求失败");
                }
            }
        });

    }



    /**
     * Password login: both inputs are trimmed and must be non-empty before anything is sent.
     */
    void doLogin() {
        String account = "";
        String password = "";

        if (app_edit_login_user_name != null) {
            account = app_edit_login_user_name.getText().toString().trim();
        }

        if (app_edit_login_pw != null) {
            password = app_edit_login_pw.getText().toString().trim();
        }

        if (StringUtils.isNull(account)) {
            toast.showToast(this, "请输入用户名");
            return;
        }
        if (StringUtils.isNull(password)) {
            toast.showToast(this, "请输入密码");
            return;
        }

        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("loginName", "" + account);
            infobody.put("password", "" + password);
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("loginMember", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                // The reply is read as data.entity.token. The token is stored in Config.token
                // before the phone check, so onActivityResult can clear it if binding the phone
                // fails.
                if (!StringUtils.isNull(data)) {
                    String entity = JsonUtils.getValue(data, "entity");
                    String token = JsonUtils.getValue(entity, "token");
                    String isPhoneVerified = JsonUtils.getValue(entity, "isPhoneVerified");
                    if (!StringUtils.isNull(token)) {
                        Config.token = token;
                        //跳转 绑定手机
                        if("N".equals(isPhoneVerified)){
                            String phoneUrl = Config.DOMAIN + "/check-phone";
                            WebActivity.openWeb(LoginActivity.this, phoneUrl, "绑定手机", FLAG_BIND_PHONE);
                        }else {
                            sendMessage(MESSAGE_LOGIN_SUCCESS);
                        }
                    } else {
                        toast.showToast(LoginActivity.this, "登录失败");
                    }
                }

            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "登录失败");
                }
            }
        });
    }

    /**
     * Checks phone, password and SMS code in that order. Going by its prompt, the phone field may
     * also hold an e-mail address, and it is sent as phoneNumber either way.
     */
    void doReset() {
        String phone = app_edit_reset_phone.getText().toString().trim();
        String password = app_edit_reset_pw.getText().toString().trim();
        String verify_code = app_edit_reset_code.getText().toString().trim();

        if (StringUtils.isNull(phone)) {
            toast.showToast(this, "请输入手机号码或邮件地址");
            return;
        }

        if (StringUtils.isNull(password)) {
            toast.showToast(this, "请输入密码");
            return;
        }



        if (StringUtils.isNull(verify_code)) {
            toast.showToast(this, "验证码");
            return;
        }

        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + phone);
            infobody.put("password", "" + password);
            infobody.put("smsCaptcha", "" + verify_code);
            infobody.put("districtId", "100101101");


            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("member.updateForgotPwd", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                toast.showToast(LoginActivity.this, "设置密码成功");
                // Goes back to login or to the bind panel, whichever lostPwNeedBack selects.
                sendMessage(MSG_GO_BACK);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "设置密码失败");
                }
            }
        });
    }

    /**
     * Checks phone, password, display name and SMS code in that order and stops at the first empty
     * one. A returned token completes login at once; this reply never leads to the bind-phone
     * page.
     */
    void doRegister() {
        String phone = app_edit_register_phone.getText().toString().trim();
        String verify_code = app_edit_register_code.getText().toString().trim();
        String userName = app_edit_register_displayName.getText().toString().trim();
        String password = app_edit_register_pw.getText().toString().trim();

        if (StringUtils.isNull(phone)) {
            toast.showToast(this, R.string.app_hint_phone);
            return;
        }
        if (StringUtils.isNull(password)) {
            toast.showToast(this, "请输入密码");
            return;
        }
        if (StringUtils.isNull(userName)) {
            toast.showToast(this, R.string.app_hint_register_displayName);
            return;
        }
        if (StringUtils.isNull(verify_code)) {
            toast.showToast(this, "请输入验证码");
            return;
        }

        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + phone);
            infobody.put("smsCaptcha", "" + verify_code);
            infobody.put("password", "" + password);
            infobody.put("displayName", "" + userName);
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("registerMember", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);

                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    String entity = JsonUtils.getValue(data, "entity");
                    String token = JsonUtils.getValue(entity, "token");
                    String isPhoneVerified = JsonUtils.getValue(entity, "isPhoneVerified");
                    if (!StringUtils.isNull(token)) {

                        Config.token = token;
                        sendMessage(MESSAGE_LOGIN_SUCCESS);
                    } else {
                        toast.showToast(LoginActivity.this, "注册失败");
                    }
                }


            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "注册失败");
                }
            }
        });


    }



    /**
     * Exchanges the provider's authCode for a member token. Success works like doLogin, including
     * the bind-phone page for isPhoneVerified N. A failure with code UNLINKED_SOCIAL_USER means
     * the provider account has no member yet: the bind panel opens and the entity of data is kept
     * as providerUserId.
     */
    void doCheckThridLogin(){
        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("providerId", "" + loginType);
            infobody.put("authCode", "" + authCode);
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("loginBySocialUserNew", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);

                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    String entity = JsonUtils.getValue(data, "entity");
                    String token = JsonUtils.getValue(entity, "token");
                    String isPhoneVerified = JsonUtils.getValue(entity, "isPhoneVerified");
                    if (!StringUtils.isNull(token)) {

                        Config.token = token;
                        //登录 需要 判断是否 绑定
                        if("N".equals(isPhoneVerified)){
                            String phoneUrl = Config.DOMAIN + "/check-phone";
                            WebActivity.openWeb(LoginActivity.this, phoneUrl, "绑定手机", FLAG_BIND_PHONE);
                        }else {
                            sendMessage(MESSAGE_LOGIN_SUCCESS);
                        }
                        // Shown in both branches, including when the bind-phone page still has to
                        // be passed.
                        toast.showToast(LoginActivity.this, "登录成功");
                    } else {
                        toast.showToast(LoginActivity.this, "登录失败");
                    }
                }


            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String code = (String)map.get("code");
                    if("UNLINKED_SOCIAL_USER".equals(code)){
                        sendMessage(MSG_GO_THRID_LOGIN);
                        String data = (String) map.get("data");
                        // When data is present, the mode is set to new and the toggle is refreshed
                        // through a second message. Without data, the panel opens in whatever mode
                        // was last used.
                        if(!StringUtils.isNull(data)){
                            providerUserId = JsonUtils.getValue(data,"entity");
                            loginThridType = LOGIN_THRID_TYPE_NEW;
                            sendMessage(MSG_UPDATA_THRID_LOGIN_UI);
                            toast.showToast(LoginActivity.this,"该用户为新用户，请进行绑定");
                        }
                    }else {
                        String msg = (String) map.get("msg");
                        toast.showToast(LoginActivity.this, "" + msg);
                    }

                } else {
                    toast.showToast(LoginActivity.this, "登录失败");
                }
            }
        });


    }

    /**
     * Does nothing unless the bind panel's views are loaded. New mode shows the SMS code row and
     * hides the lost-password link, matching doThridLogin, which asks for the SMS code only in new
     * mode. Old mode does the reverse and asks for an existing account name. Any other
     * loginThridType value changes nothing.
     */
    void updataThridLoginUI(){
        if (app_txt_tlogin_type_new != null) {
            if(LOGIN_THRID_TYPE_NEW.equals(loginThridType)){
                app_txt_tlogin_type_new.setBackgroundColor(getResources().getColor(R.color.app_color_blue));
                app_txt_tlogin_type_new.setTextColor(getResources().getColor(R.color.app_color_white));
                app_txt_tlogin_type_old.setBackgroundColor(getResources().getColor(R.color.app_color_bg_grey));
                app_txt_tlogin_type_old.setTextColor(getResources().getColor(R.color.app_color_text));

                app_plate_tlogin_code.setVisibility(View.VISIBLE);
                app_plate_tlogin_code_diver.setVisibility(View.VISIBLE);

                app_txt_tlogin_lost_pw.setVisibility(View.GONE);
                app_btn_tlogin.setText("注册并绑定");
                app_txt_title_tip.setText(R.string.app_login_thrid_new_tip);
                app_edit_tlogin_user_name.setHint(R.string.app_hint_thrid_phone);

            }else if(LOGIN_THRID_TYPE_OLD.equals(loginThridType)){
                app_txt_tlogin_type_new.setBackgroundColor(getResources().getColor(R.color.app_color_bg_grey));
                app_txt_tlogin_type_new.setTextColor(getResources().getColor(R.color.app_color_text));
                app_txt_tlogin_type_old.setBackgroundColor(getResources().getColor(R.color.app_color_blue));
                app_txt_tlogin_type_old.setTextColor(getResources().getColor(R.color.app_color_white));
                app_plate_tlogin_code.setVisibility(View.GONE);
                app_plate_tlogin_code_diver.setVisibility(View.GONE);
                app_txt_tlogin_lost_pw.setVisibility(View.VISIBLE);
                app_btn_tlogin.setText("登录并绑定");
                app_txt_title_tip.setText(R.string.app_login_thrid_old_tip);
                app_edit_tlogin_user_name.setHint(R.string.app_hint_thrid_account);
            }

        }
    }


    /**
     * 检查手机号是否已注册，并据此切换新老用户
     * @param account 手机号码
     */
    void doCheckIsExist(final String account){
        sendMessage(SHOW_PROGRESS);
        // An account with @ after its first character counts as e-mail and gets no check; the only
        // caller, the name watcher, passes an 11-digit mobile number.
        boolean isMial = (account.indexOf("@") > 0);
        if(isMial){
            return;
        }
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("phoneNumber", "" + account);
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getIsNonMemberPhone succeeds for a number with no member, so success selects new mode,
        // and a failure carrying a message is read as an existing member and selects old mode.
        // Either way a captcha for the number is fetched. A failure without a message leaves the
        // mode as it was.
        RequestExecutor.doAsync(new HttpRequest2("getIsNonMemberPhone", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                loginThridType = LOGIN_THRID_TYPE_NEW;
                sendMessage(MSG_UPDATA_THRID_LOGIN_UI);
                doGetImgCode(account);
                toast.showToast(LoginActivity.this,"该用户为新用户，请注册");
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    //用户存在
                    loginThridType = LOGIN_THRID_TYPE_OLD;
                    sendMessage(MSG_UPDATA_THRID_LOGIN_UI);
                    doGetImgCode(account);
                    toast.showToast(LoginActivity.this,"该用户为老用户，请登录");
                }
            }
        });

    }

    /**
     * Binds the provider account from the bind form. Name, password and captcha text must be
     * non-empty, and the SMS code is required only in new mode. The local imgCode string shadows
     * the Bitmap field, which stays untouched here.
     */
    void doThridLogin(){
        String userName = "";
        String password = "";
        String imgCode = "";
        String code = "";

        if(app_edit_tlogin_user_name != null){
            userName = app_edit_tlogin_user_name.getText().toString().trim();
        }
        if(app_edit_tlogin_pw != null){
            password = app_edit_tlogin_pw.getText().toString().trim();
        }

        if(app_edit_tlogin_img_code != null){
            imgCode = app_edit_tlogin_img_code.getText().toString().trim();
        }
        if (StringUtils.isNull(userName)) {
            toast.showToast(this, "请输入用户名");
            return;
        }
        if (StringUtils.isNull(password)) {
            toast.showToast(this, "请输入密码");
            return;
        }
        if(StringUtils.isNull(imgCode)){
            toast.showToast(this,"请输入图形验证码");
            return;
        }

        if(LOGIN_THRID_TYPE_NEW.equals(loginThridType)){
            if(app_edit_tlogin_code != null){
                code = app_edit_tlogin_code.getText().toString().trim();
            }
            if (StringUtils.isNull(code)) {
                toast.showToast(this, "请输入验证码");
                return;
            }
        }


        sendMessage(SHOW_PROGRESS);
        String para = "";
        JSONObject infobody = new JSONObject();
        try {
            infobody.put("providerId", "" + loginType);
            infobody.put("providerUserId", "" + providerUserId);
            infobody.put("phoneNumber", "");
            infobody.put("loginName", "" + userName);
            // The mode is sent as Y or N, the name goes out as both loginName and displayName, and
            // phoneNumber is sent empty.
            infobody.put("userStatusIsNew", "" + (LOGIN_THRID_TYPE_NEW.equals(loginThridType) ? "Y" : "N"));
            infobody.put("smsCaptcha", "" + code);

            infobody.put("password", "" + password);
            infobody.put("displayName", "" + userName);
            infobody.put("districtId", "100101101");

            para = infobody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestExecutor.doAsync(new HttpRequest2("addSocialUser", "" + para) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                String data = (String) map.get("data");
                if (!StringUtils.isNull(data)) {
                    String entity = JsonUtils.getValue(data, "entity");
                    String token = JsonUtils.getValue(entity, "token");
                    String isPhoneVerified = JsonUtils.getValue(entity, "isPhoneVerified");
                    if (!StringUtils.isNull(token)) {
                        // A token ends the flow directly; unlike doLogin, this reply does not lead
                        // to the bind-phone page.
                        Config.token = token;
                        sendMessage(MESSAGE_LOGIN_SUCCESS);
                        toast.showToast(LoginActivity.this, "登录成功");
                    } else {
                        toast.showToast(LoginActivity.this, "登录失败");
                    }
                }

            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                sendMessage(REMOVE_PROGRESS);
                if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
                    String msg = (String) map.get("msg");
                    toast.showToast(LoginActivity.this, "" + msg);
                } else {
                    toast.showToast(LoginActivity.this, "登录失败");
                }
            }
        });

    }


    void doAliLogin(final String authInfo){

        // authV2 waits for the user to finish the Alipay flow. On success the code is posted as
        // MSG_THRID_LOGIN_S so the login continues in onHandleMessage; on failure only a toast is
        // shown.
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(LoginActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                AuthResult authResult = new AuthResult(result, true);
                String resultStatus = authResult.getResultStatus();

                // resultStatus 为“9000”且result_code 为“200”代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    String authCode = authResult.getAuthCode();
                    sendMessage(MSG_THRID_LOGIN_S,authCode);
                } else {
                    // 其他状态值则为授权失败
                    toast.showToast(LoginActivity.this,"授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

                }
            }
        };

        // 在子线程中调用授权
        Thread authThread = new Thread(authRunnable);
        authThread.start();

    }

    //微信登录部分//

    WXLoginReceiver wxLoginReceiver;

    /**
     * Listens for the action registered in onCreate and posts a non-empty code extra as
     * MSG_THRID_LOGIN_S, the same path Alipay uses. Empty or missing codes are ignored and the
     * screen stays as it is.
     */
    private class WXLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sh.masterstation.ticket.login.wx.reslut".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (!StringUtils.isNull(code)) {
                    LogDebugger.println("code received");
                    sendMessage(MSG_THRID_LOGIN_S,code);
                }
            }
        }
    }

    /**
     * 检查登录名   是手机号码，或者是邮箱
     */
    boolean checkLoginName(String account){
        if (StringUtils.isNull(account)) {
            return false;
        }
        // Worked cases: 'ab@' is refused for its length, and 'ab@c' passes as e-mail because @
        // sits after index 0. '@abc' is refused, as @ at index 0 does not count and it is not 11
        // characters long. Any other length apart from 11 fails.
        if(account.length() <= 3){
            return false;
        }
        if(account.indexOf("@") > 0){
            return true;
        }
        if(account.length() == 11){
            return checkLoginNameIsPhone(account);
        }

        return false;
    }

    /**
     * 是不是 11位手机号码
     *
     * @param phoneNumber  要验证的手机号码
     * @return 是不是手机号码
     */
    boolean checkLoginNameIsPhone(String phoneNumber) {
        boolean isPhone = false;
        if (StringUtils.isNull(phoneNumber)) {
            return isPhone;
        }
        if (phoneNumber.length() != 11) {
            return isPhone;
        }
        try {
            // Requires exactly 11 characters: one of the listed three-character prefixes followed
            // by eight digits. A number starting 154 fails on 15[^4], one starting 179 fails on
            // 17[0-8], and one starting 190 fails on 19[8-9].
            String phoneRegex = "^((13[0-9])|(15[^4])|(16[0-9])|(17[0-8])|(18[0-9])|(19[8-9])|(14[0-9]))\\d{8}$";
            Pattern p = Pattern.compile(phoneRegex);
            Matcher m = p.matcher(phoneNumber);
            isPhone = m.matches();
        } catch (Exception e) {
            isPhone = false;
        }

        return isPhone;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogDebugger.info(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // The bind-phone page was opened after a token was stored. RESULT_OK completes the login,
        // and any other result drops the token so a token without a bound phone is not kept.
        if (FLAG_BIND_PHONE == requestCode) {//返回
            if (resultCode == RESULT_OK) {//绑定成功
                sendMessage(MESSAGE_LOGIN_SUCCESS);
            } else {
                Config.token = "";
                toast.showToast(this, "绑定失败");
            }
        }
    }

    /**
     * Request code for the bind-phone web page, matched in onActivityResult.
     */
    final int FLAG_BIND_PHONE = 1001;

    public static final String AGREEMENT_FILE = "agreement.html";

    /**
     * Replaces URLSpan's default click, which hands the link to another app, with the in-app
     * WebActivity using a fixed title; the url is also kept in its own field for that call.
     */
    public class CustomClickUrlSpan extends URLSpan {
        public String title;
        public String url;
        public CustomClickUrlSpan(String url,String title) {
            super(url);
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View widget) {
            WebActivity.openWeb(LoginActivity.this,url,title);
        }
    }
}
