/*
 * Reads the device IMEI and the ANDROID_ID and keeps each in a static field, so later calls skip
 * the system lookup.
 */
package com.sh.masterstation.ticket.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil {

	private static String imei = null;
	private static String android_id = null;

	public static String getImei(Context context) {
		if (null != imei)
			return imei;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null from getDeviceId leaves the cache empty, so the next call asks again. An
			// exception, such as one for a missing permission, returns "" without caching.
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return imei;
	}

	public static String getAndroidId(Context context) {
		if (null != android_id)
			return android_id;

		try {
			// Prefixing "" turns a null result into the text "null", which is then cached.
			android_id = "" + Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return android_id;
	}
}
