/*
 * Hosts a WebView page and exposes this activity to page script as the bridge named appjs. The
 * bridge is limited to pages whose scheme, host and port match Config.DOMAIN. init reads subclass
 * data through initData, configures the WebView and attaches the two client classes.
 * MyWebViewClient routes every link: it adds or removes the bridge and the bearer token per page,
 * and it hands non-web links to other apps. MyWebChromeClient turns confirm into a dialog and
 * alert into a toast. Bridge methods finish with a result, go back, reload or log out through a
 * handler message.
 */
package com.sh.masterstation.ticket.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.AppMainActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.SharedUtil;
import com.sh.masterstation.ticket.util.StringUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BaseWebActivity extends BaseActivity {
	private static final String TAG = "BaseWebActivity";
	public WebView mWebView;

	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;
	public String url = "";
	public String title = "";
	private String insertJavaScript = "";

	private boolean isLoaded = false;
	/**
	 * Message code handled in onHandleMessage; appLogout only posts it.
	 */
	final int MSG_LOGOUT = 1100;

	public BaseWebActivity() {
		super();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Logout clears the token both in memory and in shared preferences, closes this page and
		// switches the main activity to tab 0.
		if (msg.what == MSG_LOGOUT) {
			Config.token = "";
			SharedUtil.setSharedPreferences(this, "SHARE_TOKEN", "");
			finish();
			AppMainActivity.mAppMainActivity.setTab(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	protected void init() {
		super.init();
		// initData runs first so that a subclass can set url before the bridge check below. If url
		// is still empty, isAppPage returns false and no bridge is added.
		initData();
		mWebView = (WebView) rootView.findViewById(R.id.app_web_show_url);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

		// Pages are always fetched from the network, never from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		String userAgent = webSettings.getUserAgentString();
		// The appended marker appears in the User-Agent of every request this WebView makes.
		webSettings.setUserAgentString(userAgent + ";ticket_app/android;");

		// appjs is given only to the app's own pages; each later link decides again in shouldOverrideUrlLoading.
		if (isAppPage(url)) {
			mWebView.addJavascriptInterface(this, "appjs");
		}
		mMyWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mMyWebViewClient);// 关键点
		mMyWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// 启用第三方cookie
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// setAcceptThirdPartyCookies exists only from Lollipop on; any exception from the
			// cookie setup is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.setAcceptThirdPartyCookies(mWebView, true);
			}
			cookieManager.setAcceptCookie(true);
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void openBrowser(final String url) {
		// Failures, such as no app handling the uri, are printed and not rethrown.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 后退 (page script calls it on the bridge thread: the WebView is used on the UI thread)
	 */
	@JavascriptInterface
	public void doGoBack() {
		runOnUiThread(new Runnable() {
			public void run() {
				// With no history left, back closes the activity.
				if (mWebView != null && mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					doCloseWeb();
				}
			}
		});
	}

	/**
	 * 关闭网页
	 */
	@JavascriptInterface
	public void doCloseWeb() {
		finish();
	}

	/**
	 * 刷新 (on the UI thread, as doGoBack)
	 */
	@JavascriptInterface
	public void doRefresh() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView != null) {
					mWebView.reload();
				}
			}
		});
	}

	@JavascriptInterface
	public void setSeat(String seat) {
		LogDebugger.println("setSeat " + seat);
		Intent intent = new Intent();
		intent.putExtra("seat", seat);
		setResult(RESULT_OK, intent);
		finish();
	}

	@JavascriptInterface
	public void appLogout() {
		LogDebugger.println("logout ");
		// Called from page script, so the logout work is deferred to onHandleMessage through
		// MSG_LOGOUT.
		sendMessage(MSG_LOGOUT);
	}

	/**
	 * 绑定电话回调
	 * @param isSuccess
	 */
	@JavascriptInterface
	public void phoneBindingResult(String isSuccess) {
		// Only the exact string "Y" counts as success; anything else, null included, returns
		// RESULT_CANCELED.
		if ("Y".equals(isSuccess)) {
			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through doGoBack and is consumed, so it steps back through page history
		// before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doGoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
		if (mWebView != null) {
			try {
				// WebView.onPause is looked up and called by reflection; any failure is printed
				// and the activity still pauses.
				Method method = mWebView.getClass().getMethod("onPause");
				method.invoke(mWebView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		try {
			Method method = mWebView.getClass().getMethod("onResume");
			method.invoke(mWebView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		try {
			if (mWebView != null) {
				// Loading a blank page first stops the current page before destroy. Clearing the
				// field afterwards makes the bridge's null checks skip the WebView.
				mWebView.loadUrl("about:blank");// 加载空白页以停止当前页面
				mWebView.removeAllViews();
				mWebView.clearView();
				mWebView.setVisibility(View.GONE);
				mWebView.destroy();
				if (rootView != null) {
					rootView.removeView(mWebView);
				}
				mWebView = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private class MyWebViewClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			// The .apk test uses the raw url. Such links open in another app and skip both the
			// progress indicator and the token injection.
			String webUrl = addUrlSuffix(url);
			if (!StringUtils.isNull(webUrl)
					&& url.toLowerCase().endsWith(".apk")) {
				openBrowser(webUrl);
				return;
			}
			sendMessage(SHOW_PROGRESS);
			// The token is handed to page script through saveToken, but only on app pages and only
			// when the token is non-empty.
			if (!StringUtils.isNull(Config.token) && isAppPage(url)) {
				view.loadUrl("javascript:saveToken('Bearer " + Config.token
						+ "')");
			}
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoaded = true;
			// Pairs with the SHOW_PROGRESS sent in onPageStarted.
			sendMessage(REMOVE_PROGRESS);
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with an inline message whose font size comes from the app's
			// title text dimension.
			int textSize = getResources().getDimensionPixelSize(
					R.dimen.app_text_size_title);
			mWebView.loadData(
					"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head>"
							+ "<body style='text-align:center;line-height:300px;font-size: " + textSize
							+ "px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
					"text/html; charset=UTF-8", "UTF-8");
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// addUrlSuffix returns the url unchanged here; a subclass can override it to rewrite
			// every link.
			url = addUrlSuffix(url);

			Uri myUri = Uri.parse(url);
			String strScheme = myUri.getScheme();
			// Web links load in this WebView, and the bridge follows the target page, so leaving
			// the app's site removes appjs.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// The token and appjs go only to the app's own pages.
				if (isAppPage(url)) {
					view.addJavascriptInterface(BaseWebActivity.this, "appjs");
				} else {
					view.removeJavascriptInterface("appjs");
				}
				// The token is sent in both the apptoken and Authorization headers, and only to
				// app pages.
				if (!StringUtils.isNull(Config.token) && isAppPage(url)) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("apptoken", "Bearer " + Config.token);
					extraHeaders.put("Authorization", "Bearer " + Config.token);
							
					LogDebugger.println("header Authorization set");
					view.loadUrl(url, extraHeaders);
				} else {
					view.loadUrl(url);
				}
			} else {
				try {
					// 非http链接交给系统处理
					Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
					// 判断是否为发短信
					String[] parts = url.split("\\?body=");

					// An sms link with a body is split at "?body="; for example,
					// sms:123?body=a%20b sends to sms:123 with the body "a b". A link without a
					// scheme leaves strScheme null, and the resulting exception is swallowed by
					// the catch, like a missing handler app.
					if (strScheme.equalsIgnoreCase("sms") && parts.length > 1) {
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(parts[0]));
						intent.putExtra("sms_body",
								URLDecoder.decode(parts[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					}
					view.getContext().startActivity(intent);
				} catch (Exception e) {
					// 如果不想止步于此，可以提醒用户下载安装对应app？？？
				}
			}

			// Returning true in every case means the WebView never loads a link on its own; each
			// load above is explicit.
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String t) {
			super.onReceivedTitle(view, t);
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A window.close() from the page finishes the activity.
			finish();
		}

		@Override
		public boolean onJsConfirm(WebView view, final String url,
				final String message, final JsResult result) {
			// OK confirms; Cancel or dismissing the dialog cancels, so the page's confirm() always
			// gets an answer.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext(), AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("请确认")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			if (message != null) {
				LogDebugger.println("onJsAlert " + message);
				toast.showToast(BaseWebActivity.this, message);
			}
			// The alert is shown as a toast and answered at once, so the page script does not
			// wait.
			result.cancel();
			return true;
		}
	}

	public String addUrlSuffix(String url) {
		return url;
	}

	/** Whether the url is a page of the app's own service: the scheme, host and port of Config.DOMAIN. */
	private static boolean isAppPage(String url) {
		// A null url is parsed as empty, and a uri without a scheme or host then fails the match.
		// Ports must match exactly, so an explicit :443 does not match an implicit port (-1).
		Uri page = Uri.parse(url == null ? "" : url);
		Uri app = Uri.parse(Config.DOMAIN);
		return app.getScheme().equalsIgnoreCase(page.getScheme()) && app.getHost().equalsIgnoreCase(page.getHost())
				&& app.getPort() == page.getPort();
	}

	/**
	 * Hook called at the start of init; it is empty here.
	 */
	public void initData() {

	}

}
