/*
 * Stand-in for the Baidu Map SDK's RoutePlanSearch (a service). A driving
 * search answers, on the main looper, with one DrivingRouteLine straight from
 * the start node to the terminal node. Nothing is delivered after destroy().
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class RoutePlanSearch {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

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
		// Unlike the Baidu SDK, whose route service may answer with an error, this stub always
		// answers NO_ERROR.
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(new RouteNode(option.from.location), new RouteNode(option.to.location))));
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
