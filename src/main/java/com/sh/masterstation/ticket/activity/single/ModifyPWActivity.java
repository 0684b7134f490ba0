/*
 * Changes the signed-in user's password. init prefills the user name from the stored user and
 * wires both the show-password box and the submit button to onClick. On submit, the old and new
 * passwords are checked locally, then both are passed through MD5Util.md5, upper-cased and sent
 * with the user name in one async request. On success the server's message is shown and the screen
 * closes; on failure the screen stays open with the server's message or a generic one.
 */
package com.sh.masterstation.ticket.activity.single;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.MD5Util;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.Map;

/**
 * @ClassName: ModifyPWActivity
 * @Description: 修改密码
 */
public class ModifyPWActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyPWActivity ";

    private Button app_btn_modifypw;

    /**
     * Read once in init from the stored user; here only its login name is used, to prefill the
     * form.
     */
    private UserModel mUserModel;

    private EditText app_edit_login_user_name;
    private EditText app_edit_login_pw;
    private EditText app_edit_new_pw;
    private EditText app_edit_renew_pw;
    private CheckBox app_check_showpw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        mUserModel = Config.getUser(TicketApplication.getInstance());
        app_btn_modifypw = (Button) findViewById(R.id.app_btn_modifypw);
        app_edit_login_user_name = (EditText) findViewById(R.id.app_edit_login_user_name);
        if (app_edit_login_user_name != null) {
            // Only a starting value: whatever the field holds at submit time is what gets sent as
            // the login name.
            app_edit_login_user_name.setText(mUserModel.getLoginName());
        }
        app_edit_login_pw = (EditText) findViewById(R.id.app_edit_login_pw);
        app_edit_new_pw = (EditText) findViewById(R.id.app_edit_new_pw);
        app_edit_renew_pw = (EditText) findViewById(R.id.app_edit_renew_pw);
        app_check_showpw = (CheckBox) findViewById(R.id.app_check_showpw);

        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }
        if (app_check_showpw != null) {
            app_check_showpw.setOnClickListener(this);
        }
        if (app_btn_modifypw != null) {
            app_btn_modifypw.setOnClickListener(this);
        }
        setTitle("修改密码");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_check_showpw:
                // Switches all three password fields together between plain and masked display;
                // only how the text is drawn changes, not the typed text.
                if(app_check_showpw.isChecked()){
                    app_edit_login_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    app_edit_new_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    app_edit_renew_pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    app_edit_login_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    app_edit_new_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    app_edit_renew_pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.app_btn_modifypw:
                String loginname = app_edit_login_user_name.getText().toString();
                String loginPW = app_edit_login_pw.getText().toString();
                String newpw = app_edit_new_pw.getText().toString();
                String renewpw = app_edit_renew_pw.getText().toString();
                // Checks run in this order and stop at the first failure with a single toast: old
                // password empty, new password empty, then confirmation mismatch. Nothing is
                // trimmed and the comparison is exact, so "abc" and "abc " count as different.
                if (StringUtils.isNull(loginPW)) {
                    toast.showToast(this, "请输入旧密码");
                    return;
                }
                if (StringUtils.isNull(newpw)) {
                    toast.showToast(this, "请输入新密码");
                    return;
                }
                if (!newpw.equals(renewpw)) {
                    toast.showToast(this, "请确认新密码两次输入相同");
                    return;
                }

                // The plain passwords are not sent; each goes through MD5Util.md5 and then
                // toUpperCase, so the server receives upper-case digests, while the user name is
                // sent as typed.
                doAsync(new Request(RequestConstant.getUpdPwdByOldPwdUri(loginname, MD5Util.md5(loginPW).toUpperCase(), MD5Util.md5(newpw).toUpperCase())) {
                    @Override
                    protected void onSuccess(Map<?, ?> result) {
                        // The server message is shown only when present, and the screen closes on
                        // success either way.
                        if (result != null && !StringUtils.isNull((String) result.get("msg"))) {
                            String msg = (String) result.get("msg");
                            toast.showToast(ModifyPWActivity.this, msg + "");
                        }
                        ModifyPWActivity.this.finish();
                    }

                    @Override
                    protected void onFailure(Map<?, ?> result) {
                        // Falls back to a generic failure text when the response or its msg is
                        // missing; the form stays open so the user can retry.
                        if (result != null && !StringUtils.isNull((String) result.get("msg"))) {
                            String msg = (String) result.get("msg");
                            toast.showToast(ModifyPWActivity.this, msg + "");
                        } else {
                            toast.showToast(ModifyPWActivity.this, "请求失败");
                        }
                    }
                });

                break;
        }
    }
}
