/*
 * Shows gas stations passed in the launching Intent as markers on a Baidu map, with a ViewPager of
 * station pages below whose page changes re-center the map. configEvent must run before getdata,
 * because it takes baidumap from the map view, and getdata adds overlays to it and the page
 * listener animates it. The map view's lifecycle is forwarded from onPause, onResume and
 * onDestroy. Two public methods post requests. One creates a reservation order. The other fetches
 * the unpaid order count and reports through a CanScanListener whether scanning may go on, showing
 * a pay prompt otherwise.
 */
package com.weltelor.chenaxiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.weltelor.chenaxiu.R;
import com.weltelor.chenaxiu.adapter.OilMapAdapter;
import com.weltelor.chenaxiu.base.BaseActivity;
import com.weltelor.chenaxiu.model.GasStation;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.JsonParse;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.widget.PayAlertDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;

import java.util.List;

@ContentView(R.layout.activity_oilmap_layout)
public class OilMapActivity extends BaseActivity{

	@ViewInject(R.id.oil_mapview)
	private MapView mapview;
	/**
	 * Obtained from mapview in configEvent; it is null before that call.
	 */
	private BaiduMap baidumap;
	/**
	 * One gray icon shared by every station marker created in getdata.
	 */
	private BitmapDescriptor bitmap_factory_icon;
	@ViewInject(R.id.viewpager_oil)
	private ViewPager viewpager;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.left_image)
	private ImageView left_image;
	@ViewInject(R.id.submit_bt)
	private TextView list;
	@ViewInject(R.id.address_oil)
	private TextView address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		configEvent();
		getdata();
	}

	private void configEvent() {
		title.setText("加油站");
		left_image.setVisibility(View.VISIBLE);
		list.setVisibility(View.VISIBLE);
		list.setText("列表");
		mapview.showZoomControls(false);
		baidumap = mapview.getMap();
		baidumap.setMyLocationEnabled(true);
		// The address, radius and coordinates are fields inherited from BaseActivity; they place
		// the user's position on the location layer enabled above.
		address.setText(currentAddress);
		MyLocationData data = new MyLocationData.Builder().accuracy(currentRadius)
				.latitude(currentLatitude).longitude(currentLongitude)
				.build();
		baidumap.setMyLocationData(data);
	}

	private void getdata() {
		// Without this extra no markers are drawn and the pager never gets an adapter.
		if (getIntent().hasExtra("gasStations")) {
			final List<GasStation> gasStations = (List<GasStation>) getIntent()
					.getSerializableExtra("gasStations");
			
			bitmap_factory_icon = BitmapDescriptorFactory
					.fromResource(R.drawable.map_car_gray);

			for (int i = 0; i < gasStations.size(); i++) {
				// A location must split into exactly two comma-separated parts; a null or
				// differently shaped value skips that station instead of failing in the parse
				// below.
				if (gasStations.get(i).getLocation() == null || gasStations.get(i).getLocation().split(",").length != 2) {
					continue;
				}
				// The first part is longitude and the second latitude: "116.40,39.90" gives
				// LatLng(39.90, 116.40).
				LatLng latLng = new LatLng(Double.valueOf(gasStations.get(i)
						.getLocation().split(",")[1]), Double
						.valueOf(gasStations.get(i).getLocation().split(",")[0]));
				MarkerOptions options = new MarkerOptions()
						.icon(bitmap_factory_icon).position(latLng);
				baidumap.addOverlay(options);
			}

			// Centers on the first station at zoom 15 only when its location parses; otherwise the
			// camera stays where it was.
			if (gasStations.get(0).getLocation() != null && gasStations.get(0).getLocation().split(",").length == 2) {
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(
						new LatLng(Double.valueOf(gasStations.get(0).getLocation()
								.split(",")[1]), Double
								.valueOf(gasStations.get(0).getLocation()
										.split(",")[0])), 15);
				baidumap.animateMapStatus(msu);
			}

			// The adapter gets the same list, so a page index maps directly to a gasStations index
			// in the listener below.
			viewpager.setAdapter(new OilMapAdapter(gasStations, this, mapview));

			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					if (gasStations.get(arg0).getLocation() == null || gasStations.get(arg0).getLocation().split(",").length != 2) {
						return;
					}
					String[] strs = gasStations.get(arg0).getLocation()	.split(",");
					LatLng latLng = new LatLng(Double.valueOf(strs[1]),Double.valueOf(strs[0]));
					// newLatLng moves only the center and keeps whatever zoom the user has set.
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
					baidumap.animateMapStatus(msu);
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

			});
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭定位图层
		baidumap.setMyLocationEnabled(false);
		mapview.onDestroy();
	}

	@OnClick(R.id.left_image)
	public void back(View v){
		// Also removes OilListActivity from the tracked stack, so back leaves both screens,
		// whereas list() only finishes this one and returns to the list.
		activityManager.popOneActivity(OilListActivity.class);
		finish();
	}
	
	@OnClick(R.id.submit_bt)
	public void list(View v){
		finish();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// Requiring a repeat count of 0 reacts only to the first key-down, so holding the key does
		// not pop twice.
		if ((keycode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			activityManager.popOneActivity(OilListActivity.class);
			finish();
			return true;

		} else

		return super.onKeyDown(keycode, event);
	}
	
	/**
	 * Sends gasStaffId fixed at "0" and reservationTime as given. The first element of the parsed
	 * status picks the outcome: "1" toasts success, "-1" calls dialog(), "0" toasts the second
	 * element, and any other value does nothing.
	 */
	public void createReservationOrder(int gasStationId,String reservationTime){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		// The uuid and user id come from spUtils with empty-string defaults, so a missing value is
		// sent as "".
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		params.put("gasStationId", gasStationId + "");
		params.put("gasStaffId", "0");
		params.put("reservationTime", reservationTime);
		AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/createReservationOrder", params, new ResponseHandler(this){

			@Override
			public void onSuccess(String resultDate) {
				Log.i("oilmap", "创建预约加油订单------>"+resultDate);
				if ("1".equals(JsonParse.getStatus(resultDate).get(0))) {
					Toast.makeText(OilMapActivity.this, "创建预约加油订单成功", Toast.LENGTH_SHORT).show();
				}else if("-1".equals(JsonParse.getStatus(resultDate).get(0))){
					dialog();
				}else if("0".equals(JsonParse.getStatus(resultDate).get(0))){
					Toast.makeText(OilMapActivity.this, JsonParse.getStatus(resultDate).get(1), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
	}
	
	/**
	 * On a successful response the listener is called exactly once. It gets true only when the
	 * status is "1" and the content is "0", and false in every other case.
	 */
	public void canScan(final OilListActivity.CanScanListener listener){
		showLoadingDialog(true);
		RequestParams params = new RequestParams();
		params.put("uuid", (String)spUtils.get("uuid", ""));
		params.put("customerId", (String)spUtils.get("user_id", ""));
		AsyncHttpClientHelper.post("https://203.0.113.10/gasStation/getUnpayGasOrderCount", params, new ResponseHandler(this){

			@Override
			public void onSuccess(String resultDate) {
				dismissLoadingDialog();
				Log.e("response", "sssss------->"+resultDate);
				if ("1".equals(JsonParse.getStatus(resultDate).get(0))) {
					//未支付订单数为0表示可以继续扫码
					if (JsonParse.getContent(resultDate).equals("0")) {
						listener.scan(true);
					} else {
						listener.scan(false);
						// 拦截加油，提示用户未支付
						showTips();
					}
				}else{
					listener.scan(false);
					Toast.makeText(OilMapActivity.this, "网络不佳请重试！", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * 提示用户存在未支付的加油订单
	 */
	private void showTips() {
		// "去支付" opens GasRecordActivity and finishes this screen; "返回" only dismisses the dialog.
		PayAlertDialog dialog = new PayAlertDialog.Builder(this)
				.setTitle("警告")
				.setContent("您存在未支付的加油订单，请先完成支付,或联系加油员取消订单。")
				.setNegativeButton("返回", new PayAlertDialog.OnPayDialogListener(){

					@Override
					public void onClick(Dialog dialog, int which) {
						dialog.dismiss();

					}})
				.setPositiveButton("去支付", new PayAlertDialog.OnPayDialogListener(){

					@Override
					public void onClick(Dialog dialog, int which) {
						Intent intent = new Intent(OilMapActivity.this,GasRecordActivity.class);
						startActivity(intent);
						dialog.dismiss();
						finish();
					}})
				.create();
		// Cancelable, so touching outside or pressing back closes it like the negative button.
		dialog.setCancelable(true);
		dialog.show();
	}
}
