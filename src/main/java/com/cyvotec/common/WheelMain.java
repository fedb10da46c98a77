/*
 * Binds the five wheels of a picker view, fills them with ranges and start values, and reads them
 * back as a formatted string. Wheels hold 0-based item indices, so every read and write converts:
 * years are offset by START_YEAR, months use Calendar's 0-based month, and days are stored one
 * less. Set screenheight before initDateTimePicker, because the text size is applied only there.
 */
package com.cyvotec.common;

import android.view.View;

import com.cyvotec.activity.R;
import com.cyvotec.adapter.OnWheelChangedListener;
import com.cyvotec.view.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 时间选择: the wheels of layout timepicker. With a date it reads "yyyy-MM-dd HH:mm", without one
 * (the year, month and day wheels hidden) "HH:mm".
 */
public class WheelMain {

	private static final int START_YEAR = 1970, END_YEAR = 2100;

	private WheelView wv_year, wv_month, wv_day, wv_hours, wv_mins;
	private boolean hasSelectTime;
	/** Screen height in px; the wheels' text is 1/40 of it (0 keeps the default size). */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/**
	 * month is 0-based (Calendar.MONTH).
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year.setRange(START_YEAR, END_YEAR, null);
		wv_year.setLabel("年");
		// A year outside START_YEAR to END_YEAR gives an index outside the wheel's range.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setRange(1, 12, "%02d");
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Calendar's 0-based month is used directly as the item index, so item 0 shows 01.
		wv_month.setCurrentItem(month);

		// getDays reads the year and month wheels, so both must be set before this line. February
		// of a leap year gives 29 days.
		wv_day.setRange(1, getDays(), "%02d");
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours.setRange(0, 23, "%02d");
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(hour);

		wv_mins.setRange(0, 59, "%02d");
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(minute);

		// the day wheel follows the length of the chosen month
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The listener is attached only to year and month, because only they change a
				// month's length. The day wheel's current index is not adjusted here.
				wv_day.setRange(1, getDays(), "%02d");
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);

		if (!hasSelectTime) {
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
		}
		if (screenheight > 0) {
			int textSize = screenheight / 40;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
			wv_hours.setTextSize(textSize);
			wv_mins.setTextSize(textSize);
		}
	}

	private int getDays() {
		// GregorianCalendar takes a 0-based month, which matches the month wheel's index, so index
		// 1 is February.
		return new GregorianCalendar(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		// Locale.US keeps the digits ASCII whatever the device locale is.
		String time = String.format(Locale.US, "%02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
		if (hasSelectTime) {
			// Each index is turned back into its value: the year adds START_YEAR, and the month
			// and day add one. The trailing space separates the date from the time.
			time = String.format(Locale.US, "%04d-%02d-%02d ", START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1) + time;
		}
		return time;
	}
}
