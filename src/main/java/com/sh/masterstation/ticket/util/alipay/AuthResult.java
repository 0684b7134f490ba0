/*
 * Turns the map returned by an Alipay sign-in into three strings that start empty, so the getters
 * never return null, even when the map or its result entry is absent. The result text is split on
 * '&' into key=value pairs, and only the auth_code and result_code values are kept.
 */
package com.sh.masterstation.ticket.util.alipay;

import java.util.Map;

/**
 * 支付宝授权结果：wraps the map AuthTask.authV2 returns (resultStatus, result, memo). result is
 * "success=true&result_code=200&auth_code=...&..."; removeBrackets strips quotes around values.
 */
public class AuthResult {

	private String resultStatus = "";
	private String resultCode = "";
	private String authCode = "";

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		if (rawResult.get("resultStatus") != null) {
			resultStatus = rawResult.get("resultStatus");
		}
		String result = rawResult.get("result");
		if (result == null) {
			return;
		}
		for (String pair : result.split("&")) {
			// A pair with no '=' is skipped; a value that holds '=' keeps everything after the
			// first one.
			int pos = pair.indexOf('=');
			if (pos < 0) {
				continue;
			}
			String value = pair.substring(pos + 1);
			// The length check stops a lone quote from reaching substring(1, 0), which would
			// throw.
			if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
				value = value.substring(1, value.length() - 1);
			}
			if (pair.startsWith("auth_code=")) {
				authCode = value;
			} else if (pair.startsWith("result_code=")) {
				resultCode = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
