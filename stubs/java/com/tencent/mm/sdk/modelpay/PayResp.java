// STAND-IN for the WeChat SDK's PayResp (the SDK is not available here).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public String prepayId;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}
}
