/*
 * Base activity that gives each subclass a layout picked from its class name, lays a shared
 * progress and error panel over it, and runs HTTP work through the Request and Download runnables.
 * Those runnables never touch views. They post what-codes to mHandler, which shows or hides the
 * panel, opens dialogs, or calls the onRefresh, onRefreshList and onHandleMessage hooks.
 * runningFlag is set in onStart and onResume and cleared in onPause and onStop, and it decides
 * whether callbacks still run. destroyFlag makes the handler drop every message after onDestroy.
 * Subclasses load their data in onPrepareData, which runs on each onStart and when the error panel
 * is tapped.
 */
package com.sh.masterstation.ticket.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.network.HttpConnecter;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.MD5Util;
import com.sh.masterstation.ticket.util.StatusBarUtil;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 默认Activity 所有Activity都要继承此Activity 继承这个Activity时请注意布局要和类名称匹配
 */
public abstract class BaseActivity extends Activity {
    
    /**
     * Title bar views are looked up by fixed ids in init. Any of them is null when the subclass
     * layout lacks that id, so the setters below check before use.
     */
    public TextView mTitle;
    public TextView mSubTitle;
    public Button app_btn_func;
    public ImageView mFunc;
    public ImageView mBack;
    public RelativeLayout rootView;
    public ToastUtil toast;//提示工具
    /**
     * Static: it is taken from the first activity created and kept for every later instance. init,
     * getStringArray and getDrawableV4 read it.
     */
    private static Resources mResources;
    protected LayoutInflater mLayoutInflater;
    protected String TAG = this.getClass().getSimpleName();
    private String mClassName;
    private int mLayoutResId;
    /**
     * Raised after the progress message is scheduled and lowered at the end of Request.run;
     * REMOVE_PROGRESS clamps it at zero.
     */
    private volatile int activeThreadNum = 0;
    /**
     * Background runnables check this flag so their callbacks do not run for an activity that has
     * left the foreground.
     */
    protected boolean runningFlag = true;
    /**
     * Set once in onDestroy; from then on mHandler ignores every message.
     */
    private boolean destroyFlag = false;
    /**
     * Stops dialogs from stacking: SHOW_DIALOG is ignored while this is true. OK, cancel and
     * onResume reset it.
     */
    private boolean showDialogFlag = false;
    /**
     * Set by Download when a file arrives; reset in onStart and onResume.
     */
    protected boolean downloadJobFlag = false;

    /**
     * Overlay panel inflated from showlayout in init and centred in rootView. It holds a spinner,
     * an error image and one line of text.
     */
    private RelativeLayout mShowPlant;
    private ProgressBar mShowBar;
    private ImageView mShowImg;
    private TextView mShowText;

    public static final int DRAWABLE_ICON = 0;
    public static final int DRAWABLE_BG = 1;

    /**
     * Title and message pair carried in msg.obj of a SHOW_DIALOG message. When present, it is
     * shown instead of the INFO or ERROR dialogs.
     */
    public class DialogInfo {

        public String title;
        public String message;

        public DialogInfo(String title, String message) {
            this.title = title;
            this.message = message;
        }

    }

    /**
     * Hook for what-codes the handler does not handle itself. It runs on the handler's thread, so
     * views may be changed here.
     */
    protected void onHandleMessage(Message msg) {

    }


    /**
     * Saves uri into file through HttpConnecter. If that succeeds while the activity runs, it sets
     * downloadJobFlag and posts REFRESH, so onRefresh runs on the handler's thread.
     */
    public class Download implements Runnable {
        private File file;
        private String uri;

        public Download(File file, String uri) {
            this.file = file;
            this.uri = uri;
        }

        @Override
        public void run() {
            // A download that starts while the activity is not running is skipped. A failed
            // download is logged and sends no message.
            if (!runningFlag) {
                return;
            }
            
            try {
                boolean isCompleted = HttpConnecter.download(file, uri);
                
                if (isCompleted && runningFlag) {
                    downloadJobFlag = true;
                    sendMessage(BaseActivity.REFRESH);
                }
            } catch (Exception e) {
                // 下载失败
                LogDebugger.error(TAG, e.toString());
            }
        }
    }

