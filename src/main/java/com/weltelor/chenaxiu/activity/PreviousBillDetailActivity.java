/*
 * Shows one pre-check sheet for an order and lets the customer confirm it, send it back, or chat
 * with the shop. The order always comes from the launching intent; the sheet either comes with it
 * or is fetched by order id, and both paths end in initData, which fills the charge fields, the
 * item list and the button row. Each button opens a non-cancellable dialog, then posts to the
 * server; on status "1" the shared order's state is changed locally, display() is rerun and an
 * EventBus event tells other screens. Incoming events can refresh this sheet or open another
 * order's sheet in a new instance.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.PrecheckAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.model.Precheck;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.PostedEvent;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.StringUtils;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 预检单详情
 */
@ContentView(R.layout.activity_previous_bill_detail_layout)
public class PreviousBillDetailActivity extends BaseActivity {
	/**
	 * Rebuilt on every initData call, so it always wraps the item list of the current precheck.
	 */
	private PrecheckAdapter adapter;
	//订单解决方案
	private Precheck precheck;
	
	//订单
	private Order order;
	@ViewInject(R.id.previous_bill_shop_name)
	private TextView previous_bill_shop_name;
	
	@ViewInject(R.id.expert_job_number_detail)
	private TextView expert_job_number_detail;
	@ViewInject(R.id.drive_distance_detail)
	private TextView drive_distance_detail;
	@ViewInject(R.id.customer_name_detail)
	private TextView customer_name_detail;
	
	@ViewInject(R.id.listview_precheck)
	private ListView listview_precheck;
	
	/**标题控件*/
	@ViewInject(R.id.title)
	private TextView title;
	
	@ViewInject(R.id.submit_bt)
	private TextView chat;
	
	@ViewInject(R.id.tv_parts_charge)
	private TextView tv_parts_charge;
	
	/**加工费用*/
	@ViewInject(R.id.tv_process_charge)
	private TextView tv_process_charge;
	
	/**工时费*/
	@ViewInject(R.id.tv_manhour_charge)
	private TextView tv_manhour_charge;
	
	/**拖车费*/
	@ViewInject(R.id.tv_towing_charge)
	private TextView tv_towing_charge;
	
	/**其他费用*/
	@ViewInject(R.id.tv_other_charge)
	private TextView tv_other_charge;
	
	/**总计*/
	@ViewInject(R.id.tv_total_charge)
	private TextView tv_total_charge;
	
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	
	@ViewInject(R.id.layout_priviousBill_sure)
	private LinearLayout layout_priviousBill_sure;
	@ViewInject(R.id.layout_priviousBill_update)
	private LinearLayout layout_priviousBill_update;
	@ViewInject(R.id.layout_priviousBill_repeal)
	private LinearLayout layout_priviousBill_repeal;
	
	@ViewInject(R.id.priviousBill_sure)
	private Button priviousBill_sure;
	
	/**
	 * Set to true in onCreate and cleared after the first initData, so the header is added once
	 * even when initData runs again after a refetch; adding it again would stack a second header.
	 */
	private boolean flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("预检单");
		
		chat.setText("门店沟通");
		Drawable drawable = getResources().getDrawable(R.drawable.icon03);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		chat.setCompoundDrawables(drawable, null,null, null);
		chat.setVisibility(View.VISIBLE);
		left_image.setVisibility(View.VISIBLE);
		
		// "order" must be present, because initData, the requests and back navigation all
		// dereference it; "precheck" is optional.
		precheck = (Precheck)getIntent().getSerializableExtra("precheck");
		order = (Order)getIntent().getSerializableExtra("order");
		
