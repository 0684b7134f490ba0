/*
 * Queries the bus departures between two regions for one day and lists them, with day stepping, a
 * date picker, filters for start station, arrival station and time section, and related-region
 * links in a list header. init reads the route, day and mode from the launching intent and wires
 * the controls. onPrepareData builds a JSON query from the route, the day and the selected filter
 * keys and sends it asynchronously. Its success callback stores the close notice, related regions,
 * filter options and bus entries, and onRefresh then shows the notice, bus count and date and
 * rebuilds the header. Tapping a bus returns it to the caller, opens the ticket screen, or opens
 * login first and resumes through needGoNext the next time onPrepareData runs.
 */
package com.sh.masterstation.ticket.activity.single;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.TicketApplication;
import com.sh.masterstation.ticket.activity.MainQueryActivity;
import com.sh.masterstation.ticket.base.BaseListActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.model.BusModel;
import com.sh.masterstation.ticket.model.KeyValueModel;
import com.sh.masterstation.ticket.network.HttpRequest2;
import com.sh.masterstation.ticket.util.DateFormatUtils;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.LogDebugger;
import com.sh.masterstation.ticket.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *查询并展示班次列表。
 */
public class TicketListActivity extends BaseListActivity<BusModel> {
	/**
	 * Log tag used by onActivityResult.
	 */
	private static final String TAG = "TicketListActivity";
	
	/** 封装一个包含本地日期信息
	的实用程序类。 */
	private static final Calendar mCalendar = Calendar.getInstance();
	private String fromRegionName = "";
	private String fromProv = "";
	private String arriveRegionName = "";
	private String stationId = "";
	/**
	 * Millisecond timestamp of the shown day; 0 means unset, and onPrepareData replaces any value
	 * below 1 with the current time.
	 */
	private long time = 0;
	/**
	 * Mode from the intent; 1 makes a bus tap hand the bus back to the caller instead of opening
	 * the ticket screen.
	 */
	private int state = 0;
	private String price = "";
	/**
	 * Bus tapped while logged out; once Config.token is set, onPrepareData opens the ticket screen
	 * with it while needGoNext is true.
	 */
	private BusModel selectedBusModel = null;
	private boolean needGoNext = false;
	/**
	 * Only the exact string "true" marks sales as closed; closeTip holds the text shown in that
	 * case.
	 */
	private String closeFlag = "";
	private String closeTip = "";
	private String flightCount = "";
	View headerView;
	private TextView app_txt_pre;
	private TextView app_txt_current;
	LinearLayout app_plate_current;
	private TextView app_txt_next;
	private TextView app_txt_close_tip;
	/**
	 * Region names from the last response; the header shows at most the first three.
	 */
	ArrayList<String> relatedRegionList;
	ArrayList<KeyValueModel> fromStationList;// 返回的起始车站列表
	/**
	 * The selected lists outlive each query and are sent as comma-joined keys; selectPopObj
	 * creates them on first use.
	 */
	ArrayList<KeyValueModel> selectedFromStationList;// 选中的起始车站列表
	ArrayList<KeyValueModel> toStationList;// 返回的终点车站列表
	ArrayList<KeyValueModel> selectedToStationList;// 选中的终点车站列表
	ArrayList<KeyValueModel> timeSectionList;// 返回的发车时段列表
	ArrayList<KeyValueModel> selectedTimeSectionList;// 选中的发车时段列表
	LinearLayout app_plate_tl;
	LinearLayout app_plate_tl_action1;
	LinearLayout app_plate_tl_action2;
	LinearLayout app_plate_tl_action3;

	/**
	 * Filter dialog last opened by popSelectedWindow; its submit button dismisses it through this
	 * field.
	 */
	public Dialog dialog;

