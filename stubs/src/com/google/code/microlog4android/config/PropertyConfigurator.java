/*
 * Stand-in for microlog4android's PropertyConfigurator: the real one reads the
 * asset "microlog.properties"; the app ships none, so its defaults stand
 * (every message logged) and configure() has nothing to do.
 */
package com.google.code.microlog4android.config;

import android.content.Context;

public class PropertyConfigurator {

	private PropertyConfigurator() {
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator();
	}

	public void configure() {
	}
}
