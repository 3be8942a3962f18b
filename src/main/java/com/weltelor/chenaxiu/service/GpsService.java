/*
 * Started service that reports the device's location for one order every 30 seconds until it is
 * stopped. onStartCommand takes the Order from the Intent, builds one Baidu LocationClient on
 * first start and schedules locateTask; each run asks for a fix and re-posts itself, and the
 * listener sends every fix with the order id to the server. onDestroy removes the timer and stops
 * the client, the only place the loop ends.
 */
package com.weltelor.chenaxiu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.weltelor.chenaxiu.model.Order;
import com.weltelor.chenaxiu.utils.AsyncHttpClientHelper;
import com.weltelor.chenaxiu.utils.ResponseHandler;
import com.weltelor.chenaxiu.utils.SPUtils;
import com.weltelor.chenaxiu.utils.URLs;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 下单后到店途中，每 30 秒定位一次并把用户位置发给服务器，直到服务被停止
 */
public class GpsService extends Service {

	private static final long INTERVAL = 30 * 1000;

	/**
	 * Bound to the main looper, so locateTask and its re-posts run on the main thread whichever
	 * thread started the service.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private SPUtils spUtils;
	private Order order;
	private LocationClient locationClient;

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Sent as longitude first, then latitude, joined by a comma, for example
				// 116.4,39.9; null fixes are dropped.
				sendLocation(location.getLongitude() + "," + location.getLatitude());
			}
		}
	};

	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			locationClient.requestLocation();
			// Re-posting from inside run keeps a steady 30 s cadence until removeCallbacks in
			// onStartCommand or onDestroy.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		spUtils = SPUtils.getInstance();
		spUtils.init(this);
		// Each start command replaces order, so fixes after a restart are reported against the
		// newest order.
		order = (Order) intent.getSerializableExtra("order");
		// The client is built once per service instance; repeated starts reuse it and only refresh
		// the order and the timer.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			// bd09ll asks for longitude and latitude in Baidu's own BD-09 coordinate system.
			option.setCoorType("bd09ll");
			locationClient.setLocOption(option);
			locationClient.registerLocationListener(locationListener);
			// start() 会先定位一次
			locationClient.start();
		}
		// Removing first keeps exactly one pending locateTask even when the service is started
		// several times.
		handler.removeCallbacks(locateTask);
		handler.postDelayed(locateTask, INTERVAL);
		// If the process is killed, the system restarts the service and passes the last Intent
		// again, so the order can be read back.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// The timer is stopped before the client so no late tick calls requestLocation on a
		// stopped client.
		handler.removeCallbacks(locateTask);
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	private void sendLocation(String location) {
		RequestParams params = new RequestParams();
		params.put("uuid", (String) spUtils.get("uuid", ""));
		params.put("customerId", (String) spUtils.get("user_id", ""));
		params.put("orderId", order.getOrderId());
		params.put("location", location);
		// Failures are only logged, replacing ResponseHandler's Toast, so no message appears from
		// the background; the next fix is sent regardless.
		AsyncHttpClientHelper.post(URLs.UPDATE_USER_LOCATION, params, new ResponseHandler(this) {

			@Override
			public void onSuccess(String response) {
				Log.i("GpsService", "发送位置---------->" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.w("GpsService", "发送位置失败", error);
			}
		});
	}
}
