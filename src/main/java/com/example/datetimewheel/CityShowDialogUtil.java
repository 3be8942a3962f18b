/*
 * Shows a full-width city wheel dialog anchored to the bottom of the screen. On confirm, it
 * broadcasts the chosen text through the default EventBus as a "car" event. The dialog, picker and
 * texts are held in static fields, so each call replaces the previous ones, and the button
 * listeners read whatever the latest call stored.
 */
package com.example.datetimewheel;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.utils.PostedEvent;

import de.greenrobot.event.EventBus;

public class CityShowDialogUtil {
	private static Dialog dialog;
	private static View  citiesPicker;
	private static WheelCity wheelCity;
	private static String cities;
	private static String citiesContent;
	
	public static void createCitiesDialog(Context context){
		dialog = new Dialog(context, R.style.Time_Dialog);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		View  view = View.inflate(context, R.layout.wheelcity, null);
		// Raising the content's minimum width to the display width makes the dialog span the
		// screen instead of wrapping its content.
		view.setMinimumWidth(wm.getDefaultDisplay().getWidth());//设置对话框宽度
		dialog.setContentView(view);
		
		//修改dialog位置
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM|Gravity.LEFT);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// Zero offsets keep the window flush with the bottom-left corner set by the
				// gravity, and dimAmount 0.4 darkens the screen behind it to 40%.
				lp.x = 0;
				lp.y = 0;
				lp.dimAmount = 0.4f;//背景阴影
				dialogWindow.setAttributes(lp);
				
		dialog.show();
		citiesPicker = dialog.findViewById(R.id.city_wheel_picker);
		wheelCity = new WheelCity(citiesPicker,context);
		wheelCity.initCitiesPicker();//定义样式
		
		Button buttonsure = (Button) dialog.findViewById(R.id.wheelcity_confirm_btn);
		Button buttonCancel = (Button) dialog.findViewById(R.id.wheelcity_cancel_btn);
		// This is read before the user touches the wheel, so it holds the initial selection. It is
		// used only in the log line, beside the confirmed value.
		citiesContent = wheelCity.getShowCities();
		buttonsure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				cities = wheelCity.getShowCities();
				// The posted "carbrand" value drops the first two characters of the wheel text, so
				// a wheel text of "abcd" is posted as "cd".
				EventBus.getDefault().post(
						new PostedEvent().putEvent("car").add("carbrand", cities.substring(2)));

				Log.d("^^cities^^", cities+"=="+citiesContent);
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
