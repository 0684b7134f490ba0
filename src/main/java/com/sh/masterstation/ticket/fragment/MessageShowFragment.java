/*
 * Shows a web page in an embedded WebView and lets the signed-in user submit a consultation
 * question beneath it. init reads the member id and user name from the stored user, configures the
 * WebView with script enabled and this object exposed to page script, and wires the question and
 * refresh buttons. Loading happens in onRefresh, which opens url, optionally with the member id
 * appended as a query parameter. The two client classes drive the progress indicator, replace
 * failed loads with an inline notice, keep link navigation inside the view and answer script alert
 * and confirm calls natively. Question sends are throttled by a one-second countdown run through
 * the fragment's message handler, and the button label shows the seconds left.
 */
package com.sh.masterstation.ticket.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.base.BaseFragment;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.RequestConstant;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.Map;

public class MessageShowFragment extends BaseFragment {
    /**
     * Page address used by onRefresh; while it is empty onRefresh loads nothing, so a caller sets
     * it before the refresh runs.
     */
    public String url = "";
    private String memberId = "";
    private String userName = "";
    private WebView mWebView;

    private Button app_btn_refresh;
    private Button app_btn_consult;
    private EditText app_edit_consult;

    //咨询问题提交的 防频繁操作机制
    private final int questionTimeMax = 60;
    /**
     * Seconds left before another question may be sent, with 0 meaning sending is allowed; set to
     * questionTimeMax on send and counted down by onHandleMessage.
     */
    private int questionTime = 0;
    private final int MSG_QUESTION_UPDATE = 1000;

    public boolean isUseMemberIdFilter() {
        return useMemberIdFilter;
    }

    public void setUseMemberIdFilter(boolean useMemberIdFilter) {
        this.useMemberIdFilter = useMemberIdFilter;
    }

    /**
     * When true, onRefresh appends the member id to url as a query string.
     */
    private boolean useMemberIdFilter;

    public MessageShowFragment() {
    }

    @Override
    protected void onHandleMessage(Message msg) {
        if (msg.what == MSG_QUESTION_UPDATE) {
            if (questionTime > 0) {
                questionTime--;
                sendMessageDelayed(MSG_QUESTION_UPDATE, 1000);
                if (app_btn_consult != null) {
                    if (questionTime > 0) {
                        app_btn_consult.setText("(" + questionTime + ")");
                    } else {
                        app_btn_consult.setText("咨询");
                    }
                }

            }
        }
    }

    @Override
    protected void init() {
        // Member id and user name are captured once here and reused by the question request and by
        // onRefresh's query string, so a change of user is only seen after init runs again.
        memberId = Config.getUser(TicketApplication.getInstance()).getMemberId();
        userName = Config.getUser(TicketApplication.getInstance()).getUserName();
        questionTime = 0;
        // Resetting the cooldown to 0 here lets the first tap after init send at once.
        mWebView = (WebView) rootView.findViewById(R.id.app_web_message);
        WebSettings mWebSettings = mWebView.getSettings();
        //set some options
        mWebSettings.setSavePassword(false);
        mWebSettings.setSaveFormData(false);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setJavaScriptEnabled(true);

        // Page script can call this object's @JavascriptInterface methods as ticket.<name>(). Below
        // API 17 script could reach every public method by reflection, so no bridge is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(this, "ticket");
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示


        mWebView.setScrollbarFadingEnabled(false);
        // The cast requires the WebView's parent to be a LinearLayout; the width is pinned to the
        // screen width held on AppMainActivity.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
        layoutParams.width = AppMainActivity.screenWidth;
        mWebView.setLayoutParams(layoutParams);

        app_edit_consult = (EditText) rootView.findViewById(R.id.app_edit_consult);
        app_edit_consult.setLongClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Returning false from onCreateActionMode keeps the selection action mode from
            // starting, so together with the disabled long-click the field offers no copy or paste
            // menu.
            app_edit_consult.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }

