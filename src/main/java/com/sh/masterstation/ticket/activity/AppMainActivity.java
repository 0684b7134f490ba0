/*
 * Hosts four tab screens inside one activity group. Each tab's activity is started through the
 * local activity manager, and its window's decor view is swapped into the container layout. A tab
 * can be switched by a bottom-bar click, by a "tabId" extra on a new intent, or by a
 * BROADCASE_UPDATE_UI broadcast. The last two are posted to mHandler as UPDATE_UI messages, and
 * setTab then runs on the main thread. Tabs 2 to 4 need a non-empty Config.token, and tab 3's
 * button opens a web page instead of switching. Pressing back twice within two seconds ends the
 * process.
 */
package com.sh.masterstation.ticket.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.activity.single.LoginActivity;
import com.sh.masterstation.ticket.activity.single.WebActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.StatusBarUtil;
import com.sh.masterstation.ticket.util.StringUtils;
import com.sh.masterstation.ticket.util.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

public class AppMainActivity extends ActivityGroup implements View.OnClickListener
{
	// 定义一个布局
	private RelativeLayout container = null;
	Intent Tab1Intent, Tab2Intent, Tab3Intent, Tab4Intent;
	/**
	 * Ids under which the local activity manager keeps each tab's activity; startIntent passes the
	 * id that matches each intent.
	 */
	public static String TAB_1 = "tab1", TAB_2 = "tab2", TAB_3 = "tab3", TAB_4 = "tab4";

	ImageView mBut1, mBut2, mBut3, mBut4;
	TextView mCateText1, mCateText2, mCateText3, mCateText4;

	/**
	 * Holds the most recently created instance, set near the end of onCreate.
	 */
	public static AppMainActivity mAppMainActivity;
	public static final String BROADCASE_UPDATE_UI = "BROADCASE_UPDATE_UI";

	/**
	 * Filled by getWindowWH during onCreate; 0 before that.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public ToastUtil toast;

	public final void sendMessage(int id)
	{
		mHandler.sendMessage(mHandler.obtainMessage(id));
	}

	/**
	 * The second argument goes into arg1, which the UPDATE_UI handler reads as the tab index.
	 */
	protected final void sendMessage(int id, int arg)
	{
		mHandler.sendMessage(mHandler.obtainMessage(id, arg, 0));
	}

