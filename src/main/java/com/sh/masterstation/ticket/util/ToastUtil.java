package com.sh.masterstation.ticket.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts. Callers call it from worker threads too, so the toast is always shown from
 * the main looper.
 */
public class ToastUtil {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Toast toast;

	public ToastUtil(Context context) {
	}

	public void showToast(final Context context, final String text) {
		if (context == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}

	public void showToast(Context context, int resId) {
		if (context == null)
			return;
		showToast(context, context.getString(resId));
	}
}
