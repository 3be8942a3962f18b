/*
 * Stand-in for the Baidu Map SDK's OnGetRoutePlanResultListener, in its
 * three-method form (walking, transit, driving).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);
}
