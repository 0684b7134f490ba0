// STAND-IN for the Alipay SDK's AuthTask (the SDK is not available here). Nobody signs in:
// authV2 answers as if the user cancelled (resultStatus 6001). Only tests may set GRANTED.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

	/** Set by tests only: authV2 answers a granted sign-in carrying AUTH_CODE. */
	public static boolean GRANTED = false;
	public static String AUTH_CODE = "";

	public AuthTask(Activity activity) {
	}

	public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (GRANTED) {
			result.put("resultStatus", "9000");
			result.put("result", "success=true&result_code=200&auth_code=" + AUTH_CODE);
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("result", "");
			result.put("memo", "用户取消");
		}
		return result;
	}
}
