/*
 * Keeps a static handle to the running application so other code can reach it, and records the
 * screen size in pixels. Each time the process starts it writes a start-station entry built from a
 * SortModel, plus an empty destination, into shared preferences. getInstance returns null until
 * onCreate has run.
 */
package com.sh.masterstation.ticket;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.sh.masterstation.ticket.model.SortModel;
import com.sh.masterstation.ticket.util.SharedUtil;

public class TicketApplication extends Application {
	private static Context mContext;
	public static final String MESSAGE_LOGIN_OUT = "login_out";
	public static final String MESSAGE_LOGIN_IN = "login_in";
	private static final String PACKAGE = TicketApplication.class.getPackage().getName();
	static final int INIT_SIZE = 100;
	/**
	 * Both sizes stay at INIT_SIZE (100) until initSize runs in onCreate.
	 */
	public static int screenW = INIT_SIZE;
	public static int screenH = INIT_SIZE;

	public static TicketApplication getInstance() {
		if (mContext == null)
			return null;
		return (TicketApplication)mContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works for anything called later in onCreate.
		mContext = this;
		initSize();

		SortModel startStation = new SortModel();
		startStation.setR("上海");
		startStation.setP("上海");
		startStation.setF("Y");

		// Runs on every launch, so a station chosen in an earlier run is replaced with this
		// default; the + "" makes a null JSON string become the text "null".
		SharedUtil.setSharedPreferences(this, "TICKET_START", startStation.getJsonStr() + "");
		SharedUtil.setSharedPreferences(this, "TICKET_END", "");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	void initSize() {
		DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		screenW = metrics.widthPixels;
		screenH = metrics.heightPixels;
	}
}
