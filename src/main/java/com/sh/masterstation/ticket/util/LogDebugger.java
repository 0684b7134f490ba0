/*
 * Sends app messages to Android's log, under tag "ticket" unless a tag is given.
 */
package com.sh.masterstation.ticket.util;

import android.util.Log;

/**
 * Log output. Messages may be null (e.getMessage()).
 */
public class LogDebugger {

	private static final String TAG = "ticket";

	public static void println(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void exception(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}
}
