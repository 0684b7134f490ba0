package com.sh.masterstation.ticket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：WeChat starts this activity with the pay answer; its errCode (0 = paid) is passed on
 * by the broadcast the order screens listen for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String APP_ID = "";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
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
		if (resp.getType() == PayReq.TYPE) {
			Intent intent = new Intent("com.sh.masterstation.ticket.pay.wx.reslut");
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