        app_btn_consult = (Button) rootView.findViewById(R.id.app_btn_consult);
        app_btn_consult.setText("咨询");
        app_btn_consult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap during the countdown is rejected with a toast before the input is read.
                if (questionTime > 0) {
                    toast.showToast(getActivity(), "请不要频繁操作");
                    return;
                }

                // The text is trimmed before the emptiness check, so a question made only of
                // spaces reaches isNull as an empty string.
                String problem = app_edit_consult.getText().toString().trim();
                if (StringUtils.isNull(problem)) {
                    toast.showToast(getActivity(), "请输入需要咨询的问题");
                    return;
                }
                // The cooldown starts before the request, so repeated taps cannot send the
                // question again while it is in flight. The last step still queued from an
                // ended countdown is dropped, so only one countdown runs.
                questionTime = questionTimeMax;
                removeMessages(MSG_QUESTION_UPDATE);
                sendMessage(MSG_QUESTION_UPDATE);
                doAsync(new Request(RequestConstant.getAddConsultUri(memberId, problem, userName)) {

                    @Override
                    protected void onSuccess(Map<?, ?> resultMap) {
                        // The server's msg is shown as given; a missing key displays as "null"
                        // because of the string concatenation.
                        toast.showToast(getActivity(), "" + resultMap.get("msg"));
                        sendMessage(REFRESH);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> resultMap) {
                        // The remaining cooldown is cut to 2, so while the countdown started on
                        // the click is still running, the button frees about two seconds later
                        // instead of after the full minute.
                        questionTime = 2;
                        if (resultMap != null && !StringUtils.isNull((String) resultMap.get("msg"))) {
                            String msg = (String) resultMap.get("msg");
                            toast.showToast(getActivity(), "" + msg);
                        } else {
                            toast.showToast(getActivity(), "请求失败");
                        }
                    }
                });
            }
        });

        app_btn_refresh = (Button) rootView.findViewById(R.id.app_btn_refresh);
        app_btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage(REFRESH);
            }
        });
    }

    @Override
    public void onPrepareData() {
        // The first load is deferred 200 ms by posting REFRESH through the handler rather than
        // loading here.
        sendMessageDelayed(REFRESH, 200);
    }

    @Override
    public void onRefresh() {
        if (mWebView != null) {
            // With useMemberIdFilter set and member id 123, a url ending in /notice is loaded as
            // /notice?memberId=123.
            if (!StringUtils.isNull(url)) {
                String currentUrl = url;
                if (useMemberIdFilter) {
                    currentUrl += ("?memberId=" + memberId);
                }
                mWebView.loadUrl(currentUrl);
            }

        }
    }

    @JavascriptInterface
    public void app_goBack() {

    }


    /**
     * Web client that ties page loads to the fragment's progress messages and keeps link
     * navigation inside this WebView.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogDebugger.info(TAG, "onPageStarted " + url);

            // Each page start posts SHOW_PROGRESS and each finish posts REMOVE_PROGRESS, so the
            // indicator spans the load.
            sendMessage(SHOW_PROGRESS);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            sendMessage(REMOVE_PROGRESS);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A reported load error swaps the page for an inline UTF-8 HTML notice, so the user
            // sees this message rather than the WebView's own error page.
            mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />" +
                    "</head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>", "text/html; charset=UTF-8", "UTF-8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // only http(s) links are loaded; other schemes are swallowed
            if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            }

            // Returning true for every URL stops the WebView's default handling, so the explicit
            // loadUrl above is the only way a link click navigates.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load; no path here proceeds.
            handler.cancel();

        }
    }

    /**
     * Chrome client that answers page script dialogs with native UI.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Returning true claims the confirm. Each way the dialog closes settles the JsResult:
            // 确认 confirms, while 取消 and a back or outside cancel call cancel, so the page's
            // confirm() call returns and script resumes.
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
            b.setTitle("请确认").setMessage(message)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            b.show();

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts become toasts, and a null message shows nothing.
            if (message != null) {
                toast.showToast(getActivity(), message);
            }

            // The result is settled at once, so script continues without waiting on the toast.
            result.cancel();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {


        }

    }
}
