package com.elnoren.video.support;

import android.util.Log;

/**
 * Debug logging that only writes while AppConfig.debugEnabled is set.
 */
public class DebugLog {
	private static final String TAG = "DebugLog";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		if (AppConfig.debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void print(String msg) {
		if (AppConfig.debugEnabled) {
			System.out.println(msg);
		}
	}
}
