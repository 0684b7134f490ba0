/*
 * Wraps a single private preferences file with overloaded put and get pairs for strings, booleans
 * and longs. Each call opens the file again through the application context, so any Context may be
 * passed in. Writes use apply, which updates memory at once and saves to disk in the background,
 * so a get that follows a set already sees the new value.
 */
package com.sh.masterstation.ticket.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings, all kept in one SharedPreferences file.
 */
public class SharedUtil {

	/**
	 * File name shared by every read and write here; renaming it would leave all values saved
	 * under the old name unread.
	 */
	private static final String NAME = "masterstation_ticket";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void setSharedPreferences(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void setSharedPreferences(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void setSharedPreferences(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static String getSharedPreferencesValue(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static boolean getSharedPreferencesValue(Context context, String key, boolean def) {
		return prefs(context).getBoolean(key, def);
	}

	public static long getSharedPreferencesValue(Context context, String key, long def) {
		return prefs(context).getLong(key, def);
	}
}
