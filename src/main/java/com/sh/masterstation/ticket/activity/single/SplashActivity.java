/*
 * Runs the launch screen. On each start it refreshes a stored login token, then routes through
 * mHandler, whose message codes form a small state machine. GOTO_CHECK_UPDATE either requests
 * version info through updateVersion or delays GOTO_MAIN. GET_UPDATE_SUCCESS branches to
 * UPDATE_NEED for a mandatory update or to a delayed GOTO_MAIN, and a missing result becomes
 * GET_UPDATE_FAILURE. GOTO_MAIN shows the first agreement plate, then the second, and opens
 * AppMainActivity only once both SharedPreferences flags are true. mVersionModel is the shared
 * gate: every button checks it and falls back to updateVersion while it is null.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.VersionModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    

    /**
     * Message codes for mHandler. They are case labels, so each must stay a distinct constant;
     * GOTO_CHECK_UPDATE below is 1005. WAITING_TIME is a delay in milliseconds, not a message
     * code, even though it has the same value as GOTO_MAIN.
     */
    private final int GOTO_MAIN = 1000;
    private final int WAITING_TIME = 1000;
    private final int GOTO_UPDATE = 1001;
    private final int GET_UPDATE_SUCCESS = 1002;
    private final int GET_UPDATE_FAILURE = 1003;
    private final int UPDATE_NEED = 1004;

    /**
     * The update panel and its widgets serve two cases: the load-failure message with a 刷新 button
     * and the mandatory-update notice with a 立即更新 button. The button handlers tell these cases
     * apart only by whether mVersionModel is null.
     */
    private LinearLayout app_update_info;
    private TextView app_splash_title;
    private TextView app_splash_content;
    private Button app_btn_splash;
    private Button app_btn_splash_cancel;
    /**
     * GOTO_MAIN makes at most one of these plates visible, chosen from the SHARE_IS_AGREEM and
     * SHARE_IS_AGREEM2 flags.
     */
    LinearLayout app_agreement_plate;
    LinearLayout app_agreement_plate2;
    Button app_btn_agreement_no_agree, app_btn_agreement_agree,app_btn_agreement_agree2;
    TextView app_agreement_1_txt,app_agreement_2_txt,app_agreement_3_txt,app_agreement_4_txt,
    app_agreement_5_txt,app_agreement_6_txt,app_agreement_7_txt,app_agreement_bottom_txt;

    /**
     * Null until the version request returns non-empty data, and only that request's success
     * callback assigns it. Once it is set, updateVersion skips the network and posts
     * GET_UPDATE_SUCCESS directly.
     */
    private VersionModel mVersionModel;

    /**
     * 启动欢迎页面后,进行各种初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        app_update_info = (LinearLayout) this.findViewById(R.id.app_update_info);
        app_splash_title = (TextView) this.findViewById(R.id.app_splash_title);
        app_splash_content = (TextView) this.findViewById(R.id.app_splash_content);
        app_btn_splash = (Button) this.findViewById(R.id.app_btn_splash);
        // With no version info, as after a failed load, this retries updateVersion. With a
        // mandatory update it hands getDownUrl to whatever app handles ACTION_VIEW and closes this
        // screen. For a non-mandatory result the tap does nothing.
        app_btn_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVersionModel != null) {
                    // 如果是“强制更新”
                    if ("Y".equals(mVersionModel.getIsMustUpdate())) {
                        Uri uri = Uri.parse(mVersionModel.getDownUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    updateVersion();
                }
            }
        });
        app_btn_splash_cancel = (Button) this
                .findViewById(R.id.app_btn_splash_cancel);
        // With version info loaded this continues to GOTO_MAIN, which may still show an agreement
        // plate; otherwise it retries the version request.
        app_btn_splash_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVersionModel != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(GOTO_MAIN));
                } else {
                    updateVersion();
                }
            }
        });


        app_agreement_plate = (LinearLayout) this.findViewById(R.id.app_agreement_plate);
        app_btn_agreement_no_agree = (Button) this.findViewById(R.id.app_btn_agreement_no_agree);
        app_btn_agreement_agree = (Button) this.findViewById(R.id.app_btn_agreement_agree);
        app_agreement_1_txt = (TextView) this.findViewById(R.id.app_agreement_1_txt);
        app_agreement_2_txt = (TextView) this.findViewById(R.id.app_agreement_2_txt);
        app_agreement_3_txt = (TextView) this.findViewById(R.id.app_agreement_3_txt);
        app_agreement_4_txt = (TextView) this.findViewById(R.id.app_agreement_4_txt);
        app_agreement_5_txt = (TextView) this.findViewById(R.id.app_agreement_5_txt);
        app_agreement_6_txt = (TextView) this.findViewById(R.id.app_agreement_6_txt);
        app_agreement_7_txt = (TextView) this.findViewById(R.id.app_agreement_7_txt);
        app_agreement_bottom_txt = (TextView) this.findViewById(R.id.app_agreement_bottom_txt);
        // fromHtml turns the resource's markup into spans, including a URLSpan for each link
        // range, and LinkMovementMethod makes those ranges respond to taps.
        app_agreement_bottom_txt.setText(Html.fromHtml(getString(R.string.app_string_agreemet_bottom)));
        app_agreement_bottom_txt.setMovementMethod(LinkMovementMethod.getInstance());
        // 将链接替换为在应用内打开的超链接
        CharSequence text = app_agreement_bottom_txt.getText();
        // Each URLSpan is swapped for a CustomClickUrlSpan over the same start and end. clearSpans
        // on the copy removes every span first, so afterwards only the link ranges carry spans.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) app_agreement_bottom_txt.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                // Every link gets this same fixed title, whatever its target.
                CustomClickUrlSpan myURLSpan = new CustomClickUrlSpan(url.getURL(), "示例票务用户隐私政策");
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            app_agreement_bottom_txt.setText(style);
        }
            
        // Declining closes this screen without storing anything, so the next launch shows the
        // first plate again.
        app_btn_agreement_no_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.finish();
            }
        });
        app_btn_agreement_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is stored only once version info has loaded. Without it, the tap
                // starts the version request instead. After a non-mandatory result, GOTO_MAIN
                // shows this plate again and the user taps a second time.
                if (mVersionModel != null) {
                    SharedUtil.setSharedPreferences(SplashActivity.this, "SHARE_IS_AGREEM", true);
                    mHandler.sendMessage(mHandler.obtainMessage(GOTO_MAIN));
                } else {
                    updateVersion();
                }

            }
        });

        app_agreement_plate2 = (LinearLayout) this.findViewById(R.id.app_agreement_plate2);
        app_btn_agreement_agree2 = (Button) this.findViewById(R.id.app_btn_agreement_agree2);
        app_btn_agreement_agree2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same gate as the first plate but stores SHARE_IS_AGREEM2. Once both
                // flags are true, GOTO_MAIN opens AppMainActivity, and later launches check the
                // version in GOTO_CHECK_UPDATE first.
                if (mVersionModel != null) {
                    SharedUtil.setSharedPreferences(SplashActivity.this, "SHARE_IS_AGREEM2", true);
                    mHandler.sendMessage(mHandler.obtainMessage(GOTO_MAIN));
                } else {
                    updateVersion();
                }
            }
        });

    }

    /**
     * A non-static inner class so onClick can pass SplashActivity.this to WebActivity.openWeb. It
     * replaces URLSpan's own click, which would hand the link to an external ACTION_VIEW.
     */
    public class CustomClickUrlSpan extends URLSpan {
        public String url;
        public String text;

        public CustomClickUrlSpan(String url, String text) {
            super(url);
            this.url = url;
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            WebActivity.openWeb(SplashActivity.this, url, text);
        }
    }
    
    /**
     * Runs on every start, not just the first. Coming back to this screen repeats the refresh and
     * GOTO_CHECK_UPDATE.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The stored token is read with the current Config.token as the default. An empty result
        // skips the refresh and goes straight to GOTO_CHECK_UPDATE.
        Config.token = SharedUtil.getSharedPreferencesValue(this,
                "SHARE_TOKEN", Config.token);
        if (!StringUtils.isNull(Config.token)) {
            HttpRequest2 request = new HttpRequest2(
                    "refreshToken", "" ) {

                @Override
                protected void onSuccess(Map<?, ?> response) {
                    // The token is cleared before parsing, so a success whose data has no entity
                    // leaves it empty in both Config.token and SharedPreferences; only a non-empty
                    // entity replaces it.
                    String data = (String) response.get("data");
                    Config.token = "";
                    SharedUtil.setSharedPreferences(SplashActivity.this,
                            "SHARE_TOKEN", Config.token);
                    if (!StringUtils.isNull(data)) {
                        String entity = JsonUtils.getValue(data, "entity");
                        if (!StringUtils.isNull(entity)) {
                            Config.token = entity;
                            SharedUtil.setSharedPreferences(SplashActivity.this,
                                    "SHARE_TOKEN", Config.token);
                        }
                    }
                    // Both callbacks end in GOTO_CHECK_UPDATE, so the launch proceeds whether or
                    // not the refresh worked.
                    mHandler.sendMessage(mHandler.obtainMessage(GOTO_CHECK_UPDATE));
                }

                @Override
                protected void onFailure(Map<?, ?> response) {
                    Config.token = "";
                    SharedUtil.setSharedPreferences(SplashActivity.this,
                            "SHARE_TOKEN", Config.token);
                    mHandler.sendMessage(mHandler.obtainMessage(GOTO_CHECK_UPDATE));
                }
            };
            RequestExecutor.doAsync(request);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(GOTO_CHECK_UPDATE));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A final field with a constant initializer, which lets it serve as a case label inside
     * mHandler's switch.
     */
    final int GOTO_CHECK_UPDATE = 1005;
    /**
     * Cached by updateVersion with a v prefix; for example, versionName 2.4 gives v2.4. If the
     * package lookup throws, it stays empty, is sent empty, and the next call tries the lookup
     * again.
     */
    String version = "";

    /**
     * 版本更新
     */
    protected void updateVersion() {
        // Hiding the panel first means a retry clears the failure text until the next result shows
        // the panel again.
        if (app_update_info != null) {
            app_update_info.setVisibility(View.INVISIBLE);
        }
        // Skips the request when a result is already held, and the success path re-evaluates that
        // result.
        if (mVersionModel == null) {
            if (StringUtils.isNull(version)) {
                PackageManager manager;
                PackageInfo info = null;
                manager = this.getPackageManager();
                try {
                    info = manager.getPackageInfo(this.getPackageName(), 0);
                    version = "v" + info.versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject json = null;
            String postData = "";
            // Builds a body such as {"appType":"android","version":"v2.4"}.
            json = new JSONObject();
            try {
                json.put("appType", "android");
                json.put("version", "" + version);

                postData = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpRequest2 request = new HttpRequest2(
                    "baseInfo.getVersionInfo", "" + postData) {

                @Override
                protected void onSuccess(Map<?, ?> response) {
                    // Empty data leaves mVersionModel null, and GET_UPDATE_SUCCESS then turns that
                    // into GET_UPDATE_FAILURE.
                    String data = (String) response.get("data");
                    if (!StringUtils.isNull(data)) {
                        mVersionModel = JsonUtils.bindData(data,
                                VersionModel.class);
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_SUCCESS));
                }

                @Override
                protected void onFailure(Map<?, ?> response) {
                    mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_FAILURE));
                }
            };
            RequestExecutor.doAsync(request);
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_SUCCESS));
        }
    }

    /**
     * 使用Handler来接收消息和请求数据
     */
    private Handler mHandler = new Handler() {

        // Screen changes after network callbacks all go through these messages, so views are only
        // touched in handleMessage on the thread that created mHandler, the one constructing this
        // activity.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GOTO_MAIN:
                    //隐私协议是否已同意
                    boolean is_agreem = SharedUtil.getSharedPreferencesValue(SplashActivity.this, "SHARE_IS_AGREEM", false);
                    //第二份隐私协议是否已同意
                    boolean is_agreem2 = SharedUtil.getSharedPreferencesValue(SplashActivity.this, "SHARE_IS_AGREEM2", false);
                    // The first agreement is required before the second is offered. Only when both
                    // flags are true does it open AppMainActivity, then finish this screen so Back
                    // does not return to it.
                    if (!is_agreem) {
                        app_agreement_plate.setVisibility(View.VISIBLE);
                        app_agreement_plate2.setVisibility(View.GONE);
                    } else if (!is_agreem2) {
                        app_agreement_plate.setVisibility(View.GONE);
                        app_agreement_plate2.setVisibility(View.VISIBLE);
                    } else {
                        app_agreement_plate.setVisibility(View.INVISIBLE);
                        app_agreement_plate2.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(SplashActivity.this,
                                AppMainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                        SplashActivity.this.finish();
                    }
                    break;
                case GET_UPDATE_SUCCESS:
                    // A mandatory update shows its notice at once; otherwise GOTO_MAIN follows
                    // after WAITING_TIME, which is 1000 ms.
                    if (mVersionModel != null) {
                        // 如果是“强制更新”
                        if (("Y".equals(mVersionModel.getIsMustUpdate()))) {
                            mHandler.sendMessage(mHandler.obtainMessage(UPDATE_NEED));
                        }
                        // 非强制更新
                        else {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(GOTO_MAIN), WAITING_TIME);
                        }
                    } else {
                        mHandler.sendMessage(mHandler.obtainMessage(GET_UPDATE_FAILURE));
                    }
                    break;
                case GET_UPDATE_FAILURE:
                    if (app_update_info != null) {
                        app_update_info.setVisibility(View.VISIBLE);
                        app_splash_title.setText("加载版本信息失败");
                        app_splash_content.setText("无法连接服务器，"
                                + "请检查网络设置并点击 刷新 重新加载");
                        app_btn_splash.setText("刷新");
                    }
                    break;
                case UPDATE_NEED:
                    // Hides both plates so the update notice is the only prompt. The text joins
                    // the cached local version, such as v2.4, with the server's version and
                    // release notes.
                    if (app_update_info != null && mVersionModel != null) {
                        app_update_info.setVisibility(View.VISIBLE);
                        app_agreement_plate.setVisibility(View.INVISIBLE);
                        app_agreement_plate2.setVisibility(View.INVISIBLE);
                        app_splash_title.setText("版本更新");
                        String content = "当前版本：" + version + "\n最新版本："
                                + mVersionModel.getVersion() + "\n更新内容：\n"
                                + mVersionModel.getVersionInfo() + "\n";
                        app_splash_content.setText("" + content);
                        app_btn_splash.setText("立即更新");
                    }
                    break;
                case GOTO_CHECK_UPDATE:
                    // Once both agreements are stored, the version is checked here, so a mandatory
                    // update stops every launch; GET_UPDATE_SUCCESS then goes on to GOTO_MAIN.
                    // Before that, this only delays GOTO_MAIN by 1000 ms, and the version request
                    // starts from the agreement buttons.
                    if (SharedUtil.getSharedPreferencesValue(SplashActivity.this, "SHARE_IS_AGREEM2", false)) {
                        updateVersion();
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(GOTO_MAIN), WAITING_TIME);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * 重载该方法的目的, 是为了当用户点击返回时,退出APP客户端
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes and then ends the process with System.exit(0). The method returns false
        // for every key without calling super, so the Activity's default key handling does not run
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            System.exit(0);
        }
        return false;
    }

}