		flag = true;
		// With no sheet passed in, the screen stays empty until getPrecheckDetail's response calls
		// initData.
		if(precheck != null){
			initData();
		}else{
			getPrecheckDetail();
		}
	}
	
	@OnClick(R.id.submit_bt)
	public void chat(View v){
		// Chat starts only when the shop has an IM user name; the logo URL is URL-encoded as UTF-8
		// before the image prefix is put in front of it.
		if (order.getFactory().getImUserName() != null)
			try {
				chat(order.getFactory().getImUserName(), DbUtils.create(this), order.getFactory().getFactoryName(), order.getFactory().getImgPrefix() + URLEncoder.encode(order.getFactory().getLogoUrl(), "UTF-8"), false,null);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this branch only prints the trace and chat is
				// skipped.
				e.printStackTrace();
			}
	}
	/**
	 * 根据不同状态设置不同显示界面
	 */
	public void display(int orderState){
		// State 8 is the one set when a new sheet for this order arrives, so confirm and send-back
		// are offered; state 2 is set after a confirm, so only repeal is offered; any other state,
		// such as 1 or 4 from the handlers below, hides all three rows.
		if(orderState == 8){
			layout_priviousBill_sure.setVisibility(View.VISIBLE);
			layout_priviousBill_update.setVisibility(View.VISIBLE);
			layout_priviousBill_repeal.setVisibility(View.GONE);
		}else if(orderState == 2){
			layout_priviousBill_repeal.setVisibility(View.VISIBLE);
			layout_priviousBill_sure.setVisibility(View.GONE);
			layout_priviousBill_update.setVisibility(View.GONE);
		}else{
			layout_priviousBill_repeal.setVisibility(View.GONE);
			layout_priviousBill_sure.setVisibility(View.GONE);
			layout_priviousBill_update.setVisibility(View.GONE);
		}
	}
	
	public void initData(){
		display(order.getOrderState());
		
		if(!StringUtils.isEmpty(precheck.getTechnician()))
			expert_job_number_detail.setText(precheck.getTechnician());//创建人
		
		if(!StringUtils.isEmpty(order.getFactory().getFactoryName()))	
			previous_bill_shop_name.setText(order.getFactory().getFactoryName());//门店名称
		
		// Mileage is shown as-is with "km" appended, so 12 gives "12km".
		drive_distance_detail.setText(precheck.getMileage() + "km");//公里数

		//设置费用
		tv_parts_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getPartsCharge()));
		// "###,##0.00" groups thousands and always keeps two decimals: 1234.5 gives "1,234.50" and
		// 0 gives "0.00".
		tv_process_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getProcessingCharge()));
		tv_manhour_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getManhourCharge()));
		tv_towing_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getTowingCharge()));
		tv_other_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getOtherCharge()));
		tv_total_charge.setText(new DecimalFormat("###,##0.00").format(precheck.getTotalCharge()));
		
		if(flag){
			View header_view = View.inflate(this, R.layout.head_precheck_detail_layout, null);
			listview_precheck.addHeaderView(header_view);
			flag = false;
		}
		adapter = new PrecheckAdapter(precheck.getItemList() ,this);
		
		listview_precheck.setAdapter(adapter);
		// Must run after setAdapter, because the height is measured from the adapter the list
		// currently holds.
		setListViewHeightBasedOnChildren(listview_precheck);
	}
	
	/**
	 * 返回
	 */
	@OnClick(R.id.left_image)
	public void back(View v){
		// If a PayActivity is already in the stack, finishing returns to it; otherwise one is
		// started with this order so the user still lands on the payment screen.
		if(activityManager.isexist(PayActivity.class)){
			finish();
		}else{
			Intent intent = new Intent(this, PayActivity.class);
			intent.putExtra("order", order);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(activityManager.isexist(PayActivity.class)){
				finish();
			}else{
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("order", order);
				startActivity(intent);
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Once a header is added, getAdapter returns the header wrapper, so the count and the
		// views measured below include the header row.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Each row is measured at the exact screen width with a zero spec for height, which is
			// UNSPECIFIED, so a row reports its full wrapped height.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.EXACTLY), 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Divider height is added count + 2 times, plus 5 pixels below; for example 3 rows of 100
		// px with 2 px dividers give 300 + 2 × 5 + 5 = 315 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() + 2));// listView.getDividerHeight()获取子项间分隔符占用的高度
																	// params.height最后得到整个ListView完整显示需要的高度
		params.height += 5;
		listView.setLayoutParams(params);
	}

	
	/**
	 * 预检单确认
	 */
	@OnClick(R.id.priviousBill_sure)
	public void precheckSure(View v){
		PayAlertDialog.Builder builder = new PayAlertDialog.Builder(this);
		PayAlertDialog dialog = builder.setTitle("温馨提示").setContent("你确定预检单准确无误了吗？")
				.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						// The request is sent only when a sheet is loaded; before
						// getPrecheckDetail has returned, confirming just closes the dialog.
						if(precheck != null)
							confirmPrecheck(precheck.getPrecheckId() + "");
					}
				}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 预检单申请修改和预检单撤销
	 */
	@OnClick({R.id.priviousBill_update,R.id.priviousBill_repeal})
	public void repeal(View v){
		
		String content = "";
		
		// Both buttons share this handler; only the dialog text depends on which was pressed, and
		// both confirm paths send the same applyUpdatePrecheck request.
		if(v.getId() == R.id.priviousBill_update){
			content = "你确定退回预检单吗？";
		}else{
			content = "你确定要撤销确认预检单吗？";
		}
		final PayAlertDialog.Builder builder = new PayAlertDialog.Builder(this);
		PayAlertDialog dialog = builder.setTitle("温馨提示").setContent(content)
				.setPositiveButton("确定", new PayAlertDialog.OnPayDialogListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
						if(precheck != null)
							applyUpdatePrecheck(precheck.getPrecheckId() + "");
					}
				}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
		
	}
	/**
	 * 申请修改预检单
	 * 
	 * @param precheckId
	 */
	public void applyUpdatePrecheck(String precheckId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// Session uuid and user id come from stored preferences and default to an empty string
		// when missing.
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("precheckId", precheckId);
		params.put("orderId", order.getOrderId());
		params.put("factoryId", order.getFactory().getFactoryId());
		
		AsyncHttpClientHelper.post("https://203.0.113.10/order/applyUpdatePrecheck", params,
				new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("sumu", "申请修改预检单--------->" + response);
						// Only status "1" and "-1" are handled; any other status leaves the screen
						// unchanged apart from what ResponseHandler does.
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							// The order is moved to state 1 and other screens are told through
							// "order_state_1" before this screen closes, so display(1) only
							// matters until finish takes effect.
							order.setOrderState(1);
							EventBus.getDefault().post(new PostedEvent().putEvent("order_state_1"));
							display(1);
							finish();
						} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
							dialog();
						}
					}
				});
	}
	
	/**
	 * 确认预检单
	 * 
	 * @param precheckId
	 */
	public void confirmPrecheck(String precheckId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("precheckId", precheckId);
		params.put("orderId", order.getOrderId() + "");
		
		AsyncHttpClientHelper.post("https://203.0.113.10/order/confirmPrecheck", params,
				new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						Log.i("sumu", "确认预检单--------->" + response);
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							// Unlike the send-back path, the screen stays open; display(2) swaps
							// the confirm and send-back rows for the repeal row.
							order.setOrderState(2);
							display(2);
							EventBus.getDefault().post(new PostedEvent().putEvent("precheck_sure"));
						} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
							dialog();
						}
					}
				});
	}
	
	public void getPrecheckDetail(){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		// The sheet is looked up by order id only, so this works for the new instance opened from
		// getOrderDetail, which carries no "precheck" extra.
		params.put("orderId", order.getOrderId() + "");
		
		AsyncHttpClientHelper.post("https://203.0.113.10/order/getPrecheckDetail", params,
				new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) { 
						Log.i("sumu", "获取预检单详情---------->" + response);
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							// Replaces the shared precheck, so later confirm or send-back requests
							// use the newly fetched sheet id.
							precheck = JsonParse.getObject(response, Precheck.class);
							initData();
						} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
							dialog();
						}
					}
				});
	}
	
	//预检单重新生成成功，弹出dialog提示刷新
	@Override
	public void onEventMainThread(final PostedEvent postedEvent) {
		super.onEventMainThread(postedEvent);
		if(postedEvent.getEvent("precheck_succeed")){
			// The event must carry an Integer "orderId"; it is compared with this screen's order
			// to decide between refreshing in place and offering to open the other order.
			final int orderId = (Integer)postedEvent.get("orderId");
			if(orderId == order.getOrderId()){
				// Setting state 8 before refetching makes initData show the confirm and send-back
				// rows for the new sheet.
				order.setOrderState(8);
				getPrecheckDetail();
			}else{
				PayAlertDialog.Builder builder = new PayAlertDialog.Builder(this);
				PayAlertDialog dialog = builder.setTitle("预检单通知").setContent("预检单已经生成，请查看")
						.setPositiveButton("查看", new PayAlertDialog.OnPayDialogListener() {
							@Override
							public void onClick(Dialog dialog, int which) {
								dialog.dismiss();
								// Opening the other order needs its full Order object, so it is
								// fetched first and a new instance of this screen is started with
								// it.
								getOrderDetail(orderId);
							}
						}).setNegativeButton("取消", new PayAlertDialog.OnPayDialogListener() {
							@Override
							public void onClick(Dialog dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		
		if(postedEvent.getEvent("clear_bill_sure")){
            // State 4 is not one of the handled states, so all three button rows are hidden.
            display(4);
        }
	}
	
	public void getOrderDetail(int orderId) {
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", orderId + "");

		AsyncHttpClientHelper.post("https://203.0.113.10/order/getOrderDetail", params,
				new ResponseHandler(this) {
					@Override
					public void onSuccess(String response) {
						if ("1".equals(JsonParse.getStatus(response).get(0))) {
							// This local order shadows the field, so the current screen's order is
							// not changed; when parsing gives null, nothing is opened.
							Order order = JsonParse.getObject(response, Order.class);
							if (order != null) {
								Intent intent = new Intent(PreviousBillDetailActivity.this,PreviousBillDetailActivity.class);
								intent.putExtra("order", order);
								startActivity(intent);
							}
						} else if ("-1".equals(JsonParse.getStatus(response).get(0))) {
							dialog();
						}
					}
				});
	}

}
