/*
 * Stand-in for the Baidu Map SDK's SDKInitializer: initialize(Context) must
 * be called (BaseApplication does) before any MapView is made; a MapView made
 * before it throws, as with the real SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** True once initialize(Context) has run in this process. */
	public static boolean isInitialized() {
		return appContext != null;
	}
}
