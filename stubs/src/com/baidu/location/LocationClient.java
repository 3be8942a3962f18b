/*
 * Stand-in for the Baidu Location SDK's LocationClient (a device). The
 * position comes from a setting: the system properties location.latitude,
 * location.longitude, location.city and location.address (defaults: 31.2304,
 * 121.4737, 上海市, 上海市黄浦区人民大道200号), read at each fix. start() and
 * requestLocation() each post one fix (locType 161, a successful network fix;
 * radius 40 m) to the registered listeners on the main looper, as long as
 * the client is still started when the fix is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final float RADIUS = 40.0f;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void start() {
		started = true;
		postFix();
	}

	public void stop() {
		started = false;
	}

	/**
	 * Asks for one more fix.
	 *
	 * @return 0 when the request is made, 1 when the client is not started
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = currentLocation();
				List<BDLocationListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : copy) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation currentLocation() {
		double latitude = Double.parseDouble(System.getProperty("location.latitude", "31.2304"));
		double longitude = Double.parseDouble(System.getProperty("location.longitude", "121.4737"));
		String city = null;
		String address = null;
		if (option.isNeedAddress) {
			city = System.getProperty("location.city", "上海市");
			address = System.getProperty("location.address", "上海市黄浦区人民大道200号");
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, RADIUS, city, address);
	}
}
