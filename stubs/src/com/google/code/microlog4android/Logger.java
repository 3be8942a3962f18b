/*
 * Stand-in for microlog4android's Logger: writes to android.util.Log with the
 * logging class's simple name as tag.
 */
package com.google.code.microlog4android;

import android.util.Log;

public class Logger {

	private final String tag;

	Logger(String tag) {
		this.tag = tag;
	}

	public void debug(Object message, Throwable t) {
		Log.d(tag, String.valueOf(message), t);
	}

	public void error(Object message, Throwable t) {
		Log.e(tag, String.valueOf(message), t);
	}
}
