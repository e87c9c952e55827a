package com.gartetor.util;

import android.util.Log;

/**
 * Writes to logcat; messages without a tag of their own go under TAG.
 */
public class Logger2 {

	public static final String TAG = "gartetor";

	private Logger2() {
	}

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logWithTag(String tag, String msg) {
		log(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
