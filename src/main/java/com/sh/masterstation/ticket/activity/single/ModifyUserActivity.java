/*
 * Lets the signed-in user edit login name, display name and email. init prefills the three fields
 * from the stored user when one exists, and the submit click sends the member id with the trimmed
 * field values in one async request. On success the returned data updates the stored user's name
 * and email, the server message is shown and the screen closes; on failure a message is shown and
 * the form stays open.
 */
package com.sh.masterstation.ticket.activity.single;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.Map;

public class ModifyUserActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ModifyUserActivity ";

    private Button app_btn_modify_submit;

    private EditText app_edit_modify_login_name;
    private EditText app_edit_modify_name;
    private EditText app_edit_modify_email;

    /**
     * Stored user read in init; it supplies the prefilled values and the member id sent on submit.
     */
    private UserModel mUserModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void init() {
        super.init();
        mUserModel = Config.getUser(TicketApplication.getInstance());
        app_btn_modify_submit = (Button) findViewById(R.id.app_btn_modify_submit);
        app_edit_modify_login_name = (EditText) findViewById(R.id.app_edit_modify_login_name);
        app_edit_modify_name = (EditText) findViewById(R.id.app_edit_modify_name);
        app_edit_modify_email = (EditText) findViewById(R.id.app_edit_modify_email);
        // With no stored user, the three fields keep their layout text.
        if (mUserModel != null) {
            if (app_edit_modify_login_name != null) {
                app_edit_modify_login_name.setText(mUserModel.getLoginName());
            }
            if (app_edit_modify_name != null) {
                app_edit_modify_name.setText(mUserModel.getUserName());
            }
            if (app_edit_modify_email != null) {
                app_edit_modify_email.setText(mUserModel.getEmail());
            }
        }
        if (mBack != null) {
            mBack.setVisibility(View.VISIBLE);
        }
        if (app_btn_modify_submit != null) {
            app_btn_modify_submit.setOnClickListener(this);
        }
        setTitle("修改个人信息");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_btn_modify_submit:
                String memberId = mUserModel.getMemberId();
                // Values are trimmed but not validated, so an empty field is sent as an empty
                // string.
                String loginname = app_edit_modify_login_name.getText().toString().trim();
                String nickname = app_edit_modify_name.getText().toString().trim();
                String email = app_edit_modify_email.getText().toString().trim();
                doAsync(new Request(RequestConstant.getUpdMemberUri(memberId, loginname, nickname, email)) {
                    @Override
                    protected void onSuccess(Map<?, ?> result) {
                        // The data string is parsed into a UserModel only when it is not empty;
                        // without it the stored user is left unchanged.
                        String data = (String) result.get("data");
                        if (!StringUtils.isNull(data)) {
                            UserModel model = JsonUtils.bindData(data, UserModel.class);
                            // Starts from the user as currently stored rather than mUserModel and
                            // copies over only the user name and email, then saves it with
                            // Config.setUser; the login name sent in the request is not written
                            // back locally, and every other stored field keeps its value.
                            UserModel currUser = Config.getUser(TicketApplication.getInstance());
                            currUser.setUserName(model.getUserName());
                            currUser.setEmail(model.getEmail());
                            Config.setUser(TicketApplication.getInstance(), currUser);
                        }
                        if (result != null && !StringUtils.isNull((String) result.get("msg"))) {
                            String msg = (String) result.get("msg");
                            toast.showToast(ModifyUserActivity.this, msg + "");
                        }
                        ModifyUserActivity.this.finish();
                    }

                    @Override
                    protected void onFailure(Map<?, ?> result) {
                        // Shows the server message when present, otherwise a generic failure text;
                        // the form stays open for another try.
                        if (result != null && !StringUtils.isNull((String) result.get("msg"))) {
                            String msg = (String) result.get("msg");
                            toast.showToast(ModifyUserActivity.this, msg + "");
                        } else {
                            toast.showToast(ModifyUserActivity.this, "请求失败");
                        }
                    }
                });
                break;
        }
    }
}
