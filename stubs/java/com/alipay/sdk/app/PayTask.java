// STAND-IN for the Alipay SDK's PayTask (the SDK is not available here). No payment is made:
// pay answers as if the user cancelled (resultStatus 6001). Only tests may set PAID.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Set by tests only: pay answers a successful payment (resultStatus 9000). */
	public static boolean PAID = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (PAID)
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
