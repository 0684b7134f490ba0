/*
 * Shows the member's avatar, name and the app version, and opens account pages. onCreate binds the
 * views, writes the version label and routes every panel click to onClick. onClick opens a web
 * page under Config.DOMAIN or switches the main activity to its ticket tab. Each onResume fetches
 * the member from the server; on success the parsed UserModel goes into mUserModel and Config, and
 * MSG_UPDATE_UI is posted to mHandler, which draws the avatar and name.
 */
package com.sh.masterstation.ticket.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.UserModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.util.Map;

public class MainUserManageActivity extends Activity implements View.OnClickListener {

    UserModel mUserModel = null;
    //头像
    ImageView app_img_user_head;
    //用户名称
    TextView app_txt_user_name;
    //账号设置
    RelativeLayout app_plate_user_account;
    //消息中心
    RelativeLayout app_plate_user_msg;
    //常用人
    RelativeLayout app_plate_user_pepole;
    //电子保单
    RelativeLayout app_plate_user_inns;
    //我的车票
    RelativeLayout app_plate_user_ticket;
    //关于
    RelativeLayout app_plate_user_about;
    TextView app_txt_user_about;

    ToastUtil toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_usermanage);

        app_img_user_head = (ImageView) findViewById(R.id.app_img_user_head);
        app_txt_user_name = (TextView) findViewById(R.id.app_txt_user_name);

        app_plate_user_account = (RelativeLayout) findViewById(R.id.app_plate_user_account);
        app_plate_user_msg = (RelativeLayout) findViewById(R.id.app_plate_user_msg);
        app_plate_user_pepole = (RelativeLayout) findViewById(R.id.app_plate_user_pepole);
        app_plate_user_inns = (RelativeLayout) findViewById(R.id.app_plate_user_inns);
        app_plate_user_ticket = (RelativeLayout) findViewById(R.id.app_plate_user_ticket);
        app_plate_user_about = (RelativeLayout) findViewById(R.id.app_plate_user_about);

        //获取版本号，设置关于
        app_txt_user_about = (TextView) findViewById(R.id.app_txt_user_about);
        // The version is read through the package of AppMainActivity.mAppMainActivity. If anything
        // in that lookup throws, the exception is swallowed and the label reads 关于(). Example:
        // versionName 2.1 gives 关于(v2.1).
        String versionName = "";
        try {
            PackageManager packageManager = AppMainActivity.mAppMainActivity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    AppMainActivity.mAppMainActivity.getPackageName(), 0);
            versionName = "v" + packInfo.versionName;
        } catch (Exception e) {
        }
        app_txt_user_about.setText("关于(" + versionName + ")");
        /**
         *
         * initial,Listener
         */
        app_plate_user_account.setOnClickListener(this);
        app_plate_user_msg.setOnClickListener(this);
        app_plate_user_pepole.setOnClickListener(this);
        app_plate_user_inns.setOnClickListener(this);
        app_plate_user_ticket.setOnClickListener(this);
        app_plate_user_about.setOnClickListener(this);

        /**
         *
         * initial,Main
         */
        toast = new ToastUtil(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the header is fetched again after returning from any of the web
        // pages; the request is sent asynchronously and reports back through these callbacks.
        HttpRequest2 request = new HttpRequest2("member.getMember", "") {

            @Override
            protected void onSuccess(Map<?, ?> root) {

                // The member arrives as a JSON string under data. When StringUtils.isNull reports
                // it empty, nothing is stored, no update is posted and no message is shown.
                String data = (String) root.get("data");

                if (!StringUtils.isNull(data)) {
                    mUserModel = JsonUtils.bindData(data, UserModel.class);
                    Config.setUser(MainUserManageActivity.this, mUserModel);

                    // The views are updated through mHandler rather than here, so the drawing runs
                    // on the looper the handler was created with, that of the thread that built
                    // this activity.
                    sendMessage(MSG_UPDATE_UI);

                }

            }

            @Override
            protected void onFailure(Map<?, ?> root) {

                // A failure shows the server's msg when root exists and carries one. Otherwise,
                // including when root is null, it shows a fixed text.
                if (root != null && !StringUtils.isNull((String) root.get("msg"))) {
                    String msg = (String) root.get("msg");
                    toast.showToast(MainUserManageActivity.this, "" + msg);

                } else {
                    toast.showToast(MainUserManageActivity.this, "获取用户信息失败");
                }

            }

        };

        RequestExecutor.doAsync(request);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.app_plate_user_account) {
            goWebView("/settings", "账号设置");

        } else if (id == R.id.app_plate_user_msg) {
            goWebView("/message-center", "消息中心");

        } else if (id == R.id.app_plate_user_pepole) {
            goWebView("/common-passenger", "常用乘车人");

        } else if (id == R.id.app_plate_user_inns) {
            goWebView("/user-policy", "电子保单");

        } else if (id == R.id.app_plate_user_ticket) {
            // The ticket panel opens no page; it asks the main activity to show its tab 1.
            AppMainActivity.mAppMainActivity.setTab(1);

        } else if (id == R.id.app_plate_user_about) {
            goWebView("/about-us", "关于我们");

        }
    }


    /**
     * Builds the address by plain concatenation, so "/settings" becomes Config.DOMAIN followed by
     * /settings, and passes the title on to WebActivity.
     */
    void goWebView(String path, String title) {
        WebActivity.openWeb(this, Config.DOMAIN + path, title);
    }

    /**
     * 发送消息
     *
     * @param arg1
     * @return void
     */
    protected final void sendMessage(int arg1) {
        // obtainMessage takes a pooled Message with what set to arg1, and sendMessage queues it
        // for handleMessage.
        Message msg = mHandler.obtainMessage(arg1);
        mHandler.sendMessage(msg);
    }

    /**
     * The only code mHandler acts on; any other code is ignored.
     */
    final int MSG_UPDATE_UI = 2000;

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_UI:
                    // Skips drawing if no model has been parsed or the head view is not bound.
                    if (mUserModel != null && app_img_user_head != null) {
                        String imageUrl = mUserModel.getImageUrl();
                        // imageUrl "b" and "c" pick two fixed avatar drawables; any other value,
                        // null included, falls back to app_icon_90.
                        if ("b".equals(imageUrl)) {
                            app_img_user_head.setImageResource(R.drawable.app_icon_91);

                        } else if ("c".equals(imageUrl)) {
                            app_img_user_head.setImageResource(R.drawable.app_icon_92);

                        } else { //默认情况
                            app_img_user_head.setImageResource(R.drawable.app_icon_90);
                        }

                        app_txt_user_name.setText(mUserModel.getDisplayName());
                    }
                    break;

                default:

                    break;
            }
        }
    };


}
