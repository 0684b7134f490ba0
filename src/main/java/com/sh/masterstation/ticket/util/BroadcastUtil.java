/*
 * Sends an Intent as a broadcast, either at once or after a delay through AlarmManager. A null
 * context or intent makes both methods do nothing.
 */
package com.sh.masterstation.ticket.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {
	public static void sendBroadcast(Context context, Intent intent) {
		if (context == null || intent == null)
			return;

		LogDebugger.info("BroadcastUtil", "sendBroadcast");

		context.sendBroadcast(intent);
	}

	public static void sendBroadcastDelayed(Context context, Intent intent, long delayMillis) {
		if (context == null || intent == null)
			return;

		// FLAG_CANCEL_CURRENT with request code 0 cancels an earlier pending broadcast for a
		// matching intent, so a new call replaces a scheduled one instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		if (pendingIntent != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Zero or a negative delay becomes 1000 ms.
			if (delayMillis < 1)
				delayMillis = 1000;

			try {
				am.set(AlarmManager.RTC_WAKEUP, delayMillis + System.currentTimeMillis(), pendingIntent);
				LogDebugger.info("BroadcastUtil", "sendBroadcastDelayed  time " + delayMillis);
			} catch (Exception e) {
				LogDebugger.exception("sendBroadcastDelayed Exception" + e.toString());
			}
		}
	}
}
