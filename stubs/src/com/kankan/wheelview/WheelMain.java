/*
 * Stand-in for the kankan date-time wheel helper WheelMain: drives the
 * android.widget.NumberPicker views R.id.year, R.id.month, R.id.day and, with
 * the time shown, R.id.hour and R.id.minute found in the given view. It starts
 * at the current date and time and keeps the day within the chosen month.
 * getTime() gives the date "yyyy-MM-dd", getTimeSub() the time "HH:mm"
 * (the caller joins them with a space).
 */
package com.kankan.wheelview;

import android.view.View;
import android.widget.NumberPicker;

import com.weltelor.chenaxiu.R;

import java.util.Calendar;
import java.util.Locale;

public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private final View view;
	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;
	private NumberPicker hour;
	private NumberPicker minute;

	public WheelMain(View view) {
		this.view = view;
	}

	public void initDateTimePicker(boolean showTime) {
		Calendar now = Calendar.getInstance();
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		hour = (NumberPicker) view.findViewById(R.id.hour);
		minute = (NumberPicker) view.findViewById(R.id.minute);

		setRange(year, START_YEAR, END_YEAR, now.get(Calendar.YEAR));
		setRange(month, 1, 12, now.get(Calendar.MONTH) + 1);
		setRange(day, 1, daysInMonth(), now.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				day.setMaxValue(daysInMonth());
			}
		};
		year.setOnValueChangedListener(fitDays);
		month.setOnValueChangedListener(fitDays);

		if (showTime) {
			NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
				@Override
				public String format(int value) {
					return String.format(Locale.US, "%02d", value);
				}
			};
			setRange(hour, 0, 23, now.get(Calendar.HOUR_OF_DAY));
			setRange(minute, 0, 59, now.get(Calendar.MINUTE));
			hour.setFormatter(twoDigits);
			minute.setFormatter(twoDigits);
		} else {
			if (hour != null) {
				hour.setVisibility(View.GONE);
			}
			if (minute != null) {
				minute.setVisibility(View.GONE);
			}
		}
	}

	/** The chosen date, "yyyy-MM-dd". */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d",
				year.getValue(), month.getValue(), day.getValue());
	}

	/** The chosen time of day, "HH:mm". */
	public String getTimeSub() {
		return String.format(Locale.US, "%02d:%02d", hour.getValue(), minute.getValue());
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static void setRange(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
	}
}
