/*
 * Lets the user pick a travel date from a calendar that runs from today up to the pre-sale limit
 * in the bus config. The chosen Date is returned to the caller as the "date" extra with RESULT_OK,
 * and the screen closes as soon as a date is tapped.
 */
package com.sh.masterstation.ticket.activity.single;

import android.content.Intent;
import android.view.View;

import com.sh.masterstation.ticket.R;
import com.sh.masterstation.ticket.base.BaseActivity;
import com.sh.masterstation.ticket.config.Config;
import com.sh.masterstation.ticket.util.JsonUtils;
import com.sh.masterstation.ticket.util.StringUtils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends BaseActivity{
	CalendarPickerView app_calendar_view;
    /**
     * Static, so the value loaded in init is shared by every instance and by any class reading
     * this field; it stays 7 until init runs.
     */
    public static int endDay = 7;
    
    @Override
    protected void init() {
    	super.init();
		long sellectTime = 0l;
		if(getIntent() != null){
			// A missing extra or a value of 0 means no earlier choice, and today is preselected
			// further down.
			sellectTime = getIntent().getLongExtra("selectTime", 0l);
		}
    	
    	mBack.setVisibility(View.VISIBLE);
    	setTitle("选择日期");
    	
    	app_calendar_view = (CalendarPickerView) rootView.findViewById(R.id.app_calendar_view);

        // The pre-sale window falls back to 7 days when the config has no usable "preSaleDays".
        // For example, "15" lets dates up to 15 days from now be picked.
        endDay = StringUtils.str2Int(JsonUtils.getValue(Config.busConfig, "preSaleDays"), 7);
        
		//可选日期范围：今天起endDay天内
		final Calendar nextYearC = Calendar.getInstance();
		nextYearC.add(Calendar.DATE, endDay);
		Date today = new Date();
		Date minDate = new Date();
		Date maxDate = nextYearC.getTime();
		// A positive timestamp from the caller keeps its earlier choice highlighted; otherwise the
		// current moment is used.
		Date maxSelect = sellectTime > 0 ?  new Date(sellectTime) : minDate;
		app_calendar_view.init(today, maxDate).withSelectedDate(maxSelect);
		app_calendar_view.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(final Date date) {
			}
			@Override
			public void onDateSelected(final Date date) {
                Intent returnIntent = new Intent();
                // Date is Serializable, so the caller reads it back from the result intent with
                // getSerializableExtra("date").
                returnIntent.putExtra("date",date);
                setResult(RESULT_OK,returnIntent);
                finish();
			}
		});
    }

}
