/*
 * Builds modal date or date-time wheel dialogs and returns the confirmed value in one of three
 * ways: an EventBus "time" event, text written into an EditText, or a callback. Each builder sets
 * a layout, shows the dialog, binds a WheelMain to the timePicker1 view and initialises it with
 * showTimeFlag, then wires the two buttons. The dialog, wheel and last value live in static fields
 * shared by all builders, so dialogDismiss closes whichever dialog was built most recently.
 */
package com.example.datetimewheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.kankan.wheelview.WheelMain;

import de.greenrobot.event.EventBus;

public class TimeShowDialogUtil {
	private static Dialog dialog;
	private static View timePicker1;
	private static WheelMain wheelMain;

	public static void createTimeDialog(final Context context,
			final boolean showTimeFlag) {
		dialog = new Dialog(context, R.style.Time_Dialog);
		dialog.setContentView(R.layout.test_select_time_dialog);
		dialog.show();
		timePicker1 = dialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1);
		wheelMain.initDateTimePicker(showTimeFlag);
		Button buttonsure = (Button) dialog.findViewById(R.id.buttonsure);
		Button buttoncancle = (Button) dialog.findViewById(R.id.buttoncancle);

		buttonsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When showTimeFlag is false the value is getTime() alone; when it is true,
				// getTimeSub() is appended after a single space.
				time = (!showTimeFlag ? wheelMain.getTime() : wheelMain
						.getTime() + " " + wheelMain.getTimeSub());
				// The opening context is sent under "from" alongside the value.
				EventBus.getDefault().post(
						new PostedEvent().putEvent("time").add("time", time).add("from", context));
			}
		});

		buttoncancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Holds the last confirmed value and is overwritten by every confirm click in any builder.
	 */
	private static String time;

	public static void createTimeDialog(Context context,
			final boolean showTimeFlag, final EditText inputDate) {
		dialog = new Dialog(context, R.style.Time_Dialog);
		// Unlike the other two builders, this one picks the layout from the flag: the time layout
		// when times are shown, the date layout otherwise.
		if (showTimeFlag) {
			dialog.setContentView(R.layout.test_select_time_dialog);
		} else {
			dialog.setContentView(R.layout.test_select_date_dialog);
		}

		dialog.show();
		timePicker1 = dialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1);
		wheelMain.initDateTimePicker(showTimeFlag);
		Button buttonsure = (Button) dialog.findViewById(R.id.buttonsure);
		Button buttoncancle = (Button) dialog.findViewById(R.id.buttoncancle);

		buttonsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				time = (!showTimeFlag ? wheelMain.getTime() : wheelMain
						.getTime() + " " + wheelMain.getTimeSub());
				if (showTimeFlag) {
					inputDate.setText(time);
				} else {
					// Date-only mode keeps just the first ten characters of getTime(), so any
					// longer value is cut to its leading ten.
					String etTime = time.substring(0, 10);
					inputDate.setText(etTime);
				}
			}
		});

		buttoncancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	/**
	 * 添加OK按钮的业务 传入外部类实例对象
	 */
	public interface OnTimeDialogOKListener {
		/**
		 * Receives the confirmed value, already cut to ten characters when showTimeFlag is false.
		 */
		void onOKClick(String SelectDate);
	}

	/**
	 * Follows the same flow as the EditText builder, but always uses the time layout and hands the
	 * value to onOKListener instead of a view.
	 */
	public static void createTimeDialogAndListenOnClick(Context context,
			final boolean showTimeFlag, final OnTimeDialogOKListener onOKListener) {

		dialog = new Dialog(context, R.style.Time_Dialog);
		dialog.setContentView(R.layout.test_select_time_dialog);
		dialog.show();
		timePicker1 = dialog.findViewById(R.id.timePicker1);
		wheelMain = new WheelMain(timePicker1);
		wheelMain.initDateTimePicker(showTimeFlag);
		Button buttonsure = (Button) dialog.findViewById(R.id.buttonsure);
		Button buttoncancle = (Button) dialog.findViewById(R.id.buttoncancle);

		buttonsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				time = (!showTimeFlag ? wheelMain.getTime() : wheelMain
						.getTime() + " " + wheelMain.getTimeSub());
				if (showTimeFlag) {
					onOKListener.onOKClick(time);
				} else {
					String etTime = time.substring(0, 10);
					onOKListener.onOKClick(etTime); 

				}
			}
		});

		buttoncancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	public static void dialogDismiss() {
		// The null check lets this be called before any dialog exists.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
