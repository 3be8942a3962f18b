/*
 * Static helpers used across the app: a click debounce whose last accepted time is shared by the
 * whole process, a check of the app's own process importance through the activity manager, and a
 * builder for the path where a downloaded package with the caller's name is stored.
 */
package com.weltelor.chenaxiu.utils;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.weltelor.chenaxiu.base.BaseApplication;

import java.io.File;
import java.util.List;

/**
 * 常用工具
 */
public class Utility {

	private static final long CLICK_INTERVAL = 500;
	private static long lastClickTime;

	/**
	 * 防止短时间内重复触发
	 */
	public static synchronized boolean isFastClick() {
		// Only an accepted click moves lastClickTime. With taps at 0, 400 and 800 ms, the tap at
		// 400 is rejected and the tap at 800 is accepted. Being synchronized makes the read and
		// the update one step across threads.
		long time = System.currentTimeMillis();
		if (time - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 程序是否在后台
	 */
	public static boolean isBackground(Context context) {
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null process list, or one with no entry for this package, counts as background.
		return true;
	}

	/**
	 * 下载的安装包路径
	 */
	public static String getAPKPath(String name) {
		Context context = BaseApplication.getInstance();
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable, so internal storage
		// is used instead. For example, name "2" gives <dir>/chenaxiu_2.apk.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return new File(dir, "chenaxiu_" + name + ".apk").getAbsolutePath();
	}
}
