/*
 * Stand-in for microlog4android's Logger: writes to android.util.Log with the
 * logging class's simple name as tag, dropping messages below the level set
 * by PropertyConfigurator (DEBUG until configured).
 */
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {

	private static volatile int level = Log.DEBUG;

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	/** Lowest priority logged, as an android.util.Log priority. */
	public static void setLevel(int priority) {
		level = priority;
	}

	public void debug(Object message, Throwable t) {
		if (level <= Log.DEBUG) {
			Log.d(tag, String.valueOf(message), t);
		}
	}

	public void error(Object message, Throwable t) {
		if (level <= Log.ERROR) {
			Log.e(tag, String.valueOf(message), t);
		}
	}
}
