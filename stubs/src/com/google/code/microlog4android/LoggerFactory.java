/*
 * Stand-in for microlog4android's LoggerFactory: a Logger per class, tagged
 * with the class's simple name.
 */
package com.google.code.microlog4android;

public class LoggerFactory {

	private LoggerFactory() {
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}
}