    /**
     * One HTTP call together with its UI. It schedules the progress panel, optionally waits, sends
     * a GET or POST, parses a JSON object reply and routes it to onSuccess or onFailure, which
     * subclasses override.
     */
    public class Request implements Runnable {
        private String uri;
        /**
         * Every constructor ends in the seven-argument one, which overwrites these initial values,
         * so formparams and attachments may be null.
         */
        private String method = "get";
        private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
        private List<File> attachments = new ArrayList<File>();
        /**
         * Only changes arg1 of the SHOW_PROGRESS message posted in run.
         */
        private boolean cancelable;
        private boolean needProgress = true; // 请求需要显示进度条
        private long delayMillis;

        /**
         * GET with no parameters, cancelable, no delay and with the progress panel.
         */
        public Request(String uri) {
            this(uri, "get", null);
        }

        /**
         * The request stays cancelable; only the panel can be switched off.
         */
        public Request(String uri, boolean needProgress) {
            this(uri, "get", null, null, true, 0, needProgress);
        }

        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams) {
            this(uri, method, formparams, null, true);
        }

        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams, List<File> attachments) {
            this(uri, method, formparams, attachments, true);
        }

        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams,
                       List<File> attachments, boolean cancelable) {
            this(uri, method, formparams, attachments, cancelable, 0, true);
        }

        /**
         * Every other constructor delegates here.
         */
        public Request(String uri, String method,
                       ArrayList<NameValuePair> formparams, List<File> attachments,
                       boolean cancelable, long delayMillis, boolean needProgress) {
            super();
            this.uri = uri;
            this.method = method;
            this.formparams = formparams;
            this.attachments = attachments;
            this.cancelable = cancelable;
            this.delayMillis = delayMillis;
            this.needProgress = needProgress;
        }

        /**
         * Runs on whatever thread executes run, so view changes must go through sendMessage.
         */
        protected void onSuccess(Map<?, ?> dataModel) {

        }

        /**
         * Default: posts SHOW_DIALOG with arg1 INFO and no obj. The handler then calls
         * showAlertDialog(INFO), which shows mDialogTitle and the server "msg" stored in
         * mDialogMessage.
         */
        protected void onFailure(Map<?, ?> dataModel) {
            sendMessage(BaseActivity.SHOW_DIALOG, BaseActivity.INFO, BaseActivity.ERROR);
        }

        @Override
        public void run() {
            // When not running, no panel is shown and no callback runs.
            if (!runningFlag) {
                return;
            }

            // The panel is scheduled 100 ms ahead; a non-cancelable request marks the message with
            // arg1 = 1.
            if (cancelable) {
                if (needProgress) {
                    sendMessageDelayed(BaseActivity.SHOW_PROGRESS, 100);
                }
            } else {
                if (needProgress) {
                    sendMessageDelayed(BaseActivity.SHOW_PROGRESS, 1, 1, 100);
                }
            }

            activeThreadNum++;

            // The wait comes after the panel is scheduled, so the panel covers the delay. An
            // interrupt only ends the wait early.
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                }
            }
            System.out.println("Request "+uri);
            String res = null;
            MD5Util.md5(getFullUri(uri,formparams));
            try {
                // Method names are matched exactly and case-sensitively. For "get" the formparams
                // go in the query (getFullUri); the log above shows only uri, never their values.
                if (method.equals("get")) {
                    res = HttpConnecter.get(getFullUri(uri, formparams));
                } else if (method.equals("post")) {
                    res = HttpConnecter.post(uri, formparams);
                }
            } catch (Exception e) {
                // 连接失败
                LogDebugger.error(TAG, e.toString());
            }

            // Only a reply framed by braces is parsed. A null reply goes to the else branch, and
            // so do an array or an HTML page. A null reply comes from a connection error or a
            // method other than "get"/"post".
            if (res != null && res.startsWith("{") && res.endsWith("}")) {
                Map<?, ?> dataModel = JsonUtils.bindDataToModel(res);

                if (dataModel != null) {
                    // Success means status begins with "true": "true" passes, while a null, empty
                    // or "false" status goes to onFailure.
                    String status = (String) dataModel.get("status");
                    // Keeps the server message for the INFO dialog that the default onFailure
                    // opens.
                    mDialogMessage = (String) dataModel.get("msg");

                    if (!StringUtils.isNull(status) && status.startsWith("true")) {
                        // 请求成功
                        if (runningFlag) {
                            onSuccess(dataModel);
                        }
                    } else {
                        if (runningFlag) {
                            onFailure(dataModel);
                        }
                    }
                } else {
                    // Reached when the text looked like a JSON object but bindDataToModel returned
                    // no map.
                    onFailure(null);
                }

                // Posted 200 ms after the reply, so it lands after this request's SHOW_PROGRESS.
                // For example, a start at T puts SHOW at T+100; a reply at T+10 puts REMOVE at
                // T+210, so a fast reply does not leave the panel up.
                if (needProgress) {
                    sendMessageDelayed(BaseActivity.REMOVE_PROGRESS, 200);
                }
            } else {
                // With a progress panel, a failed connection turns the panel into the error view,
                // and tapping it retries; so too when the user left meanwhile, not a spinner.
                // Without one, onFailure(null) runs instead while the activity is running.
                if (needProgress) {
                    // 连接失败
                    sendMessageDelayed(BaseActivity.NETWORK_ERROR, 200);
                } else if (runningFlag) {
                    onFailure(null);
                }
            }

            activeThreadNum--;
        }
    }

    /**
     * What-codes handled by mHandler. Any other code goes to onHandleMessage, so subclass codes
     * must avoid 0 to 5. INFO and ERROR are arg1 values for SHOW_DIALOG, not codes.
     */
    public static final int SHOW_PROGRESS = 0;
    public static final int REFRESH = 1;
    public static final int SHOW_DIALOG = 2;
    public static final int REMOVE_PROGRESS = 3;
    public static final int NETWORK_ERROR = 4;
    public static final int REFRESH_LIST = 5;
    public static final int INFO = 100;
    public static final int ERROR = 200;

    private String mDialogTitle, mDialogMessage;
    private static String mError = "Error";

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * looper of the thread that creates the activity. Every view change that Request and Download
     * ask for happens here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyFlag) {
                return;
            }

            switch (msg.what) {

                // Spinner shown, error image and text hidden. Tapping does nothing in this state,
                // because the click listener needs the bar invisible.
                case BaseActivity.SHOW_PROGRESS:
                    if (mShowPlant != null) {
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.VISIBLE);
                        mShowImg.setVisibility(View.INVISIBLE);
                        mShowText.setText("");
                        mShowText.setVisibility(View.GONE);
                    }
                    break;

                case BaseActivity.SHOW_DIALOG:
                    // A second dialog request while one is open is dropped, not queued.
                    if (showDialogFlag) {
                        return;
                    }
                    showDialogFlag = true;

                    DialogInfo dialogInfo = (DialogInfo) msg.obj;

                    if (dialogInfo != null) {
                        new AlertDialog.Builder(BaseActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(dialogInfo.title)
                                .setMessage(dialogInfo.message)
                                .setOnCancelListener(new AlertDialog.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showDialogFlag = false;
                                    }
                                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showDialogFlag = false;
                                    }
                                }).show();
                    } else {
                        // Without a DialogInfo, arg1 picks the INFO, ERROR or fallback dialog.
                        showAlertDialog(msg.arg1);
                    }
                    break;

                case BaseActivity.REMOVE_PROGRESS:
                    if (mShowPlant != null) {
                        // Drops any SHOW_PROGRESS still queued, such as one from a request started
                        // less than 100 ms ago, so it cannot reopen the panel after it is hidden.
                        mHandler.removeMessages(BaseActivity.SHOW_PROGRESS);
                        mShowPlant.setVisibility(View.INVISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                    }

                    if (activeThreadNum <= 0) {
                        activeThreadNum = 0;
                    }

                    break;

                case BaseActivity.NETWORK_ERROR:
                    // Error view: image and app_wait_error text shown, bar hidden. The hidden bar
                    // arms the tap-to-retry listener set in init.
                    if (mShowPlant != null) {
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                        mShowImg.setVisibility(View.VISIBLE);
                        mShowText.setText(R.string.app_wait_error);
                        mShowText.setVisibility(View.VISIBLE);
                    }
                    break;

                case BaseActivity.REFRESH:
                    onRefresh();
                    break;

                case BaseActivity.REFRESH_LIST:
                    onRefreshList();
                    break;

                default:
                    onHandleMessage(msg);
                    break;

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first activity created fills the shared static.
        if (mResources == null) {
            mResources = getResources();
        }

        // 内部初始化
        init();
    }

    @Override
    public void onStart() {
        super.onStart();
        runningFlag = true;
        // Subclasses start loading here on every start, including a return from another activity,
        // so this may run many times.
        onPrepareData();
        downloadJobFlag = false;// 置false
        LogDebugger.info(TAG, "onStart " + mClassName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left open across a pause no longer blocks new ones.
        showDialogFlag = false;
        runningFlag = true;//   运行标志
        downloadJobFlag = false;
        LogDebugger.info(TAG, "onResume " + mClassName);
    }

    @Override
    public void onPause() {
        super.onPause();
        runningFlag = false;
        LogDebugger.info(TAG, "onPause " + mClassName);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish so closing uses these slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onStop() {
        super.onStop();
        runningFlag = false;
        LogDebugger.info(TAG, "onStop " + mClassName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFlag = true;
        LogDebugger.info(TAG, "onDestroy " + mClassName);
        System.gc();
    }

    public void onPrepareData() {

    }

    protected void onRefresh() {

    }

    public void onRefreshList() {

    }

    /**
     * INFO shows mDialogTitle and mDialogMessage, ERROR shows the static mError text, and any
     * other value shows a fallback dialog. Each one clears showDialogFlag on OK or cancel.
     */
    protected void showAlertDialog(int what) {
        switch (what) {
            case INFO:
                AlertDialog.Builder b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(mDialogTitle)
                        .setMessage(mDialogMessage)
                        .setOnCancelListener(new AlertDialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        });
                AlertDialog dialog = b.create();
                dialog.show();

                break;
            case ERROR:
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
                        .setMessage(mError)
                        .setOnCancelListener(new AlertDialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create().show();
                break;

            default:
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
                        .setTitle("No Such Dialog")
                        .setMessage("Oops")
                        .setOnCancelListener(new AlertDialog.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * The pairs are URL-encoded and joined in list order. "a" with (x,1),(y,2) becomes "a?x=1&y=2".
     * A null or empty list returns uri unchanged.
     */
    public String getFullUri(String uri, ArrayList<NameValuePair> formparams) {
        if (formparams != null && formparams.size() > 0) {
            uri = uri + "?";
            for (int i = 0; i < formparams.size(); i++) {
                if (i != 0) {
                    uri += "&";
                }
                NameValuePair nameValuePair = formparams.get(i);
                uri += Uri.encode(nameValuePair.getName()) + "=" + Uri.encode(nameValuePair.getValue());
            }
        }
        return uri;
    }

    /**
     * 内部初始化
     */
    protected void init() {
        mClassName = this.getClass().getSimpleName();
        LogDebugger.info(TAG, "onCreateView " + mClassName);

        // The layout is the class name lowercased with the 8-character "Activity" suffix cut off:
        // LoginActivity becomes "login", giving R.layout.login. A name shorter than 8 characters
        // makes end negative, and substring then throws.
        int end = mClassName.length() - 8;  // 去掉 Activity 8个字符
        mLayoutResId = mResources.getIdentifier(
                mClassName.toLowerCase(Locale.ENGLISH).substring(0, end), "layout", getPackageName());

        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout root must be a RelativeLayout or this cast fails; the panel later relies on
        // CENTER_IN_PARENT.
        rootView = (RelativeLayout) mLayoutInflater.inflate(mLayoutResId, null, false);
        setContentView(rootView);
        toast = new ToastUtil(this);

        // Inflated with rootView as parent but not attached, so showlayout's own size becomes
        // layout params that can be copied below.
        mShowPlant = (RelativeLayout) mLayoutInflater.inflate(R.layout.showlayout,
                rootView, false);
        mShowBar = (ProgressBar) mShowPlant.findViewById(R.id.show_bar);
        mShowImg = (ImageView) mShowPlant.findViewById(R.id.show_img);
        mShowText = (TextView) mShowPlant.findViewById(R.id.show_txt);

        // Keeps the panel's size from showlayout and adds centring.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mShowPlant.getLayoutParams());
        p.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Taps act only in the error view, where the bar is invisible; they call onPrepareData to
        // retry.
        mShowPlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowBar.getVisibility() == View.INVISIBLE) {
                    onPrepareData();
                }
            }
        });

        mShowPlant.setVisibility(View.INVISIBLE);
        // Added last, so it draws above the subclass content.
        rootView.addView(mShowPlant, p);

        // Looked up after setContentView, so only views in the subclass layout are found.
        mBack = (ImageView) findViewById(R.id.back);
        //如果不为空才给监听
        if(mBack!=null){
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.this.finish();
                }
            });
        }
        mFunc = (ImageView) findViewById(R.id.func);

        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.sub_title);
        app_btn_func = (Button) findViewById(R.id.app_btn_func);
        //状态栏和标题栏同颜色
        StatusBarUtil.setColor(BaseActivity.this,getResources().getColor(R.color.app_color_blue),255 );
    }

    protected void handleFuncClick() {

    }

    /**
     * Overload of Activity.setTitle for String. It changes only the title TextView and ignores a
     * null title or a missing view.
     */
    public void setTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }

    }

    /**
     * The sub-title becomes visible only once text is set.
     */
    public void setSubTitle(String subTitle) {
        if (mSubTitle != null && subTitle != null) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Button and image share one slot: showing the button hides the image.
     */
    public void setFuncBtn(String strFunc) {
        if (app_btn_func != null && strFunc != null) {
            app_btn_func.setText(strFunc);
            app_btn_func.setVisibility(View.VISIBLE);
            if(mFunc!=null)
            mFunc.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the image hides the button.
     */
    public void setFuncImg(int resId) {
        if (mFunc != null) {
            mFunc.setImageResource(resId);
            mFunc.setVisibility(View.VISIBLE);
            if(app_btn_func!=null)
            app_btn_func.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the runnable to RequestExecutor, as in doAsync(new Request(url) { ... }).
     */
    protected void doAsync(Runnable runnable) {
        RequestExecutor.doAsync(runnable);
    }

    protected String[] getStringArray(int id) {
        return mResources.getStringArray(id);
    }

    /**
     * Reads through the shared static Resources.
     */
    protected Drawable getDrawableV4(int id) {
        return mResources.getDrawable(id);
    }

    /**
     * These wrappers take a Message from mHandler's pool, so every message lands in the handler
     * above.
     */
    protected final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    protected final void sendMessage(int what, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
    }

    protected final void sendMessageDelayed(int what, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
    }

    protected final void sendMessageDelayed(int what, int arg1, int arg2, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delayMillis);
    }

    protected final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    protected final void sendMessageDelayed(int what, Object obj, long delayMillis) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, obj), delayMillis);
    }

    protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * Removes every queued message with this code, for example a pending SHOW_PROGRESS.
     */
    protected final void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

}
