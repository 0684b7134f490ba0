package com.sh.masterstation.ticket.widget.squareup.timessquare;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The calendar of the date picker: Square's times-square CalendarPickerView under the name the
 * app's layouts and code use.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
