/*
 * Inflates a layout picked from the concrete subclass's name and lays a hidden wait/error panel
 * over it. It also drives all overlay and dialog changes through a single Handler. A Request's run
 * posts SHOW_PROGRESS, fetches and parses a JSON body, and calls its onSuccess or onFailure hook.
 * It then posts REMOVE_PROGRESS or NETWORK_ERROR so the handler hides the overlay or switches it
 * to a tap-to-retry error panel. The lifecycle callbacks keep runningFlag and destroyFlag current.
 * These flags decide whether requests start, whether their callbacks fire and whether queued
 * messages are handled at all.
 */
package com.sh.masterstation.ticket.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Fragment基类,完成以下
 *
 * 1、打印生命周期日志
 */
public class BaseFragment extends Fragment {
    /**
     * Uses the runtime class, so log lines carry the concrete subclass name rather than
     * BaseFragment.
     */
    protected String TAG = getClass().getSimpleName();
    protected LayoutInflater mLayoutInflater;
    protected Context mctx;
    private ProgressBar mShowBar;
    private ImageView mShowImg;
    private TextView mShowText;
    public RelativeLayout rootView;
    /**
     * Incremented and decremented inside Request.run; the handler only reads it to clamp it back
     * to zero if it went negative.
     */
    private volatile int activeThreadNum = 0;
    /**
     * True from onStart/onResume until onPause/onStop; Request.run skips starting while false and
     * withholds its success/failure callbacks.
     */
    protected boolean runningFlag = true;
    /**
     * Set in onDestroy; from then on mHandler drops every message, including delayed ones already
     * queued.
     */
    private boolean destroyFlag = false;
    private String mClassName;
    private int mLayoutResId;
    /**
     * The wait/error overlay, inflated once per view and stacked on top of rootView; null until
     * the first onCreateView.
     */
    private RelativeLayout mShowPlant;
    /**
     * Message codes handled by mHandler itself; any other what is passed to onHandleMessage, so
     * subclass codes must avoid 0 to 5.
     */
    public static final int SHOW_PROGRESS = 0x00;
    public static final int REFRESH = 0x01;
    public static final int SHOW_DIALOG = 0x02;
    public static final int REMOVE_PROGRESS = 0x03;
    public static final int NETWORK_ERROR = 0x04;
    public static final int REFRESH_LIST = 0x05;

    /**
     * Dialog kinds for showAlertDialog: INFO shows mDialogTitle and mDialogMessage, ERROR shows
     * the fixed mError text.
     */
    public static final int INFO = 0x64;
    public static final int ERROR = 0xC8;
    public static final int DRAWABLE_ICON = 0x00;
    public static final int DRAWABLE_BG = 0x01;

    /**
     * Passed as the obj of a SHOW_DIALOG message to show a dialog with its own title and text
     * instead of the stored fields.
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
     * Request.run overwrites mDialogMessage with the msg field of every parsed response, so the
     * INFO dialog shows the latest server message.
     */
    private String mDialogTitle;
    private String mDialogMessage;

    /**
     * Set by the SHOW_DIALOG handler and cleared on OK, on cancel and in onResume, so a dialog
     * lost while away cannot block later ones.
     */
    private boolean showDialogFlag = false;

    private static String mError = "Error";

    protected boolean downloadJobFlag = false;

