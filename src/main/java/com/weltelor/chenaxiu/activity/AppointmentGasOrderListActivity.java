/*
 * Lists the customer's gas reservation orders, fetched again on every resume, under a one-pixel
 * header row. Tapping a row opens CaptureActivity with that row's GasOrder, shifting the position
 * by one for the header.
 */
package com.weltelor.chenaxiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.AppointmentOilAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.GasOrder;
import com.weltelor.chenaxiu.qrcode.CaptureActivity;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 加油预约列表
 */
@ContentView(R.layout.activity_repair_record_layout)
public class AppointmentGasOrderListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	@ViewInject(R.id.left_image)private ImageView left_image;
	@ViewInject(R.id.title)private TextView title;
	@ViewInject(R.id.empty_record)private RelativeLayout empty_record;
	@ViewInject(R.id.listview_record)private ListView listview;
	/**
	 * Null until the first successful fetch, then replaced by each one; onItemClick reads it by
	 * position.
	 */
	private List<GasOrder> gasOrders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configView();
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		getReservationGasOrder();
	}



	/**
	 * 初始化界面
	 */
	public void configView(){
		title.setText("预约加油记录");
		left_image.setVisibility(View.VISIBLE);
		View v=new View(this);
		// Full-width, 1px header at list position 0, which pushes every order row down by one
		// position.
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		listview.setEmptyView(empty_record);
		listview.addHeaderView(v);
		listview.setOnItemClickListener(this);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and is skipped; position 1 maps to gasOrders.get(0), position 2
		// to get(1), and so on.
		if(gasOrders!=null&&position>0){
			Intent intent=new Intent(this,CaptureActivity.class);
			intent.putExtra("gasOrder", gasOrders.get(position-1));
			startActivity(intent);
		}
	}

	
	
	/**
	 * 获取预约加油订单
	 */
	public void getReservationGasOrder(){
		showLoadingDialog(true);
		RequestParams params=new RequestParams();
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getReservationOrder", params, new ResponseHandler(this){
			@Override
			public void onSuccess(String response) {
				Log.i("sumu", "预约加油订单列表------>"+response);
				// On "1" a new adapter replaces the old one, on "-1" dialog() is called, and on
				// "0" the second status entry appears as a toast.
				if("1".equals(JsonParse.getStatus(response).get(0))){
					gasOrders = JsonParse.getObjects(response, GasOrder.class);
					if(gasOrders!=null&&gasOrders.size()>=0){
						listview.setAdapter(new AppointmentOilAdapter(gasOrders, AppointmentGasOrderListActivity.this));
					}
				}else if("-1".equals(JsonParse.getStatus(response).get(0))){
					dialog();
				}else if("0".equals(JsonParse.getStatus(response).get(0))){
					Toast.makeText(AppointmentGasOrderListActivity.this, JsonParse.getStatus(response).get(1), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
}
