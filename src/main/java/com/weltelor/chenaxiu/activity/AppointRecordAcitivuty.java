/*
 * Shows the customer's two kinds of reservation, technician reservations and store orders, as two
 * pages of a ViewPager kept in step with a RadioGroup and two marker views. Each resume fetches
 * both lists again; each response replaces the lists or orders field and goes through updateExpert
 * or updateShop, which create the list adapter once and afterwards only swap its data. Row buttons
 * carry their model object in the view tag and are handled in onClick, which confirms cancel,
 * edit, evaluation, reschedule or arrival and posts the matching request. On status "1" each
 * action fetches the affected list again. A reschedule waits for a date event arriving in
 * onEventMainThread, so the order it applies to is kept in selectedOrder between the click and
 * that event.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.AppointExpertRecordAdapter;
import com.weltelor.chenaxiu.adapter.AppointShopAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.TechnicianReservation;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.weltelor.chenaxiu.widget.SelectDatePopupWindow;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@ContentView(R.layout.activity_myappoint_layout)
public class AppointRecordAcitivuty extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener ,RadioGroup.OnCheckedChangeListener{
	@ViewInject(R.id.viewpager__myappoint)
	private ViewPager viewpager;
	@ViewInject(R.id.radiogroup_myappoint)
	private RadioGroup radioGroup;

	@ViewInject(R.id.view_maker_1)
	private View view_maker_1;
	@ViewInject(R.id.view_maker_2)
	private View view_maker_2;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	/**
	 * Root views of the two pages, built once in initView and attached to or detached from the
	 * pager by AppointAdapter.
	 */
	private View viewexpert;
	private View viewshop;
	private ListView listviewExpert;//专家预约
	private ListView listviewShop;	//合作店预约
	private AppointAdapter appointAdapter;
	private AppointExpertRecordAdapter adapterExpert;
	private AppointShopAdapter adapterShop;
	/**
	 * Last technician reservations received, replaced wholesale on each successful fetch; it is
	 * null until the first one arrives.
	 */
	private List<TechnicianReservation> lists;
	private List<Order> orders;
	private RelativeLayout emptyExpert;
	private RelativeLayout emptyShop;
	/**
	 * Set by the appoint_shop_update click and read later by the arrival confirmation and by the
	 * date event, so a newer click replaces the order those act on.
	 */
	private Order selectedOrder;
	/**
	 * Request and result codes are checked in pairs in onActivityResult, REQUEST_APPOINT with
	 * RESULT_APPOINT and REQUEST_COMMINT with RESULT_COMMENT.
	 */
	public final static int REQUEST_APPOINT = 20;
	public final static int RESULT_APPOINT = 21;
	public final static int REQUEST_COMMINT = 22;
	public final static int RESULT_COMMENT = 23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both requests are sent at once on every resume, so a screen opened from here shows
		// current data on return; their responses may arrive in either order.
		getExpertRecord();
		getOrderList();
	}



	public void initView() {
		title.setText("我的预约");
		left_image.setVisibility(View.VISIBLE);
		radioGroup.setOnCheckedChangeListener(this);
		
		// Both pages inflate the same layout, and the lookups are scoped to each root, so the
		// repeated ids don't clash.
		viewexpert = View.inflate(this, R.layout.listview, null);
		listviewExpert = (ListView) viewexpert
				.findViewById(R.id.listview_my_appoint);
		emptyExpert = (RelativeLayout) viewexpert.findViewById(R.id.empty_my_appoint);
		listviewExpert.setEmptyView(emptyExpert);
		// The 1x1 header takes list position 0, so the adapter's rows start at position 1.
		View view = new View(this);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(1, 1);
		view.setLayoutParams(layoutParams);
		listviewExpert.addHeaderView(view);


		viewshop = View.inflate(this, R.layout.listview, null);
		listviewShop = (ListView) viewshop
				.findViewById(R.id.listview_my_appoint);
		emptyShop = (RelativeLayout) viewshop.findViewById(R.id.empty_my_appoint);
		listviewShop.setEmptyView(emptyShop);
		view = new View(this);
		view.setLayoutParams(new AbsListView.LayoutParams(1, 1));
		listviewShop.addHeaderView(view);
		
		
		
		appointAdapter = new AppointAdapter();
		// With only two pages, a limit of 2 keeps both instantiated, so swiping doesn't keep
		// destroying and rebuilding them.
		viewpager.setOffscreenPageLimit(2);
		viewpager.setAdapter(appointAdapter);
		viewpager.setOnPageChangeListener(this);

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@OnClick(R.id.left_image)
	public void back(View view) {
		finish();
	}
	
	/**
	 * 技师预约信息
	 */
	public void getExpertRecord(){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/getCustomerTechReservation", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				// Only the first status entry is checked; any status other than "1" is ignored
				// here with no message.
				if("1".equals(JsonParse.getStatus(response).get(0))){
					Log.i("sumu", "我的技师预约列表－－－>"+response);
					lists = JsonParse.getObjects(response, TechnicianReservation.class);
					updateExpert();					
 				}
			}
		});
	}

	/**
	 * May run from instantiateItem before the first response, in which case lists is still null
	 * when the adapter is built.
	 */
	public void updateExpert(){
		if(adapterExpert==null){
			adapterExpert = new AppointExpertRecordAdapter(lists, this, this);
			listviewExpert.setAdapter(adapterExpert);
		}else{
			adapterExpert.setList(lists);
			adapterExpert.notifyDataSetChanged();
		}
	}
	
	public void getOrderList(){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("findStoresType", String.valueOf(1));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("isReservation", 1);
		// Unlike the technician request, failures here are reported: "-1" calls dialog() and any
		// other status shows the second status entry in a toast.
		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderList", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				Log.i("sumu", "订单列表---------->"+response);
				if("1".equals(JsonParse.getStatus(response).get(0))){
					orders = JsonParse.getObjects(response, Order.class);	
					updateShop();
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}else {
					Toast.makeText(AppointRecordAcitivuty.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void updateShop(){
		if(adapterShop==null){
			adapterShop = new AppointShopAdapter(orders, this, this);
			listviewShop.setAdapter(adapterShop);
		}else{
			adapterShop.setList(orders);
			adapterShop.notifyDataSetChanged();
		}
	}

	/**
	 * Two fixed pages: position 0 is the technician list, and every other position is the store
	 * order list.
	 */
	public class AppointAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page views live in fields and are reused, so the list adapter is refreshed
			// before the view is attached.
			if (position == 0) {
				updateExpert();
				container.addView(viewexpert);
				return viewexpert;
			} else {
				updateShop();
				container.addView(viewshop);
				return viewshop;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the field keeps it so it can be attached again later.
			container.removeView((View) object);
		}
	}

	@Override
	public void onClick(View v) {
		// The ids come from the row buttons, and each button's tag holds that row's
		// TechnicianReservation or Order.
		switch (v.getId()) {

		case R.id.appoint_cancel:
			// Declared final so the confirm listener below can use it after the click has
			// returned.
			final TechnicianReservation reservation = (TechnicianReservation) v.getTag();
			PayAlertDialog dialog = new PayAlertDialog.Builder(AppointRecordAcitivuty.this)
			.setTitle("温馨提示")
			.setContent("你确定要取消该订单吗？")
			.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, int what) {
					dialog.dismiss();
					cancelAppoint(reservation.getReservationId());
				}
			})
			.setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, int what) {
					dialog.dismiss();
				}
			}).create();
			// Not cancelable, so only the two buttons close the dialog.
			dialog.setCancelable(false);
			dialog.show();
			break;
		case R.id.appoint_update:
			TechnicianReservation reservation2 = (TechnicianReservation) v.getTag();
			// Status 1 opens the edit screen, and status 4 opens the evaluation screen; both wait
			// for a result. Status 5 opens the evaluation screen without one, and any other status
			// does nothing.
			if(reservation2.getStatus()==1){
				Intent intent=new Intent(this,ExpertAppointActivity.class);
				intent.putExtra("technicianReservation", reservation2);
				startActivityForResult(intent, REQUEST_APPOINT);
			}
			if(reservation2.getStatus()==4){//评价
				Intent intent=new Intent(this,AppointEvaluateActivity.class);
				intent.putExtra("reservation", reservation2);
				startActivityForResult(intent, REQUEST_COMMINT);
			}
			if(reservation2.getStatus()==5){//评价详情
				Intent intent=new Intent(this,AppointEvaluateActivity.class);
				intent.putExtra("reservation", reservation2);
				startActivity(intent);
			}
			break;
		case R.id.appoint_shop_cancel:
			final Order order = (Order) v.getTag();
			PayAlertDialog dialog1 = new PayAlertDialog.Builder(AppointRecordAcitivuty.this)
			.setTitle("温馨提示")
			.setContent("你确定要取消该订单吗？")
			.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, int what) {
					dialog.dismiss();
					cancelOrder(order);
				}
			})
			.setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
				
				@Override
				public void onClick(Dialog dialog, int what) {
					dialog.dismiss();
				}
			}).create();
			dialog1.setCancelable(false);
			dialog1.show();
			break;
		case R.id.appoint_shop_update:
			// Kept in a field because a reschedule finishes later in onEventMainThread, not here.
			selectedOrder = (Order) v.getTag();
			// State 10 opens the date picker, state 11 asks to confirm arrival, and other states
			// do nothing.
			if(selectedOrder.getOrderState()==10){//去修改时间
				SelectDatePopupWindow window = new SelectDatePopupWindow(this);
				window.showAtLocation(viewpager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			if(selectedOrder.getOrderState()==11){//到店
				PayAlertDialog dialog3 = new PayAlertDialog.Builder(AppointRecordAcitivuty.this)
				.setTitle("温馨提示")
				.setContent("你确定到店了吗？")
				.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
					
					@Override
					public void onClick(Dialog dialog, int what) {
						dialog.dismiss();
						// Reads the field when the button is pressed, not when the dialog was
						// built.
						customerArrived(selectedOrder);
					}
				})
				.setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
					
					@Override
					public void onClick(Dialog dialog, int what) {
						dialog.dismiss();
					}
				}).create();
				dialog3.setCancelable(false);
				dialog3.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 已达到预约地点
	 * @param order
	 */
	public void customerArrived(Order order){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", ""+order.getOrderId());
		// getFactory() must not be null, or this throws before any request is sent.
		params.put("factoryId", ""+order.getFactory().getFactoryId());
		AsyncHttpClientHelper.post("https://203.0.113.10/order/customerArrived", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				// On success the store list is fetched again so the new order state shows.
				if("1".equals(JsonParse.getStatus(response).get(0))){
					getOrderList();

				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}
			}
		});
	}
	
	/**
	 * 取消订单
	 * 
	 * @param order
	 */
	public void cancelOrder(Order order) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", "" + order.getOrderId());
		params.put("factoryId", "" + order.getFactory().getFactoryId());
		AsyncHttpClientHelper.post("https://203.0.113.10/order/cancelOrder", params,
				new ResponseHandler(this) {
					public void onSuccess(String response) {
						Log.i("sumu", "取消订单------->" + response);
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							Toast.makeText(AppointRecordAcitivuty.this, "取消订单成功",
									Toast.LENGTH_SHORT).show();
							getOrderList();
						} else if ("-1".equals(JsonParse.getStatus(response)
								.get(0))) {
							dialog();
						}
					}
				});
	}
	
	
	/**
	 * 取消专家预约
	 */
	public void cancelAppoint(int reservationId){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		// Unlike orderId elsewhere, the id is put as an int rather than built into a string.
		params.put("reservationId", reservationId);
		AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/cancelTechReservation", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				if("1".equals(JsonParse.getStatus(response).get(0))){
					Log.i("sumu", "取消预约－－－>"+response);
					Toast.makeText(AppointRecordAcitivuty.this, "取消订单成功", Toast.LENGTH_SHORT).show();
					getExpertRecord();
				}else if("0".equals(JsonParse.getStatus(response).get(0))){
					Toast.makeText(AppointRecordAcitivuty.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}
			}
		});
	}
	
	/**
	 * 根据id获取预约详情信息
	 */
	public void getAppointDetail(int reservationId){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("reservationId", reservationId);
		AsyncHttpClientHelper.post("https://203.0.113.10/techReservation/getTechnicianReservationById", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				if("1".equals(JsonParse.getStatus(response).get(0))){
					Log.i("sumu", "预约详情－－－>"+response);
					TechnicianReservation technicianReservation = JsonParse.getObject(response, TechnicianReservation.class);
					if(technicianReservation!=null){
						Intent intent=new Intent(AppointRecordAcitivuty.this,ExpertAppointActivity.class);
						intent.putExtra("technicianReservation", technicianReservation);
						startActivityForResult(intent, REQUEST_APPOINT);
					}
				}else if("0".equals(JsonParse.getStatus(response).get(0))){
					Toast.makeText(AppointRecordAcitivuty.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}
			}
		});
	}
	
	
	public void getCommentForExpert(int reservationId){
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a matching request and result pair refreshes, and both pairs refresh the technician
		// list only.
		if(requestCode==REQUEST_APPOINT&&resultCode==RESULT_APPOINT){
			getExpertRecord();
		}
		if(requestCode==REQUEST_COMMINT&&resultCode==RESULT_COMMENT){
			getExpertRecord();
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The index of the checked child is used as the page index, so the radio buttons must be
		// in page order.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				Log.i("sumu", "radiobutton--->"+i);
				// This fires onPageSelected, which checks the same button again; that button is
				// already checked, so the two listeners don't call each other in a loop.
				viewpager.setCurrentItem(i);
				if(i==0){
					view_maker_1.setVisibility(View.VISIBLE);
					view_maker_2.setVisibility(View.INVISIBLE);
				}else{
					view_maker_2.setVisibility(View.VISIBLE);
					view_maker_1.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		((RadioButton) radioGroup.getChildAt(arg0)).setChecked(true);
		if(arg0==0){
			view_maker_1.setVisibility(View.VISIBLE);
			view_maker_2.setVisibility(View.INVISIBLE);
		}else{
			view_maker_2.setVisibility(View.VISIBLE);
			view_maker_1.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onEventMainThread(PostedEvent event) {
		super.onEventMainThread(event);
		// Only handles appoint_time events whose "from" is this very instance, compared by
		// identity.
		if(event.getEvent("appoint_time") && event.get("from") == this){
			Date date = (Date) event.get("time");
			// Produces 12 digits with no separators: four-digit year, month, day, 24-hour hour and
			// minute.
			SimpleDateFormat dateFormatForSubmit = new SimpleDateFormat("yyyyMMddHHmm");
			// If no order has been chosen, the date is dropped.
			if(selectedOrder!=null){
				updateordertime(selectedOrder.getOrderId(), dateFormatForSubmit.format(date));
			}
		}
	}
	
	/**
	 * 修改维修厂预约时间
	 * @param orderId
	 */
	public void updateordertime(int orderId,String reservationTime){
		// On "1" the store list is fetched again; on "0" the server's message is shown; on "-1"
		// dialog() is called.
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", orderId);
		params.put("reservationTime", reservationTime);
		AsyncHttpClientHelper.post("https://203.0.113.10/order/updateReservationOrder", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				if("1".equals(JsonParse.getStatus(response).get(0))){
				
					getOrderList();
				}else if("0".equals(JsonParse.getStatus(response).get(0))){
					Toast.makeText(AppointRecordAcitivuty.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}
			}
		});
	}
	

}
