/*
 * Passes each debug and info message, with its tag and any throwable, unchanged to the platform
 * log.
 */
package com.velreren.utils;

/**
 * The library's log, handed on to android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, msg, t);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
