/*
 * Stand-in for microlog4android's PropertyConfigurator: configure() reads the
 * optional asset "microlog.properties" and sets the logging level from
 * "microlog.level" (DEBUG, INFO, WARN or ERROR; DEBUG if absent).
 */
package com.google.code.microlog4android.config;

import android.content.Context;
import android.util.Log;

import com.google.code.microlog4android.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyConfigurator {

	private static final String PROPERTIES_FILE = "microlog.properties";

	private final Context context;

	private PropertyConfigurator(Context context) {
		this.context = context;
	}

	public static PropertyConfigurator getConfigurator(Context context) {
		return new PropertyConfigurator(context);
	}

	public void configure() {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(PROPERTIES_FILE);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// No properties file: the defaults stand.
		}
		String level = properties.getProperty("microlog.level", "DEBUG").trim().toUpperCase();
		if ("INFO".equals(level)) {
			Logger.setLevel(Log.INFO);
		} else if ("WARN".equals(level)) {
			Logger.setLevel(Log.WARN);
		} else if ("ERROR".equals(level)) {
			Logger.setLevel(Log.ERROR);
		} else {
			Logger.setLevel(Log.DEBUG);
		}
	}
}
