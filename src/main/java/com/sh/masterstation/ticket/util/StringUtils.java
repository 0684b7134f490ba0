package com.sh.masterstation.ticket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.math.BigDecimal;

public class StringUtils {

	/** True for null or empty text. */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	public static int str2Int(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long str2Long(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float str2Float(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** a * n in decimal, so money amounts keep their cents. */
	public static float floatMultiply(float a, int n) {
		return new BigDecimal(Float.toString(a)).multiply(new BigDecimal(n)).floatValue();
	}

	/** Decodes Base64 image data; null when it is not an image. */
	public static Bitmap stringtoBitmap(String string) {
		try {
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
			return null;
		}
	}
}