	public final void sendMessageDelayed(int id, long delay)
	{
		mHandler.sendMessageDelayed(mHandler.obtainMessage(id), delay);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LogDebugger.info("AppMainActivity", "onCreate");
		setContentView(R.layout.first);

		new Build();
		// Views must be found before startIntent, which does nothing while container is null; the
		// intents must also be built first.
		initView();
		initAppDate();
		initIntent();
		// Shows tab 1 at start, matching mCurTabId 0 and the selected text colour initView gives
		// the first label.
		startIntent(TAB_1, Tab1Intent);
		getWindowWH();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		mAppMainActivity = this;
		toast = new ToastUtil(AppMainActivity.this);
		StatusBarUtil.setColor(this, getResources().getColor(R.color.app_color_blue), 255);
		// Asked once, here: the prompt pauses and resumes this activity, so asking on every
		// resume would bring it back after each denial.
		requestPermission();
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null)
		{
			// The -1 default means an intent without the extra changes nothing, while 0 still
			// selects the first tab.
			int tab_id = intent.getIntExtra("tabId", -1);
			if (tab_id > -1)
			{
				sendMessage(UPDATE_UI, tab_id);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		updateFunc();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCASE_UPDATE_UI);
		// Registered on resume and unregistered on pause, so tab broadcasts are only handled while
		// this screen is in front; the two calls must stay paired, because unregistering a
		// receiver that is not registered throws.
		registerReceiver(receiver, filter);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void initView()
	{
		container = (RelativeLayout) findViewById(R.id.containerBody);

		mBut1 = (ImageView) findViewById(R.id.imageView1);
		mBut2 = (ImageView) findViewById(R.id.imageView2);
		mBut3 = (ImageView) findViewById(R.id.imageView3);
		mBut4 = (ImageView) findViewById(R.id.imageView4);

		findViewById(R.id.channel1).setOnClickListener(AppMainActivity.this);
		findViewById(R.id.channel2).setOnClickListener(AppMainActivity.this);
		findViewById(R.id.channel3).setOnClickListener(AppMainActivity.this);
		findViewById(R.id.channel4).setOnClickListener(AppMainActivity.this);

		mTextColorNormal = this.getResources().getColor(R.color.app_color_text);
		mTextColorSelected = this.getResources().getColor(R.color.app_color_text_blue);

		mCateText1 = (TextView) findViewById(R.id.textView1);
		mCateText1.setTextColor(mTextColorSelected);
		mCateText2 = (TextView) findViewById(R.id.textView2);
		mCateText2.setTextColor(mTextColorNormal);
		mCateText3 = (TextView) findViewById(R.id.textView3);
		mCateText3.setTextColor(mTextColorNormal);
		mCateText4 = (TextView) findViewById(R.id.textView4);
		mCateText4.setTextColor(mTextColorNormal);
	}

	/**
	 * Read by setTab each time it recolours the labels.
	 */
	private int mTextColorNormal, mTextColorSelected;

	private void initIntent()
	{
		Tab1Intent = new Intent(this, MainQueryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab2Intent = new Intent(this, MainTicketManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab3Intent = new Intent(this, MainMessageManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tab4Intent = new Intent(this, MainUserManageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void startIntent(String intent_id, Intent intent)
	{
		if (intent != null && container != null)
		{
			// Clears the previous tab's window so the container only ever holds one.
			container.removeAllViews();
			Window subActivity = getLocalActivityManager().startActivity(intent_id, intent);
			container.addView(subActivity.getDecorView());
		}
	}

	/**
	 * Index 0 to 3 of the tab on show; only setTab changes it.
	 */
	int mCurTabId = 0;

	@Override
	public void onClick(View v)
	{
		// An unknown view id leaves page at 0. For example, tapping channel2 while on tab 0 with
		// no token gives page 1, which differs from 0, so the login screen opens and the tab stays
		// unchanged.
		int page = 0;
		int id = v.getId();
		switch (id)
		{
			case R.id.channel1:
				page = 0;
				break;
			case R.id.channel2:
				page = 1;
				break;
			case R.id.channel3:
				page = 2;
				break;
			case R.id.channel4:
				page = 3;
				break;
		}
		if (mCurTabId == page)
		{
			return;
		}

		if ((id == R.id.channel2 || id == R.id.channel3 || id == R.id.channel4) && StringUtils.isNull(Config.token)){
			toast.showToast(this, "请先登录");
			Intent intent=new Intent(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			return;
		}
		// Opening the web page leaves mCurTabId and the highlighted tab as they were.
		if (id == R.id.channel3){
			WebActivity.openWeb(this,Config.DOMAIN + "/message-center","我的咨询");
		}else {
			setTab(page);
		}
	}

	/**
	 * Resets every icon and label, then highlights one. An id outside 0 to 3 leaves all four plain
	 * and the container unchanged, yet mCurTabId is still set to it.
	 */
	public void setTab(int id)
	{
		mBut1.setImageResource(R.drawable.icon_1_n);
		mBut2.setImageResource(R.drawable.icon_2_n);
		mBut3.setImageResource(R.drawable.icon_3_n);
		mBut4.setImageResource(R.drawable.icon_4_n);

		mCateText1.setTextColor(mTextColorNormal);
		mCateText2.setTextColor(mTextColorNormal);
		mCateText3.setTextColor(mTextColorNormal);
		mCateText4.setTextColor(mTextColorNormal);
		Intent intent = null;
		String intentId = "";
		switch (id)
		{
			case 0:
				intentId = AppMainActivity.TAB_1;
				intent = Tab1Intent;
				mBut1.setImageResource(R.drawable.icon_1_c);
				mCateText1.setTextColor(mTextColorSelected);
				break;
			case 1:
				intentId = AppMainActivity.TAB_2;
				intent = Tab2Intent;
				mBut2.setImageResource(R.drawable.icon_2_c);
				mCateText2.setTextColor(mTextColorSelected);
				break;
			case 2:
				intentId = AppMainActivity.TAB_3;
				intent = Tab3Intent;
				mBut3.setImageResource(R.drawable.icon_3_c);
				mCateText3.setTextColor(mTextColorSelected);
				break;
			case 3:
				intentId = AppMainActivity.TAB_4;
				intent = Tab4Intent;
				mBut4.setImageResource(R.drawable.icon_4_c);
				mCateText4.setTextColor(mTextColorSelected);
				break;
		}
		if (intent != null && container != null)
		{
			startIntent(intentId, intent);
		}
		mCurTabId = id;
	}

	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The first back press sets isExit and schedules MESSAGE_EXIT, which clears it after
			// 2000 ms. A second press inside that window finishes the activity and ends the
			// process.
			if (!isExit)
			{
				isExit = true;
				toast.showToast(this, "再按一次返回，退出应用");
				sendMessageDelayed(MESSAGE_EXIT, 2000);
			}
			else
			{
				finish();
				System.exit(0);
			}
		}
		return false;
	}

	private void getWindowWH()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void initAppDate()
	{
	}

	/**
	 * What codes for mHandler messages; UPDATE_UI carries the tab index in arg1.
	 */
	private final int MESSAGE_EXIT = 1000;
	private final int UPDATE_UI = 1001;
	private final int NEED_UPDATE = 1002;

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MESSAGE_EXIT:
					isExit = false;
					break;
				case UPDATE_UI:
					int id = msg.arg1;
					setTab(id);
					updateFunc();
					break;
				case NEED_UPDATE:
					// Builds a dialog that cannot be dismissed by back or by tapping outside;
					// choosing the negative button ends the process.
					AlertDialog.Builder builder = new AlertDialog.Builder(AppMainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					builder.setTitle("更新");
					builder.setIcon(R.drawable.ic_launcher);
					builder.setMessage("版本更新");
					builder.setCancelable(false);
					builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							toast.showToast(AppMainActivity.this, "更新");
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							System.exit(0);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
					break;
			}
		}
	};

	public void updateFunc()
	{
	}

	/**
	 * The same instance must be passed to both registerReceiver and unregisterReceiver.
	 */
	protected MyReceiver receiver = new MyReceiver();

	public class MyReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (BROADCASE_UPDATE_UI.equals(intent.getAction()))
			{
				// Here a missing extra defaults to 0 and so selects the first tab, unlike
				// onNewIntent, which ignores a missing extra.
				int id = intent.getIntExtra("tabId", 0);
				sendMessage(UPDATE_UI, id);
			}
		}
	}

	/**
	 * Asks for the camera permission through AndPermission. The rationale step continues the
	 * request at once, and a denial only shows a toast pointing to the settings page.
	 */
	private void requestPermission() {
		AppMainActivity activity = this;
		AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).rationale((context, permissions, executor) -> {
			executor.execute();
		}).onDenied(permissions -> {
			activity.toast.showToast(activity, "请去权限设置页");
		}).start();
	}

}
