package com.sh.masterstation.ticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录回调：WeChat starts this activity with its answer; a granted sign-in code is passed on
 * to LoginActivity by the broadcast it listens for.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String APP_ID = "";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, appId());
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	/** The app id WeChat answers for; WXPayEntryActivity has its own. */
	protected String appId() {
		return APP_ID;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
			Intent intent = new Intent("com.sh.masterstation.ticket.login.wx.reslut");
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent);
		}
		finish();
	}
}
