/*
 * Stand-in for the Baidu Map SDK's SDKInitializer: BaseApplication calls
 * initialize(Context) before any map is made; the stand-in map needs no
 * set-up, so there is nothing to do.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
