/*
 * Stand-in for the Baidu Location SDK's LocationClient (a device). The
 * position comes from a setting: the system properties location.latitude,
 * location.longitude, location.city and location.address (defaults: 31.2304,
 * 121.4737, 上海市, 上海市黄浦区人民大道200号), read at each fix. start() and
 * requestLocation() each post one fix to the registered listeners on the
 * main looper, delivered only if the client is still started by then.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/**
	 * The context is ignored; the real client uses it to reach its location service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Posts a single fix; the real client keeps locating at the option's scan interval when one is
	 * set.
	 */
	public void start() {
		started = true;
		postFix();
	}

	public void stop() {
		started = false;
	}

	/** Asks for one more fix. */
	public void requestLocation() {
		postFix();
	}

	private void postFix() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = currentLocation();
				// a copy: a listener may unregister itself when called
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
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
		return new BDLocation(latitude, longitude, city, address);
	}
}