	@Override
	protected void init() {
		super.init();
		// Without an intent the route strings keep their empty defaults and time stays 0, which
		// onPrepareData turns into today.
		Intent intent = getIntent();
		if (null != intent) {
			fromRegionName = intent.getStringExtra("fromRegionName");
			fromProv = intent.getStringExtra("fromProv");
			arriveRegionName = intent.getStringExtra("arriveRegionName");
			stationId = "";
			time = intent.getLongExtra("time", 0);
			state = intent.getIntExtra("state", 0);
			price = intent.getStringExtra("price");
			setTitle(fromRegionName + "-" + arriveRegionName);
		}
		// Cleared on each init, so no close notice shows before the first response arrives.
		closeFlag = "";
		closeTip = "";
		flightCount = "";

		mBack.setVisibility(View.VISIBLE);

		app_txt_pre = (TextView) rootView.findViewById(R.id.app_txt_pre);
		app_txt_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doPre();
			}
		});
		app_txt_current = (TextView) rootView.findViewById(R.id.app_txt_current);
		app_plate_current = (LinearLayout) rootView.findViewById(R.id.app_plate_current);
		app_plate_current.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doSelectDate();
			}
		});
		app_txt_next = (TextView) rootView.findViewById(R.id.app_txt_next);
		app_txt_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
		app_txt_close_tip = (TextView) rootView.findViewById(R.id.app_txt_close_tip);
		app_txt_close_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Reads time, so it must run after the intent values above are read.
		setDateUI();

		// Taps go to onItemClick below, which skips the header row.
		mAdapterView.setOnItemClickListener(this);
		
		// A fresh screen starts with no pending purchase to resume.
		needGoNext = false;
		// The three filter bars open the same dialog; the number picks the data: 1 start stations,
		// 2 arrival stations, 3 time sections.
		app_plate_tl = (LinearLayout) rootView.findViewById(R.id.app_plate_tl);
		app_plate_tl_action1 = (LinearLayout) rootView.findViewById(R.id.app_plate_tl_action1);
		app_plate_tl_action1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectedWindow(1);
			}
		});

		app_plate_tl_action2 = (LinearLayout) rootView.findViewById(R.id.app_plate_tl_action2);
		app_plate_tl_action2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectedWindow(2);
			}
		});

		app_plate_tl_action3 = (LinearLayout) rootView.findViewById(R.id.app_plate_tl_action3);
		app_plate_tl_action3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popSelectedWindow(3);
			}
		});
		
		// The function button toggles the free-child count in each row; its label names what the
		// next tap will do, and showkidCount is what getItemView reads.
		if (null != app_btn_func) {
			app_btn_func.setVisibility(View.VISIBLE);
			if (showkidCount) {
				app_btn_func.setText("隐藏免票儿童");
			} else {
				app_btn_func.setText("显示免票儿童");
			}
			app_btn_func.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showkidCount = !showkidCount;
					if (showkidCount) {
						app_btn_func.setText("隐藏免票儿童");
					} else {
						app_btn_func.setText("显示免票儿童");
					}
					sendMessage(REFRESH_LIST);
				}
			});
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// The banner shows only when closeFlag is "true" and closeTip is not empty; otherwise it
		// is hidden, so a notice from an earlier day disappears once a response no longer carries
		// it.
		if (!StringUtils.isNull(closeFlag) && "true".equals(closeFlag) && !StringUtils.isNull(closeTip)) {
			if (null != app_txt_close_tip) {
				app_txt_close_tip.setText(closeTip);
				app_txt_close_tip.setVisibility(View.VISIBLE);
				app_txt_close_tip.performClick();
			}
		} else {
			if (null != app_txt_close_tip) {
				app_txt_close_tip.setVisibility(View.GONE);
			}
		}

		// Counts the list data in mObjects; header rows are not included.
		setSubTitle(mObjects.size() + "班次");
		setDateUI();
		// Rebuilt on each refresh so the related-region links follow the latest response.
		addListHeaderAndFooter();
	}

	/**
	 * 根据选择的行程时间设置UI
	 */
	protected void setDateUI() {
		// The flags ask for the date with an abbreviated weekday and month; formatting uses the
		// application context, so the device locale decides the wording.
		int flag = DateUtils.FORMAT_SHOW_DATE;
		flag |= DateUtils.FORMAT_SHOW_WEEKDAY;
		flag |= DateUtils.FORMAT_ABBREV_WEEKDAY;
		flag |= DateUtils.FORMAT_ABBREV_MONTH;
		String dateString = DateUtils.formatDateTime(TicketApplication.getInstance(), time, flag);
		app_txt_current.setText(dateString);
	}

	@Override
	public void onPrepareData() {
		// The fallback is stored, so later day stepping starts from today.
		if (time < 1) {
			time = System.currentTimeMillis();
		}
		// Only the day is sent, as year-month-day digits; the time of day held in time is dropped.
		String flightDate = DateFormatUtils.getDateStr(time, "yyyy-MM-dd");
		// After a login detour the pending bus is opened and no query is sent; needGoNext is
		// cleared first so the next call queries normally.
		if (needGoNext && null != selectedBusModel && !StringUtils.isNull(Config.token)) {
			needGoNext = false;
			Intent intent = new Intent(this,CreateTicketActivity.class);
			intent.putExtra("BusModel", selectedBusModel);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			return;
		}
		// These locals shadow the fields of the same names, which is why the callback below writes
		// the fields through TicketListActivity.this. Each selected list is joined by key: keys a,
		// b and c give "a,b,c" once the trailing comma is cut; a null or empty list sends an empty
		// string.
		String fromStationList = "";
		String toStationList = "";
		String timeSectionList = "";
		if (null != selectedFromStationList && selectedFromStationList.size() > 0) {
			int size = selectedFromStationList.size();
			for (int i = 0; i < size; i++) {
				KeyValueModel model = selectedFromStationList.get(i);
				fromStationList += model.getKey() + ",";
			}
			fromStationList = fromStationList.substring(0, fromStationList.length() - 1);
		}
		if (null != selectedToStationList && selectedToStationList.size() > 0) {
			int size = selectedToStationList.size();
			for (int i = 0; i < size; i++) {
				KeyValueModel model = selectedToStationList.get(i);
				toStationList += model.getKey() + ",";
			}
			toStationList = toStationList.substring(0, toStationList.length() - 1);
		}
		if (null != selectedTimeSectionList && selectedTimeSectionList.size() > 0) {
			int size = selectedTimeSectionList.size();
			for (int i = 0; i < size; i++) {
				KeyValueModel model = selectedTimeSectionList.get(i);
				timeSectionList += model.getKey() + ",";
			}
			timeSectionList = timeSectionList.substring(0, timeSectionList.length() - 1);
		}
		String param = "";
		JSONObject json = new JSONObject();
		try {
			json.put("districtId", "100101101");
			// Concatenating with "" makes each value a string; a null intent extra becomes the
			// text "null" rather than a missing field.
			json.put("fromRegion", "" + fromRegionName);
			json.put("fromProv", "" + fromProv);
			json.put("toRegion", "" + arriveRegionName);
			json.put("flightDate", "" + flightDate);
			json.put("fromStationList", "" + fromStationList);
			json.put("toStationList", "" + toStationList);
			json.put("timeSection", "" + timeSectionList);
			param = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The request carries the JSON text to flight.getFlight; doAsync at the end starts it, and
		// both callbacks report back through sendMessage.
		HttpRequest2 request = new HttpRequest2("flight.getFlight", "" + param) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// REMOVE_PROGRESS is sent first in both callbacks, before any data is handled.
				TicketListActivity.this.sendMessage(REMOVE_PROGRESS);
				// The payload is the string under "data"; when it is empty, the fields and the
				// list are left as they were.
				String result = (String) map.get("data");
				if (!StringUtils.isNull(result)) {
					// Both close fields are reset before parsing so a tip from an earlier day is
					// not kept when the new response lacks one.
					closeFlag = "";
					closeTip = "";
					closeFlag = JsonUtils.getValue(result, "closeFlag");
					// The tip is toasted once here; onRefresh shows it again in the banner.
					if (!StringUtils.isNull(closeFlag) && "true".equals(closeFlag)) {
						closeTip = JsonUtils.getValue(result, "closeTip");
						toast.showToast(TicketListActivity.this, "" + closeTip);
					}
					String strRelatedRegionList = JsonUtils.getValue(result, "relatedRegionList");// ["长兴岛","黄楼"]
					String strFromStationList = JsonUtils.getValue(result, "fromStationList");
					String strToStationList = JsonUtils.getValue(result, "toStationList");
					String strtimeSectionList = JsonUtils.getValue(result, "timeSectionList");
					// A new list is built on each response; if the array text cannot be parsed the
					// list stays empty, and the header then shows the no-recommendation text.
					relatedRegionList = new ArrayList<String>();
					JSONArray array;
					try {
						array = new JSONArray(strRelatedRegionList);
						int size = array.length();
						for (int i = 0; i < size; i++) {
							String region = array.get(i).toString();
							relatedRegionList.add(region);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The option lists are replaced on each response, but the selected lists are
					// not, so earlier choices are still sent with the next query.
					TicketListActivity.this.fromStationList = (ArrayList<KeyValueModel>) JsonUtils.bindDataList(strFromStationList, KeyValueModel.class);
					TicketListActivity.this.toStationList = (ArrayList<KeyValueModel>) JsonUtils.bindDataList(strToStationList, KeyValueModel.class);
					TicketListActivity.this.timeSectionList = (ArrayList<KeyValueModel>) JsonUtils.bindDataList(strtimeSectionList, KeyValueModel.class);
					LogDebugger.println("relatedRegionList " + strRelatedRegionList);
					LogDebugger.println("fromStationList " + strFromStationList);
					LogDebugger.println("toStationList " + strToStationList);
					LogDebugger.println("timeSectionList " + strtimeSectionList);

					String strFlightLineList = JsonUtils.getValue(result, "flightLineList");
					// When flightLineList is absent or empty, mEntries is emptied, so the buses of
					// the previous query leave the list.
					if (!StringUtils.isNull(strFlightLineList)) {
						if (null != mEntries) {
							mEntries.clear();
						}
						// The old entries are cleared before the reference is replaced with the
						// buses bound from this response.
						mEntries = (ArrayList<BusModel>) JsonUtils.bindDataList(strFlightLineList, BusModel.class);
						TicketListActivity.this.sendMessage(REFRESH);
					} else if (null != mEntries) {
						mEntries.clear();
						TicketListActivity.this.sendMessage(REFRESH);
					}
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				TicketListActivity.this.sendMessage(REMOVE_PROGRESS);
				// Shows the server message under "msg" when present; a null map or an empty
				// message falls back to the generic failure text.
				if (map != null && !StringUtils.isNull((String) map.get("msg"))) {
					String errorState = (String) map.get("msg");
					toast.showToast(TicketListActivity.this, "" + errorState);
				} else {
					toast.showToast(TicketListActivity.this, "请求失败");
				}
			}
		};
		doAsync(request);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position counts header rows, so with the one related-region header, position 0 gives
		// dataIndex -1 and is ignored, and position 3 is the bus at index 2.
		int headerViewsCount = getListView().getHeaderViewsCount();
		if (null != mObjects) {
			int dataIndex = position - headerViewsCount;
			if (dataIndex > -1 && dataIndex < mObjects.size()) {
			} else {
				return;
			}
			// While sales are closed, a tap on any bus only repeats the close notice.
			if (!StringUtils.isNull(closeFlag) && "true".equals(closeFlag)) {
				toast.showToast(this, "" + closeTip);
				return;
			}
			BusModel model = mObjects.get(dataIndex);
			// Starts at 0, so a missing or non-numeric count is treated as sold out.
			int remainCount = 0;
			try {
				remainCount = Integer.parseInt(model.getRemainCount());
			} catch (Exception e) {
			}
			if (remainCount < 1) {
				toast.showToast(TicketListActivity.this, "本班次已售完");
				return;
			}
			// With no token the bus is remembered and login opens; onPrepareData completes the
			// step to the ticket screen once a token exists.
			if (StringUtils.isNull(Config.token)) {
				toast.showToast(TicketListActivity.this, "请先登录");
				needGoNext = true;
				selectedBusModel = model;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				return;
			}
			// State 1 means this screen was opened to pick a bus. The bus goes back to the caller
			// with RESULT_OK instead of opening the seat screen.
			if (state == 1) {
				Intent intent = new Intent();
				intent.putExtra("BusModel", model);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// 去选座位界面
				Intent intent = new Intent(this, CreateTicketActivity.class);
				intent.putExtra("BusModel", model);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
	}

	/**
	 * 在点击预售前一天时调用此方法
	 */
	protected void doPre() {
		// Today's year, month and day are read first, then the same calendar is moved to one day
		// before the shown day.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		int currentYear = mCalendar.get(Calendar.YEAR);
		int currentMonth = mCalendar.get(Calendar.MONTH);
		int currentDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		mCalendar.setTimeInMillis(time);
		mCalendar.add(Calendar.DAY_OF_YEAR, -1);
		int Year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int Day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Compares year, then month, then day; when the shown day is the first of the year and
		// that is today, the previous day falls in the year before and is refused.
		if(Year<currentYear||(Year==currentYear&&month<currentMonth)||(Year==currentYear&&month==currentMonth&&Day<currentDay)){
			toast.showToast(TicketListActivity.this, "请选择今天或之后的时间");
			return;
		}
		// Adding to DAY_OF_YEAR shifts only the date, so time keeps the shown day's time of day.
		time = mCalendar.getTimeInMillis();
		// Old buses are cleared before the query so they do not stay listed under the new date.
		if (null != mEntries) {
			mEntries.clear();
		}
		onPrepareData();
	}

	/**
	 * 在点击预售之后的一天时调用此方法
	 */
	protected void doNext() {
		// preSaleDays comes from the busConfig JSON, with 7 passed to str2Int as the fallback.
		int preSaleDays = StringUtils.str2Int(JsonUtils.getValue(Config.busConfig, "preSaleDays"), 7);
		Calendar now = Calendar.getInstance();
		now.setTime(new Date(System.currentTimeMillis()));
		int nowDay = now.get(Calendar.DAY_OF_YEAR);
		int nowYear = now.get(Calendar.YEAR);
		now.setTimeInMillis(time);
		now.add(Calendar.DAY_OF_YEAR, +1);
		int next = now.get(Calendar.DAY_OF_YEAR);
		for (int year = nowYear; year < now.get(Calendar.YEAR); year++) {
			next += new GregorianCalendar(year, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR);
		}
		// Whole days between today and the day after the current one, counted on through the
		// year's end by adding the days of each year passed. With preSaleDays 7 and today as day
		// 100, moving from day 105 to 106 gives 6 and is allowed, but moving from 106 to 107 gives
		// 7 and is refused; from 30 December (day 364) with preSaleDays 2, 1 January counts as
		// 365 + 1 = 366, which gives 2 and is refused. The last reachable day is today plus
		// preSaleDays minus one.
		if ((next - nowDay) >= preSaleDays) {
			toast.showToast(TicketListActivity.this, "请选择预售期内的时间(" + preSaleDays + "天)");
			return;
		}
		// The check above uses its own calendar; only after it passes is the shared mCalendar
		// moved one day.
		mCalendar.setTimeInMillis(time);
		mCalendar.add(Calendar.DAY_OF_YEAR, +1);
		time = mCalendar.getTimeInMillis();
		if (null != mEntries) {
			mEntries.clear();
		}
		onPrepareData();
	}
	
	/** 点击日期选中框，进入日期选择
	界面 */
	protected void doSelectDate() {
		// The shown day is passed to the picker; its result comes back to onActivityResult under
		// FLAG_SELECT_DATE.
		Intent intent = new Intent(this, SelectDateActivity.class);
		intent.putExtra("selectTime", time);
		startActivityForResult(intent, MainQueryActivity.FLAG_SELECT_DATE);
	}

	
	// 日期选择返回后，按所选日期重新获取数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogDebugger.info(TAG, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
		if (MainQueryActivity.FLAG_SELECT_DATE == requestCode) {// 判断是否是从SelectDateActivity返回的。
			if (RESULT_OK == resultCode && null != intent) {
				Date date = (Date) intent.getSerializableExtra("date");
				LogDebugger.info(TAG, "FLAG_SELECT_DATE " + date);
				// The date goes through the message handler, which calls setDate; a cancelled
				// picker or a missing intent changes nothing.
				sendMessage(MSG_GET_TIME_S, date);
			}
		}
	}

	/**
	 * Rejects a picked day before today by comparing year, month and day against now; today itself
	 * is allowed.
	 */
	public void setDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date.getTime());
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		calendar.setTimeInMillis(System.currentTimeMillis());
		int cYear = calendar.get(Calendar.YEAR);
		int cMonth = calendar.get(Calendar.MONTH);
		int cDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (cYear > year || (cYear == year && cMonth > month) || (cYear == year && cMonth == month && cDay > day)) {
			toast.showToast(TicketListActivity.this, "请选择今天或之后的时间");
			return;
		}
		// calendar holds the current time here, so setting only year, month and day puts today's
		// time of day on the picked date.
		calendar.set(year, month, day);
		time = calendar.getTimeInMillis();
		setDateUI();
		// setDateUI runs before the query so the label changes at once.
		onPrepareData();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row looks up its child views once and keeps them in a
		// ViewHolder tag, and a reused row reads them back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_ticket, null, false);
			holder = new ViewHolder();
			holder.app_txt_time = (TextView) convertView.findViewById(R.id.app_txt_time);
			holder.app_txt_price = (TextView) convertView.findViewById(R.id.app_txt_price);
			holder.app_txt_ticket = (TextView) convertView.findViewById(R.id.app_txt_ticket);
			holder.app_txt_start = (TextView) convertView.findViewById(R.id.app_txt_start);
			holder.app_txt_end = (TextView) convertView.findViewById(R.id.app_txt_end);
			holder.more_btn = (ImageButton) convertView.findViewById(R.id.more_btn);
			holder.app_txt_line_mileage = (TextView) convertView.findViewById(R.id.app_txt_line_mileage);
			holder.app_txt_vhcl_level = (TextView) convertView.findViewById(R.id.app_txt_vhcl_level);
			holder.app_txt_select_seat = (TextView) convertView.findViewById(R.id.app_txt_select_seat);
			holder.app_txt_line_time = (TextView) convertView.findViewById(R.id.app_txt_line_time);
			holder.app_txt_vhcl_model = (TextView) convertView.findViewById(R.id.app_txt_vhcl_model);
			holder.app_txt_vhcl_cont_attr = (TextView) convertView.findViewById(R.id.app_txt_vhcl_cont_attr);
			holder.app_plate_btm = (LinearLayout) convertView.findViewById(R.id.app_plate_btm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the data returns the row without filling it.
		if (mObjects == null || position >= mObjects.size()) {
			return convertView;
		}
		BusModel model = mObjects.get(position);
		if (model != null) {
			holder.app_txt_time.setText("" + model.getFlightTime());
			holder.app_txt_price.setText("￥ " + model.getPrice());
			String start = "";
			// A region name other than 上海 is put before the station name; a region of 上海 shows the
			// station alone.
			if(!StringUtils.isNull(model.getFromRegionName())&&!"上海".equals(model.getFromRegionName())){
				start += model.getFromRegionName();
			}
			if (!StringUtils.isNull(model.getFromStationName())) {
				start += model.getFromStationName();
			}
			holder.app_txt_start.setText(start);
			String end = "";
			if(!StringUtils.isNull(model.getToRegionName())&&!"上海".equals(model.getToRegionName())){
				end += model.getToRegionName();
			}
			if (!StringUtils.isNull(model.getToStationName())) {
				end += model.getToStationName();
			}
			holder.app_txt_end.setText(end);
			int remainCount = 0;
			try {
				remainCount = Integer.parseInt(model.getRemainCount());
			} catch (Exception e) {
			}
			// With showkidCount set, the free-child count follows in brackets: 12 seats with 2
			// free give 12张(2免).
			if (showkidCount) {
				holder.app_txt_ticket.setText(model.getRemainCount() + "张(" + model.getRemainKidCount() + "免)");
			} else {
				holder.app_txt_ticket.setText(model.getRemainCount() + "张");
			}
			if (!StringUtils.isNull(closeFlag)) {
				if ("true".equals(closeFlag)) {
				}
			}
			holder.app_txt_line_mileage.setText(model.getLineMileage() + "公里");
			holder.app_txt_vhcl_level.setText("" + model.getVhclLevel());
			// Only the exact value "Y" marks a bus as seat-selectable.
			if ("Y".equals(model.getIsEnableSelectSeat())) {
				holder.app_txt_select_seat.setText("可选座");
			} else {
				holder.app_txt_select_seat.setText("不可选座");
			}
			// The bottom strip hides only when line time, vehicle model and vehicle attribute are
			// all empty; if any is set, all three are shown, and a null one shows as the text
			// "null".
			if (StringUtils.isNull(model.getLineTime()) && StringUtils.isNull(model.getVhclModel()) && StringUtils.isNull(model.getVhclContAttr())) {
				holder.app_plate_btm.setVisibility(View.GONE);
			} else {
				holder.app_plate_btm.setVisibility(View.VISIBLE);
				holder.app_txt_line_time.setText("" + model.getLineTime());
				holder.app_txt_vhcl_model.setText("" + model.getVhclModel());
				holder.app_txt_vhcl_cont_attr.setText("" + model.getVhclContAttr());
			}
		}
		return convertView;
	}

	/**
	 * Flipped by doDownOrUp on each call.
	 */
	boolean isDown = true;

	/**
	 * Rebuilds mEntries as mObjects in reverse, so buses A, B, C become C, B, A; size is read
	 * before mEntries is cleared.
	 */
	void doDownOrUp() {
		isDown = !isDown;
		sendMessage(SHOW_PROGRESS);
		if (null != mObjects && mObjects.size() > 0) {
			int size = mObjects.size();
			mEntries.clear();
			for (int i = 0; i < size; i++) {
				mEntries.add(mObjects.get(size - i - 1));
			}
			sendMessage(REFRESH);
		}
		sendMessage(REMOVE_PROGRESS);
	}

	/**
	 * Child views of one row, found once per inflated row by getItemView.
	 */
	private class ViewHolder {
		TextView app_txt_time;
		TextView app_txt_ticket;
		TextView app_txt_price;
		TextView app_txt_start;
		TextView app_txt_end;
		ImageButton more_btn;

		TextView app_txt_line_mileage;
		TextView app_txt_vhcl_level;
		TextView app_txt_select_seat;
		TextView app_txt_line_time;
		TextView app_txt_vhcl_model;
		TextView app_txt_vhcl_cont_attr;
		LinearLayout app_plate_btm;
	}

	/**
	 * 选择出发车站、到达车站、发车时段时所选的值
	 * 
	 * @param model
	 * @param type
	 *            (1起点车站、2终点车站、3发车时段)
	 */
	void selectPopObj(KeyValueModel model, int type) {
		// The three selected lists are created on first use so the add or remove below always has
		// a list.
		if (null == selectedFromStationList) {
			selectedFromStationList = new ArrayList<KeyValueModel>(1);
		}
		if (null == selectedToStationList) {
			selectedToStationList = new ArrayList<KeyValueModel>(1);
		}
		if (null == selectedTimeSectionList) {
			selectedTimeSectionList = new ArrayList<KeyValueModel>(1);
		}
		ArrayList<KeyValueModel> tempList = new ArrayList<KeyValueModel>(1);
		ArrayList<KeyValueModel> selectedList = new ArrayList<KeyValueModel>(1);
		if (type == 1) {
			tempList = fromStationList;
			selectedList = selectedFromStationList;
		} else if (type == 2) {
			tempList = toStationList;
			selectedList = selectedToStationList;
		} else if (type == 3) {
			tempList = timeSectionList;
			selectedList = selectedTimeSectionList;
		}
		if (null == selectedList) {
			selectedList = new ArrayList<KeyValueModel>(1);
		}
		// Toggles by key: a model whose key is already selected is removed, otherwise it is added.
		// Matching by key lets an option from a newer response match one chosen earlier.
		int size = selectedList.size();
		int index = -1;
		String key = model.getKey();
		for (int i = 0; i < size && index == -1; i++) {
			if (key.equals(selectedList.get(i).getKey())) {
				index = i;
			}
		}
		if (index > -1) {
			if (type == 1) {
				selectedFromStationList.remove(index);
			} else if (type == 2) {
				selectedToStationList.remove(index);
			} else if (type == 3) {
				selectedTimeSectionList.remove(index);
			}
		} else {
			if (type == 1) {
				selectedFromStationList.add(model);
			} else if (type == 2) {
				selectedToStationList.add(model);
			} else if (type == 3) {
				selectedTimeSectionList.add(model);
			}
		}
	}

	/**
	 * 弹出筛选出发车站、到达车站、发车时段时所选值的窗口
	 * 
	 * @param type
	 *            (1起点车站、2终点车站、3发车时段)
	 */
	private void popSelectedWindow(final int type) {
		// A missing or empty option list gives a toast instead of a dialog.
		if (type == 1) {
			if (null == fromStationList || fromStationList.size() < 1) {
				toast.showToast(this, "暂无出发车站可选择");
				return;
			}
		}
		if (type == 2) {
			if (null == toStationList || toStationList.size() < 1) {
				toast.showToast(this, "暂无到达车站可选择");
				return;
			}
		}
		if (type == 3) {
			if (null == timeSectionList || timeSectionList.size() < 1) {
				toast.showToast(this, "暂无时间段可选择");
				return;
			}
		}
		// The dialog is shown before its rows are added; it sits at the bottom at full width and
		// closes on a touch outside it.
		View popupWindow = View.inflate(this, R.layout.app_popup_layout, null);
		dialog = new Dialog(this, R.style.app_style_dialog_normal);
		dialog.setContentView(popupWindow);
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout app_plate_pop = (LinearLayout) popupWindow.findViewById(R.id.app_plate_pop);
		TextView app_txt_pop_submit = (TextView) popupWindow.findViewById(R.id.app_txt_pop_submit);
		// Submit queries again with the current selection; checkbox taps change the selected lists
		// at once, so closing without submit keeps the changes for the next query.
		app_txt_pop_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新拿数据
				onPrepareData();
				dialog.dismiss();
			}
		});
		app_plate_pop.removeAllViews();
		ArrayList<KeyValueModel> tempList = new ArrayList<KeyValueModel>(1);
		ArrayList<KeyValueModel> selectedList = new ArrayList<KeyValueModel>(1);
		if (type == 1) {
			tempList = fromStationList;
			selectedList = selectedFromStationList;
		} else if (type == 2) {
			tempList = toStationList;
			selectedList = selectedToStationList;
		} else if (type == 3) {
			tempList = timeSectionList;
			selectedList = selectedTimeSectionList;
		}
		if (null == selectedList) {
			selectedList = new ArrayList<KeyValueModel>(1);
		}
		// A row is checked when its key is in the selected list; the model rides on the checkbox
		// tag so the listener toggles that exact option.
		int tempListSize = tempList.size();
		for (int i = 0; i < tempListSize; i++) {
			KeyValueModel model = tempList.get(i);
			View popItem = mLayoutInflater.inflate(R.layout.app_popup_item, null, false);
			TextView app_txt_pop1 = (TextView) popItem.findViewById(R.id.app_txt_pop1);
			app_txt_pop1.setText(model.getValue());
			CheckBox app_check_pop = (CheckBox) popItem.findViewById(R.id.app_check_pop);
			int selectedListSize = selectedList.size();
			String key = model.getKey();
			for (int j = 0; j < selectedListSize; j++) {
				if (key.equals(selectedList.get(j).getKey())) {
					app_check_pop.setChecked(true);
					break;
				}
			}
			app_check_pop.setTag(model);
			app_check_pop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyValueModel selectedModel = (KeyValueModel) v.getTag();
					selectPopObj(selectedModel, type);
				}
			});
			app_plate_pop.addView(popItem);
		}
	}

	/**
	 * Message codes of this screen; MSG_GET_TIME_S carries the picked Date in obj.
	 */
	final int MSG_UPDATE_SUBUI = 2000;
	final int MSG_GET_TIME_S = 2001;

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// Base messages are handled by super first; these cases add the date-picker result.
		switch (msg.what) {
		case MSG_UPDATE_SUBUI:
			updateSubUI();
			break;
		case MSG_GET_TIME_S:
			if (null != msg.obj) {
				setDate((Date) msg.obj);
			}
			break;
		}
	}

	void updateSubUI() {
	}

	@Override
	protected void addListHeaderAndFooter() {
		// The header is inflated and added once; later calls only update its three link views.
		boolean isSelectable = true;
		// 添加
		if (headerView == null) {
			headerView = mLayoutInflater.inflate(R.layout.ticketlist_head, null, false);
			((ListView) mAdapterView).addHeaderView(headerView, null, isSelectable);
		}
		TextView app_txt_related1 = (TextView) headerView.findViewById(R.id.app_txt_related1);
		TextView app_txt_related2 = (TextView) headerView.findViewById(R.id.app_txt_related2);
		TextView app_txt_related3 = (TextView) headerView.findViewById(R.id.app_txt_related3);
		// Up to three related regions become underlined links; tapping one changes the arrival
		// region and queries again. Slots beyond the list size are blanked and unlinked.
		if (null != relatedRegionList && relatedRegionList.size() >= 1) {
			if (relatedRegionList.size() > 0) {
				app_txt_related1.setText("" + relatedRegionList.get(0));
				app_txt_related1.setTag("" + relatedRegionList.get(0));
				app_txt_related1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				app_txt_related1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String region = (String) v.getTag();
						doSelectRelated(region);
					}
				});
			}
			if (relatedRegionList.size() > 1) {
				app_txt_related2.setText("" + relatedRegionList.get(1));
				app_txt_related2.setTag("" + relatedRegionList.get(1));
				app_txt_related2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				app_txt_related2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String region = (String) v.getTag();
						doSelectRelated(region);
					}
				});
			} else {
				app_txt_related2.setText("");
				app_txt_related2.setOnClickListener(null);
			}
			if (relatedRegionList.size() > 2) {
				app_txt_related3.setText("" + relatedRegionList.get(2));
				app_txt_related3.setTag("" + relatedRegionList.get(2));
				app_txt_related3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				app_txt_related3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String region = (String) v.getTag();
						doSelectRelated(region);
					}
				});
			} else {
				app_txt_related3.setText("");
				app_txt_related3.setOnClickListener(null);
			}
		} else {
			// With no regions the first slot shows the placeholder without underline and does
			// nothing when tapped.
			app_txt_related1.setText("暂无推荐");
			app_txt_related1.getPaint().setFlags(0);
			app_txt_related1.setOnClickListener(null);
			app_txt_related2.setText("");
			app_txt_related2.setOnClickListener(null);
			app_txt_related3.setText("");
			app_txt_related3.setOnClickListener(null);
		}
	}

	/**
	 * Only the arrival region changes; the day and the selected filter keys stay and are sent with
	 * the new route.
	 */
	void doSelectRelated(String region) {
		arriveRegionName = region;
		setTitle(fromRegionName + "-" + arriveRegionName);
		onPrepareData();

	}

	/**
	 * Whether rows show the free-child count; toggled by the function button and read by
	 * getItemView.
	 */
	boolean showkidCount = false;

}
