/*
 * Stand-in for the Baidu Location SDK's BDLocationListener: receives the fixes
 * that LocationClient delivers on the main looper.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
