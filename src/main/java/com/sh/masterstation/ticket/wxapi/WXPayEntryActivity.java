package com.sh.masterstation.ticket.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付回调：WeChat starts this activity with the pay answer; its errCode (0 = paid) is passed on
 * by the broadcast the order screens listen for. It handles WeChat's intent as WXEntryActivity does,
 * under its own APP_ID.
 */
public class WXPayEntryActivity extends WXEntryActivity {
	public static String APP_ID = "";

	@Override
	protected String appId() {
		return APP_ID;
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
