/*
 * Shows a dialog with a date picker and a time picker seeded from one Calendar, then reports the
 * result to a listener. The Calendar starts at the current moment or at the date given to setDate.
 * Set writes the pickers back into that same Calendar, so a later showDialog on this object opens
 * at the last moment picked. Cancel leaves the Calendar as it was. set24HourFormat and setDate
 * take effect only if called before showDialog.
 */
package com.lantavia.tmsdroid.datetimepicker;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lantavia.tmsdroid.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog picking a date and a time of day; Set reports the picked moment (seconds 0) in its many
 * forms, Cancel reports nothing picked.
 */
public class DateTimePicker2 {
	public interface ICustomDateTimeListener {
		/**
		 * monthNumber is zero-based as in Calendar, and sec is always 0.
		 */
		public void onSet(Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName,
				String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM);

		public void onCancel();
	}

	private Activity activity;
	private ICustomDateTimeListener listener;
	/**
	 * Pickers show 24-hour time unless set24HourFormat(false) is called.
	 */
	private boolean is24HourView = true;
	private Calendar calendar = Calendar.getInstance();

	public DateTimePicker2(Activity activity, ICustomDateTimeListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void set24HourFormat(boolean is24HourView) {
		this.is24HourView = is24HourView;
	}

	public void setDate(Date date) {
		calendar.setTime(date);
	}

	public void showDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.datetime_picker_dialog);
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
		final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		// Calendar months are zero-based, as DatePicker expects, so the month passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(is24HourView);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));

		dialog.findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seconds, and on the next line milliseconds, are set to 0 so the reported moment
				// is exactly on the minute.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getHour(), timePicker.getMinute(), 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dialog.dismiss();
				Date date = calendar.getTime();
				// Calendar.HOUR is 0 at midnight and at noon, both shown as 12: 00:15 gives hour12
				// 12 with "AM", while 14:30 gives HOUR 2, so hour12 2 with "PM".
				int hour12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
				// The month and weekday names come from SimpleDateFormat with the default locale,
				// so their language follows the device.
				listener.onSet(calendar, date, calendar.get(Calendar.YEAR),
						new SimpleDateFormat("MMMM").format(date), new SimpleDateFormat("MMM").format(date),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
						new SimpleDateFormat("EEEE").format(date), new SimpleDateFormat("EEE").format(date),
						calendar.get(Calendar.HOUR_OF_DAY), hour12, calendar.get(Calendar.MINUTE), 0,
						calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before telling the listener, just as Set does.
				dialog.dismiss();
				listener.onCancel();
			}
		});
		dialog.show();
	}
}
