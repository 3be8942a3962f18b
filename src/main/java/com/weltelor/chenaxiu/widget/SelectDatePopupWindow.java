/*
 * Shows a bottom popup where the user picks a reservation date on a calendar and a 24-hour time on
 * a TimePicker, switching between the two by tapping the date or time label. Both pickers write
 * into the shared current_* fields, which start at the present moment and feed both labels. On
 * confirm, those fields are packed into a yyyyMMddHHmm string and passed to compare, which rejects
 * any time not after now. Otherwise compare dismisses the popup, posts an appoint_time event and,
 * when a gas station id was given, sends a reservation order request whose success raises the
 * application's reservation count.
 */
package com.weltelor.chenaxiu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.base.BaseApplication;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.CalendarPickerView.OnDateSelectedListener;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约时间选择
 */
@SuppressLint("SimpleDateFormat")
public class SelectDatePopupWindow extends PopupWindow {

	/**
	 * Used for resources, toasts, the loading dialog, spUtils and dialog(), and also sent as the
	 * "from" value of the appoint_time event.
	 */
	private BaseActivity context;
	private View mMenuView;

	private TextView date,time;
	private TextView sure;					//确定完成按钮
	private TimePicker timePicker;		//时间选择器
	private CalendarPickerView calendar;

    /**
     * The selected moment, shared by both pickers' listeners and the confirm button. current_month
     * is zero-based like Calendar.MONTH, so every label and the packed string add one to it.
     */
    int current_year;
	int current_month;
	int current_day;
	int current_hour;
	int current_minute;

	//为 -1 时确认后不创建预约加油订单
	private int gasStationId = -1;

	/**
	 * Builds the popup with gasStationId left at -1, so confirming only posts the event and never
	 * creates an order.
	 */
	public SelectDatePopupWindow(BaseActivity context) {
		super(context);
		this.context=context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_for_appointment, null);

		this.date = (TextView) mMenuView.findViewById(R.id.date_for_appointment);
		this.time = (TextView) mMenuView.findViewById(R.id.time_for_appointment);
		this.sure = (TextView) mMenuView.findViewById(R.id.sure_for_appointment);
		this.timePicker = (TimePicker) mMenuView.findViewById(R.id.timePicker);
		this.calendar = (CalendarPickerView) mMenuView.findViewById(R.id.calendar);

		Calendar now = Calendar.getInstance();
        this.current_year = now.get(Calendar.YEAR);
		this.current_month = now.get(Calendar.MONTH);
		this.current_day = now.get(Calendar.DAY_OF_MONTH);
		this.current_hour = now.get(Calendar.HOUR_OF_DAY);;
		this.current_minute = now.get(Calendar.MINUTE);

		// Pads hour and minute to two digits around a full-width colon, e.g. 9:05 shows as 09：05.
		// The date label is not padded, so month index 2 and day 7 show as 3月7日.
		time.setText((current_hour<10?"0"+current_hour:current_hour)+"："+(current_minute<10?"0"+current_minute:current_minute));
		date.setText(current_year+"年"+(current_month+1)+"月"+current_day+"日");

