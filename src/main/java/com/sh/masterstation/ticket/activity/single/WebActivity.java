/*
 * Shows a page in BaseWebActivity's web view and provides openWeb, the static entry that starts
 * it. openWeb builds the intent: links on the same host as Config.DOMAIN get isHideTitle=Y, plus a
 * tid fetched by the getTokenTid request when a token is held; other hosts open unchanged.
 * initData then reads the url, title and postData extras. init loads the url by GET, or by POST
 * when postData is present.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sh.masterstation.ticket.base.BaseWebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.network.RequestExecutor;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;

import java.net.URL;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebActivity extends BaseWebActivity {

    /**
     * A null or empty value selects loadUrl in init; neither openWeb variant puts this extra.
     */
    String postData = "";

    @Override
    public void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            // addUrlSuffix here only converts its argument to a string, so a missing url extra
            // becomes the text null.
            url = addUrlSuffix(url);
            postData = intent.getStringExtra("postData");
        }
        mBack.setVisibility(View.VISIBLE);

        this.setTitle("" + title);
    }

    @Override
    protected void init() {
        super.init();
        if (StringUtils.isNull(postData)) {
            mWebView.loadUrl(url);
        } else {
            LogDebugger.println("postDat=" + postData);
            // The POST body is the UTF-8 bytes of postData.
            mWebView.postUrl(url, EncodingUtils.getBytes(postData, "utf-8"));
           
        }

    }

    @Override
    public String addUrlSuffix(String url) {
        return "" + url;
    }

    /**
     * 跳转到指定Activity
     *
     * @param act
     * @param url
     * @param title
     */
    public static void openWeb(Activity act, final String url,
                               final String title) {
        // -999 is the sentinel for startActivity rather than startActivityForResult.
        openWeb(act,url,title,-999);
    }

    /**
     * 跳转到指定Activity
     *
     * @param act
     * @param url
     * @param title
     */

    public static void openWeb(final Activity act, final String url,
                               final String title, final int requestCode) {


        // A null activity or an empty url opens nothing.
        if (act == null || StringUtils.isNull(url)) {
            return;
        }

        String host = "";
        try {
            // A url that fails to parse leaves its host empty. If Config.DOMAIN also fails, both
            // hosts are empty and the url is treated as on-site.
            host = new URL(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String configHost = "";
        try {
            configHost = new URL(Config.DOMAIN).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 站内地址处理
        if (host.equals(configHost)) {

            if (!StringUtils.isNull(Config.token)) {// 如果已经登录,则用当前登录token换取tid
                HttpRequest2 request = new HttpRequest2(
                        "getTokenTid", "") {

                    @Override
                    protected void onSuccess(Map<?, ?> succMap) {
                        String data = (String) succMap.get("data");
                        // Empty data opens nothing and shows no toast.
                        if (!StringUtils.isNull(data)) {
                            String value = JsonUtils.getValue(data, "entity");
                            // For example, a url ending in /page becomes
                            // /page?tid=T&isHideTitle=Y, while /page?a=1 becomes
                            // /page?a=1&tid=T&isHideTitle=Y. indexOf must be above 0, so a url
                            // that starts with ? gets a second ?.
                            String _url = url + "?tid=" + value
                                    + "&isHideTitle=Y";
                            if (url.indexOf("?") > 0) {
                                _url = url + "&tid=" + value
                                        + "&isHideTitle=Y";
                            }
                            Intent intent = new Intent(act, WebActivity.class);
                            intent.putExtra("title", "" + (title == null ? ""
                                    : title));
                            intent.putExtra("url", _url);
                            if (requestCode == -999) {
                                act.startActivity(intent);

                            } else {
                                act.startActivityForResult(intent, requestCode);
                            }

                            return;
                        }
                    }

                    @Override
                    protected void onFailure(Map<?, ?> failMap) {

                        // Shows the server's msg when present, else a default toast; the page is
                        // not opened in either case.
                        if (failMap != null
                                && !StringUtils
                                .isNull((String) failMap.get("msg"))) {
                            // 显示服务端返回的错误信息
                            String msg = (String) failMap.get("msg");
                            ToastUtil toastUtil = new ToastUtil(act);
                            toastUtil.showToast(act, "" + msg);
                        } else {
                            // 无错误信息时的默认提示
                            ToastUtil toastUtil = new ToastUtil(act);
                            toastUtil.showToast(act, "请求失败");
                        }

                    }
                };
                RequestExecutor.doAsync(request);
            } else {

                String _url = url + "?isHideTitle=Y";
                if (url.indexOf("?") > 0) {
                    _url = url + "&isHideTitle=Y";
                }
                Intent intent = new Intent(act, WebActivity.class);
                intent.putExtra("title", "" + (title == null ? "" : title));
                intent.putExtra("url", _url);
                if (requestCode == -999) {
                    act.startActivity(intent);

                } else {
                    act.startActivityForResult(intent, requestCode);
                }
            }
        } else {
            // 站外地址处理
            Intent intent = new Intent(act, WebActivity.class);
            intent.putExtra("title", "" + (title == null ? "" : title));
            intent.putExtra("url", url);
            if (requestCode == -999) {
                act.startActivity(intent);

            } else {
                act.startActivityForResult(intent, requestCode);
            }
        }

    }

}