    /**
     * Static, so every BaseFragment instance shares the Resources taken from the first one
     * created; onCreateView, getStringArray and getDrawableV4 depend on onCreate having run.
     */
    private static android.content.res.Resources mResources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mResources == null) {
            mResources = getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 界面展开
        mClassName = getClass().getSimpleName();
        LogDebugger.info(TAG, "onCreateView " + mClassName);
        // 布局名由类名去掉Fragment后缀并转为小写得到
        int endIndex = mClassName.length() - "Fragment".length();
        String layoutName = mClassName.toLowerCase(Locale.ENGLISH).substring(0, endIndex);
        // getIdentifier returns 0 when no layout has that name, and inflating 0 then fails; each
        // subclass needs a matching layout whose root is a RelativeLayout for the cast below.
        mLayoutResId = mResources.getIdentifier(layoutName, "layout", getActivity().getPackageName());
        mLayoutInflater = inflater;
        mctx = getContext();
        // 加载根布局
        rootView = (RelativeLayout) inflater.inflate(mLayoutResId, container, false);

        // 把等待界面加载到内存中，待网络请求时显示
        mShowPlant = (RelativeLayout) inflater.inflate(R.layout.showlayout, container, false);
        mShowBar = (ProgressBar) mShowPlant.findViewById(R.id.show_bar);
        mShowImg = (ImageView) mShowPlant.findViewById(R.id.show_img);
        mShowText = (TextView) mShowPlant.findViewById(R.id.show_txt);
        // Copies the overlay's own width and height and centers it inside rootView.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mShowPlant.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Clicks only reach the overlay while it is visible, and the spinner is hidden then only
        // in the NETWORK_ERROR state, so tapping the error panel retries through onPrepareData.
        mShowPlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowBar.getVisibility() == View.INVISIBLE) {
                    onPrepareData();
                }
            }
        });
        // Starts hidden and is added last, so when shown it draws above everything else in the
        // layout.
        mShowPlant.setVisibility(View.INVISIBLE);
        rootView.addView(mShowPlant, layoutParams);

        toast = new ToastUtil(getActivity());

        // Runs after rootView, the overlay and toast exist but before this method returns, so
        // getView() is still null here and overrides must reach views through rootView.
        this.init();

        return rootView;
    }

    public ToastUtil toast;

    @Override
    public void onStart() {
        super.onStart();
        this.runningFlag = true;
        this.downloadJobFlag = false;
        LogDebugger.info(TAG, "onStart " + mClassName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a dialog guard that may have been left set by a dialog dismissed while the
        // fragment was away.
        this.showDialogFlag = false;
        this.runningFlag = true;
        this.downloadJobFlag = false;
        LogDebugger.info(TAG, "onResume " + mClassName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops new requests from starting and in-flight ones from calling onSuccess/onFailure;
        // their overlay messages are still posted.
        this.runningFlag = false;
        LogDebugger.info(TAG, "onPause " + mClassName);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.runningFlag = false;
        LogDebugger.info(TAG, "onStop " + mClassName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 删除界面所有视图
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }
        LogDebugger.info(TAG, "onDestroyView " + mClassName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once set, mHandler ignores every message, so late network replies cannot touch a dead
        // fragment.
        this.destroyFlag = true;
        LogDebugger.info(TAG, "onDestroy " + mClassName);
        System.gc(); // 回收内存
    }

    /**
     * 初始化函数，在onCreateView中调用
     */
    protected void init() {

    }

    /**
     * 准备数据，给定数据列表初始值 (点击异常页面后执行)
     */
    public void onPrepareData() {
    }

    /**
     * 重画列表视图
     */
    protected void onRefresh() {
    }

    ;

    /**
     * 重画列表视图
     */
    protected void onRefreshList() {
    }

    ;

    protected void handleFuncClick() {
    }

    ;

    /**
     * 消息处理
     *
     * @param msg 消息
     */
    protected void onHandleMessage(Message msg) {

    }

    ;

    /**
     * 显示自定义提示框
     *
     * @param msgType 消息类型
     */
    @SuppressWarnings("deprecation")
    protected void showAlertDialog(final int msgType) {
        // Does not set showDialogFlag itself and only clears it on OK or cancel; the SHOW_DIALOG
        // path sets it before calling here.
        switch (msgType) {
            case INFO:
                AlertDialog infoDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_info).setTitle(mDialogTitle)
                        .setMessage(mDialogMessage)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create();
                infoDialog.show();
                break;

            // Shows the fixed mError text with an alert icon and no title.
            case ERROR:
                AlertDialog errorDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert)).setMessage(mError)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create();
                errorDialog.show();
                break;
            // Any other msgType gets a placeholder dialog rather than nothing.
            default:
                AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(getDrawableV4(android.R.drawable.ic_dialog_alert))
                        .setTitle("No Such Dialog").setMessage("Oops")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showDialogFlag = false;
                            }
                        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialogFlag = false;
                            }
                        }).create();
                dialog.show();
        }
    }

    /**
     * Hands the Runnable, usually a Request, to RequestExecutor.
     */
    protected void doAsync(Runnable runnable) {
        RequestExecutor.doAsync(runnable);
    }

    protected String[] getStringArray(int id) {
        return mResources.getStringArray(id);
    }

    /**
     * Reads through the shared static Resources with the single-argument getDrawable, which
     * applies no theme.
     */
    protected Drawable getDrawableV4(int id) {
        return mResources.getDrawable(id);
    }

    /**
     * 发送空消息
     */
    protected final void sendMessage(int what) {
        // Every send helper goes through mHandler, so the resulting UI work runs on the handler's
        // looper no matter which thread calls it.
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }

    /**
     * 发送带有整型参数的消息
     */
    protected final void sendMessage(int what, int arg1, int arg2) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
    }

    protected final void sendMessageDelayed(int what, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
    }

    protected final void sendMessageDelayed(int what, int arg1, int arg2, long delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2), delay);
    }

    /**
     * 发送带有Object对象的消息
     */
    protected final void sendMessage(int what, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, obj));
    }

    /**
     * 发送带有整型个Object对象的消息
     */
    protected final void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
    }

    /**
     * 移除指定类型的消息
     */
    protected final void removeMessages(int what) {
        // Affects only messages not yet delivered.
        mHandler.removeMessages(what);
    }

    /**
     * Joins params as URL-encoded name=value pairs. For example, "list" with (a,1),(b,"x y") gives
     * "list?a=1&b=x%20y". A null or empty list returns uri unchanged.
     */
    public String getFullUri(String uri, ArrayList<NameValuePair> formparams) {
        if (formparams != null && formparams.size() > 0) {
            uri += "?";
            for (int i = 0; i < formparams.size(); i++) {
                if (i != 0) {
                    uri += "&";
                }
                NameValuePair mNameValuePair = formparams.get(i);
                uri += Uri.encode(mNameValuePair.getName()) + "=" + Uri.encode(mNameValuePair.getValue());
            }
        }
        return uri;
    }

    /**
     * 请求类，完成以下工作
     * <p/>
     * 1、打印请求日志
     * <p/>
     * 2、发送请求
     * <p/>
     * 3、解析数据
     * <p/>
     * 4、控制等待页面的显示与隐藏
     * <p/>
     * 5、回调数据处理函数
     * <p/>
     * 6、错误处理
     */
    public class Request implements Runnable {
        /**
         * Picks which SHOW_PROGRESS message run posts: a plain one when true, one with arg1 and
         * arg2 set to 1 when false.
         */
        private boolean cancelable;
        private String uri;
        /**
         * Compared exactly against lowercase "get" and "post" in run.
         */
        private String method = "get";
        private ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();
        private List<File> attachments = new ArrayList<File>();
        /**
         * Time run sleeps after posting the progress message and before the network call; an
         * interrupt ends the sleep early without error.
         */
        private long delayMillis;
        /**
         * When false, run posts no overlay messages at all and a failed fetch goes straight to
         * onFailure.
         */
        private boolean needProgress = true;

        /**
         * GET with a null parameter list, which getFullUri leaves as the bare uri.
         */
        public Request(String uri) {
            this(uri, "get", null);
        }

        /**
         * GET, cancelable, no delay, with the overlay controlled by needProgress.
         */
        public Request(String uri, boolean needProgress) {
            this(uri, "get", null,null,true,0,needProgress);
        }

        public Request(String uri, String method, ArrayList<NameValuePair> formparams) {
            this(uri, method, formparams, null, true);
        }

        public Request(String uri, String method, ArrayList<NameValuePair> formparams,
                       List<File> attachments) {
            this(uri, method, formparams, attachments, true);
        }

        public Request(String uri, String method, ArrayList<NameValuePair> formparams,
                       List<File> attachments, boolean cancelable) {
            this(uri, method, formparams, attachments, cancelable, 0,true);
        }

        public Request(String uri, String method, ArrayList<NameValuePair> formparams,
                       List<File> attachments, boolean cancelable, long delayMillis,boolean needProgress) {
            this.uri = uri;
            this.method = method;
            this.formparams = formparams;
            this.attachments = attachments;
            this.cancelable = cancelable;
            this.delayMillis = delayMillis;
            this.needProgress = needProgress;
        }

        /**
         * Posts SHOW_DIALOG with arg1 INFO and no obj, so the handler calls showAlertDialog(INFO);
         * when datas is null, mDialogMessage keeps whatever value it had before.
         */
        protected void onFailure(Map<?, ?> datas) {
            sendMessage(SHOW_DIALOG, INFO, ERROR);
        }

        /**
         * Called on whichever thread executes run, not through the handler, so overrides that
         * touch views should post back with sendMessage.
         */
        protected void onSuccess(Map<?, ?> datas) {
        }

        @Override
        public void run() {
            // Returns before posting or counting anything, so a request started while paused does
            // nothing and is not retried.
            if (!runningFlag) {
                return;
            }
            // The progress message is delayed by 100 ms, so the overlay appears only once the
            // request has been running that long.
            if (cancelable) {
                if(needProgress) {
                    sendMessageDelayed(BaseFragment.SHOW_PROGRESS, 100);
                }
            } else {
                if(needProgress) {
                    sendMessageDelayed(BaseFragment.SHOW_PROGRESS, 1, 1, 100);
                }
            }

            activeThreadNum++;
            
            if (delayMillis > 0 )
              try {
                Thread.sleep(delayMillis);
              } catch (InterruptedException e1) {}
            
            System.out.println("Request " + uri);
            // 获取请求地址对应的MD5摘要值
            MD5Util.md5(getFullUri(uri, formparams));

            String retdata = null;
            try {
                // Method names are compared exactly. Anything other than lowercase "get" or "post"
                // leaves retdata null. "get" sends the formparams in the query (getFullUri).
                if (method.equals("get")) {
                    retdata = HttpConnecter.get(getFullUri(uri, formparams));
                } else if (method.equals("post")) {
                    retdata = HttpConnecter.post(uri, formparams);
                }
            } catch (Exception ex) {
                retdata = null;
                LogDebugger.error(TAG, ex.toString());
            }

            // Only a body starting with { and ending with } is parsed; null (an exception or an
            // unknown method), JSON arrays and bodies padded with whitespace take the
            // network-error branch.
            if (retdata != null && retdata.startsWith("{") && retdata.endsWith("}")) {
                Map<?, ?> datas = JsonUtils.bindDataToModel(retdata);
                if (datas != null) {
                    // Example: status "true" calls onSuccess, while "false", or a status that
                    // StringUtils.isNull rejects, calls onFailure.
                    String status = (String) datas.get("status");
                    mDialogMessage = (String) datas.get("msg");
                    if (StringUtils.isNull(status) || !status.startsWith("true")) {
                        if (runningFlag) {
                            onFailure(datas);
                        }
                    } else {
                        if (runningFlag) {
                            onSuccess(datas);
                        }
                    }
                } else {
                    // An unparseable object reaches onFailure(null) without the runningFlag check
                    // used above.
                    onFailure(null);
                }
                // Hidden 200 ms later, after the callback has already run.
                if(needProgress) {
                    sendMessageDelayed(REMOVE_PROGRESS, 200);
                }
            } else {
                // Without the overlay there is no retry prompt, so the failure goes straight to
                // onFailure. A fragment left meanwhile still gets the error overlay, so it shows
                // the retry prompt, not the spinner, when the user comes back.
                if(needProgress) {
                    sendMessageDelayed(NETWORK_ERROR, 200);
                } else if (runningFlag) {
                    onFailure(null);
                }
            }

            activeThreadNum--;
        }
    }

    /**
     * Fragment基类消息处理
     * <p/>
     * 1、在销毁时，不再处理消息
     * <p/>
     * 2、控制等待对话框的显示与隐藏
     * <p/>
     * 3、数据更新
     * <p/>
     * 4、控制提示消息框的弹出
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Covers messages posted before onDestroy but delivered after it.
            if (destroyFlag) { // 如果界面已经销毁，不再执行消息
                return;
            }

            switch (msg.what) {

                case SHOW_PROGRESS:
                    // The null check covers messages delivered before onCreateView has built the
                    // overlay.
                    if (mShowPlant != null) {
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.VISIBLE);
                        mShowImg.setVisibility(View.INVISIBLE);
                        mShowText.setText(R.string.app_wait);
                    }
                    break;
                case REFRESH:
                    onRefresh();
                    break;

                case REFRESH_LIST:
                    onRefreshList();
                    break;

                case SHOW_DIALOG:
                    // While a dialog is marked open, a new SHOW_DIALOG is dropped, not queued.
                    if (showDialogFlag)
                        return;

                    showDialogFlag = true;
                    // With no DialogInfo attached, arg1 selects the dialog kind, as in
                    // Request.onFailure.
                    DialogInfo dialogInfo = (DialogInfo) msg.obj;
                    if (dialogInfo != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                                AlertDialog.THEME_HOLO_LIGHT)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setTitle(dialogInfo.title)
                                .setMessage(dialogInfo.message)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showDialogFlag = false;
                                    }
                                })
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                showDialogFlag = false;
                                            }
                                        });
                        builder.show();
                    } else {
                        showAlertDialog(msg.arg1);
                    }
                    break;

                case REMOVE_PROGRESS:
                    if (mShowPlant != null) {
                        // Drops any SHOW_PROGRESS still queued, so the spinner cannot reappear
                        // after this hide. The overlay is hidden without checking activeThreadNum.
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mShowPlant.setVisibility(View.INVISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                    }

                    // Clamps the counter back to zero when decrements outnumbered increments.
                    if (activeThreadNum <= 0) {
                        activeThreadNum = 0;
                    }
                    break;

                case NETWORK_ERROR:
                    if (mShowPlant != null) {
                        // The error panel keeps the overlay visible with the spinner hidden; the
                        // overlay's click listener depends on this state to call onPrepareData.
                        mShowPlant.setVisibility(View.VISIBLE);
                        mShowBar.setVisibility(View.INVISIBLE);
                        mShowImg.setVisibility(View.VISIBLE);
                        mShowText.setVisibility(View.VISIBLE);
                        mShowText.setText(R.string.app_wait_error);
                    }
                    break;
                default:
                    // Codes 0 to 5 are consumed above, so subclasses only see their own codes
                    // here.
                    onHandleMessage(msg);
                    break;
            }
        }

        ;
    };


    ;
}