		timePicker.setIs24HourView(true);
		// The hour is set before styleNumberPickers and the minute after it. The listener is
		// attached only afterwards, so these initial values never reach it and the fields keep the
		// values read from now.
		timePicker.setCurrentHour(current_hour);
		styleNumberPickers(timePicker);
		timePicker.setCurrentMinute(current_minute);

		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                current_hour = hourOfDay;
                current_minute = minute;
                time.setText((current_hour<10?"0"+current_hour:current_hour)+"："+(current_minute<10?"0"+current_minute:current_minute));
			}
		});

		// Adding zero years leaves lastYear at the present moment, so the calendar spans from
		// today to one year ahead, with today preselected in single-selection mode.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, 0);

		calendar.init(lastYear.getTime(),nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date unselectedDate) {
			}
			@Override
			public void onDateSelected(Date selectedDate) {
				// Instead of reading a Calendar, the date is formatted as yyyy-MM-dd and split on
				// '-'. For example, a month part of "03" parses to 3 and is stored as 2 to stay
				// zero-based, matching Calendar.MONTH.
				date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(selectedDate));
                SimpleDateFormat multiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String[] strs = (multiDateFormat.format(selectedDate).split("-"));
                current_year = Integer.valueOf(strs[0]);
                current_month = Integer.valueOf(strs[1]) - 1;
                current_day = Integer.valueOf(strs[2]);
			}
		});

		// Tapping a label shows its picker, hides the other picker and colors the tapped label
		// orange and the other gray.
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setVisibility(View.VISIBLE);
				calendar.setVisibility(View.GONE);
				time.setTextColor(context.getResources().getColor(R.color.text_orange));
				date.setTextColor(context.getResources().getColor(R.color.gray));
			}
		});
		
		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setVisibility(View.GONE);
				calendar.setVisibility(View.VISIBLE);
				time.setTextColor(context.getResources().getColor(R.color.gray));
				date.setTextColor(context.getResources().getColor(R.color.text_orange));
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer strBuffer = new StringBuffer();
				// Packs the selection as year, month, day, hour and minute, with every part after
				// the year zero-padded. For example, month index 2, day 7 and 9:05 append 03070905
				// after the year; compare parses this back with the same pattern.
				strBuffer.append(current_year).append(current_month+1<10?"0"+(current_month+1):current_month+1).append(current_day<10?"0"+current_day:current_day)
						 .append(current_hour<10?"0"+current_hour:current_hour).append(current_minute<10?"0"+current_minute:current_minute);
                compare(strBuffer.toString(), context);
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * Repeats the one-argument setup but stores gasStationId, so a later confirm also creates a
	 * reservation order for that station.
	 */
	public SelectDatePopupWindow(BaseActivity context, int gasStationId) {
		super(context);
		this.context = context;
		this.gasStationId = gasStationId;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindow_for_appointment, null);

		this.date = (TextView) mMenuView.findViewById(R.id.date_for_appointment);
		this.time = (TextView) mMenuView.findViewById(R.id.time_for_appointment);
		this.sure = (TextView) mMenuView.findViewById(R.id.sure_for_appointment);
		this.timePicker = (TimePicker) mMenuView.findViewById(R.id.timePicker);
		this.calendar = (CalendarPickerView) mMenuView.findViewById(R.id.calendar);

		Calendar now = Calendar.getInstance();
		this.current_year = now.get(Calendar.YEAR);
		this.current_month = now.get(Calendar.MONTH);
		this.current_day = now.get(Calendar.DAY_OF_MONTH);
		this.current_hour = now.get(Calendar.HOUR_OF_DAY);;
		this.current_minute = now.get(Calendar.MINUTE);

		time.setText((current_hour<10?"0"+current_hour:current_hour)+"："+(current_minute<10?"0"+current_minute:current_minute));
		date.setText(current_year+"年"+(current_month+1)+"月"+current_day+"日");

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(current_hour);
		styleNumberPickers(timePicker);
		timePicker.setCurrentMinute(current_minute);

		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				current_hour = hourOfDay;
				current_minute = minute;
				time.setText((current_hour<10?"0"+current_hour:current_hour)+"："+(current_minute<10?"0"+current_minute:current_minute));
			}
		});

		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, 0);

		calendar.init(lastYear.getTime(),nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
		calendar.setOnDateSelectedListener(new OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date unselectedDate) {
			}
			@Override
			public void onDateSelected(Date selectedDate) {
				date.setText(new SimpleDateFormat("yyyy年MM月dd日").format(selectedDate));
				SimpleDateFormat multiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String[] strs = (multiDateFormat.format(selectedDate).split("-"));
				current_year = Integer.valueOf(strs[0]);
				current_month = Integer.valueOf(strs[1]) - 1;
				current_day = Integer.valueOf(strs[2]);
			}
		});

		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setVisibility(View.VISIBLE);
				calendar.setVisibility(View.GONE);
				time.setTextColor(context.getResources().getColor(R.color.text_orange));
				date.setTextColor(context.getResources().getColor(R.color.gray));
			}
		});

		date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setVisibility(View.GONE);
				calendar.setVisibility(View.VISIBLE);
				time.setTextColor(context.getResources().getColor(R.color.gray));
				date.setTextColor(context.getResources().getColor(R.color.text_orange));
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer strBuffer = new StringBuffer();
				strBuffer.append(current_year).append(current_month+1<10?"0"+(current_month+1):current_month+1).append(current_day<10?"0"+current_day:current_day)
						.append(current_hour<10?"0"+current_hour:current_hour).append(current_minute<10?"0"+current_minute:current_minute);
				compare(strBuffer.toString(), context);
			}
		});

		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
	}

	@SuppressLint("SimpleDateFormat")
	public void compare(String DATE1,BaseActivity context) {
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			Date dt1 = df.parse(DATE1);
			Date date = new Date();
			Log.i("sumu", "预约时间------->" + DATE1);
			Log.i("sumu", "当前时间------->" + df.format(date));
			if (dt1.getTime() > date.getTime()) {
				dismiss();
				EventBus.getDefault().post(new PostedEvent().putEvent("appoint_time").add("time", dt1).add("from", context));
                if(gasStationId != -1){
                    //创建预约加油订单
                    createReservationOrder(gasStationId, DATE1);
                }
			} else if (dt1.getTime() < new Date().getTime()) {
				Toast.makeText(context, "预约时间必须大于当前时间！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

    /**
     * 创建预约加油订单
     * @param gasStationId  加油站Id
     * @param reservationTime   预约时间
     */
    public void createReservationOrder(final int gasStationId, String reservationTime) {
        // The loading dialog is shown before the request, and the ResponseHandler built with the
        // activity receives the reply. uuid and customerId come from spUtils, defaulting to an
        // empty string when absent. gasStaffId is always "0", and reservationTime is the
        // yyyyMMddHHmm string passed in by compare.
        context.showLoadingDialog(true);
        RequestParams params = new RequestParams();
        params.put("uuid",(String) context.spUtils.get("uuid", ""));
        params.put("customerId",(String) context.spUtils.get("user_id", ""));
        params.put("gasStationId", gasStationId + "");
        params.put("gasStaffId", "0");
        params.put("reservationTime", reservationTime);
        AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/createReservationOrder", params, new ResponseHandler(context) {
            @Override
            public void onSuccess(String response) {
                Log.i("sumu", "创建预约加油订单------>"+ response);
                // Branches on the first element of the parsed status. "1" toasts success, adds one
                // to the application-wide reservation bill count and posts createReservationOrder;
                // "-1" calls the activity's dialog(); "0" toasts the second element as the
                // message. Any other status does nothing, and the response is parsed again in each
                // branch.
                if ("1".equals( JsonParse.getStatus(response).get(0)) ){
                    Toast.makeText(SelectDatePopupWindow.this.context, "创建预约加油订单成功", Toast.LENGTH_SHORT).show();
                    // The count is read and written back through BaseApplication, so it grows by
                    // exactly one per successful reply.
                    BaseApplication.getInstance().setAppointmentOilBillNum( BaseApplication.getInstance().getAppointmentOilBillNum() + 1 );
                    EventBus.getDefault().post(new PostedEvent().putEvent("createReservationOrder"));
                }else if("-1".equals( JsonParse.getStatus(response).get(0))){
                    SelectDatePopupWindow.this.context.dialog();
                }else if("0".equals(JsonParse.getStatus(response).get(0))){
                    Toast.makeText(SelectDatePopupWindow.this.context, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	//查找numberpicker并存入list中
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
		// Walks the children depth-first, descending only into LinearLayouts. As soon as a nested
		// LinearLayout yields any pickers, that list is returned on its own: pickers already
		// gathered at this level are dropped and later siblings are skipped. A null group gives an
		// empty list.
		List<NumberPicker> npList = new ArrayList<NumberPicker>();
		View child = null;
		if(null != viewGroup){
			for(int i = 0;i<viewGroup.getChildCount();i++){
				child = viewGroup.getChildAt(i);
				if(child instanceof NumberPicker){
					npList.add((NumberPicker) child);
				}
				else if(child instanceof LinearLayout){
					List<NumberPicker> result = findNumberPicker((ViewGroup)child);
					if(result.size()>0){
						return result;
					}
				}
			}
		}
		return npList;
	}
	
	//查找edittext
	private EditText findEditText(NumberPicker np){
		// Returns the first direct EditText child of the picker, or null when the picker is null
		// or has no such child.
		if(null != np){
			for(int i = 0;i < np.getChildCount();i++){
				View v = np.getChildAt(i);
				if(v instanceof EditText){
					return (EditText) v;
				}
			}
		}
		return null;
	}

	//设置时间选择器中输入框不可获得焦点、居中并改为橙色文字
	private void styleNumberPickers(ViewGroup viewGroup){
		// findNumberPicker never returns null, so this check always passes. Each picker's text
		// field is made non-focusable, centered and colored orange, and this pass runs once,
		// during construction.
		List<NumberPicker> npList = findNumberPicker(viewGroup);
		if(null != npList){
			for(NumberPicker np : npList){
				EditText et = findEditText(np);
				et.setFocusable(false);
				et.setGravity(Gravity.CENTER);
				et.setTextColor(context.getResources().getColor(R.color.text_orange));
			}
		}
	}
}
