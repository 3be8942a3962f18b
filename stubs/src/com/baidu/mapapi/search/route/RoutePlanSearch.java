/*
 * Stand-in for the Baidu Map SDK's RoutePlanSearch (a service). A driving
 * search answers, on the main looper, with one DrivingRouteLine straight from
 * the start node to the terminal node; its distance is the great-circle
 * distance between the two points in metres. Nothing is delivered after
 * destroy().
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

	private static final double EARTH_RADIUS_M = 6378137;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** May be called from any thread; the answer comes on the main looper. */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		lines.add(new DrivingRouteLine(new RouteNode(option.from.location),
				new RouteNode(option.to.location), distance(option.from.location, option.to.location)));
		final DrivingRouteResult result = new DrivingRouteResult(lines);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnGetRoutePlanResultListener current = listener;
				if (current != null) {
					current.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static int distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
	}
}
