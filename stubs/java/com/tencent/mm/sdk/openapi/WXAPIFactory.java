// STAND-IN for the WeChat SDK (the SDK and WeChat itself are not available here). sendReq answers
// the way WeChat would when the user cancels: it starts the registered app's .wxapi.WXEntryActivity
// (sign-in) or .wxapi.WXPayEntryActivity (pay) with the response (errCode -2) in the extras, which
// that activity hands to handleIntent. Only tests may set GRANTED (errCode 0, sign-in code CODE).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** Set by tests only: requests are granted / paid. */
	public static boolean GRANTED = false;
	public static String CODE = "";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				boolean pay = req instanceof PayReq;
				Bundle b = new Bundle();
				b.putInt("type", req.getType());
				b.putInt("errCode", GRANTED ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
				b.putString("transaction", req.transaction);
				b.putString("openId", req.openId);
				if (pay) {
					b.putString("prepayId", ((PayReq) req).prepayId);
				} else if (req instanceof SendAuth.Req) {
					b.putString("state", ((SendAuth.Req) req).state);
					if (GRANTED)
						b.putString("code", CODE);
				}
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName()
						+ (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"));
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent == null ? null : intent.getExtras();
				if (b == null || !b.containsKey("type"))
					return false;
				BaseResp resp;
				if (b.getInt("type") == PayReq.TYPE) {
					PayResp payResp = new PayResp();
					payResp.prepayId = b.getString("prepayId");
					resp = payResp;
				} else {
					SendAuth.Resp authResp = new SendAuth.Resp();
					authResp.state = b.getString("state");
					authResp.code = b.getString("code");
					resp = authResp;
				}
				resp.errCode = b.getInt("errCode");
				resp.transaction = b.getString("transaction");
				resp.openId = b.getString("openId");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
