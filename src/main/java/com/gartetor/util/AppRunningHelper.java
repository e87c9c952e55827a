package com.gartetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's usage statistics on the device: how often and how long the app and its screens
 * are in the foreground, how often each event happens (apps opened, resources added, plays and
 * downloads reported, update checks) and the parameters of the latest report of each kind.
 */
public class AppRunningHelper {

	private static final String PREFS_NAME = "app_running_stats";

	private static final String KEY_COUNT = "count_";
	private static final String KEY_LAST_TIME = "last_time_";
	private static final String KEY_LAST_PARAMS = "last_params_";
	private static final String KEY_STARTED_AT = "started_at_";
	private static final String KEY_TOTAL_TIME = "total_time_";

	private static final String APP = "app";
	private static final String ACTIVITY = "activity";

	private AppRunningHelper() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Counts the event and remembers when it happened and, when given, its parameters.
	 */
	private static void record(Context context, String event, String params) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_COUNT + event, prefs.getInt(KEY_COUNT + event, 0) + 1);
		editor.putLong(KEY_LAST_TIME + event, System.currentTimeMillis());
		if (params != null) {
			editor.putString(KEY_LAST_PARAMS + event, params);
		}
		editor.apply();
	}

	private static void startTiming(Context context, String what) {
		record(context, what + "_start", null);
		prefs(context).edit().putLong(KEY_STARTED_AT + what, System.currentTimeMillis()).apply();
	}

	/**
	 * Adds the time since the matching start to the total foreground time.
	 */
	private static void stopTiming(Context context, String what) {
		SharedPreferences prefs = prefs(context);
		long startedAt = prefs.getLong(KEY_STARTED_AT + what, 0);
		SharedPreferences.Editor editor = prefs.edit();
		if (startedAt > 0) {
			long elapsed = System.currentTimeMillis() - startedAt;
			editor.putLong(KEY_TOTAL_TIME + what, prefs.getLong(KEY_TOTAL_TIME + what, 0) + elapsed);
			editor.remove(KEY_STARTED_AT + what);
		}
		editor.apply();
		record(context, what + "_stop", null);
	}

	public static void onAppStart(Context context) {
		startTiming(context, APP);
	}

	public static void onAppStop(Context context) {
		stopTiming(context, APP);
	}

	public static void onActivityResumed(Context context) {
		startTiming(context, ACTIVITY + "_" + context.getClass().getName());
	}

	public static void onActivityPaused(Context context) {
		stopTiming(context, ACTIVITY + "_" + context.getClass().getName());
	}

	public static void markAppOpened(Context context, String appId) {
		record(context, "app_opened_" + appId, null);
	}

	public static void notifyResourceAdded(Context context) {
		record(context, "resource_added", null);
	}

	public static void refreshSubscriptionState(Context context) {
		record(context, "subscription_changed", null);
	}

	public static void onCheckUpdateClicked(Context context) {
		record(context, "check_update", null);
	}

	public static void onUpdateDownloadClicked(Context context) {
		record(context, "update_download", null);
	}

	public static void reportVideoPlay(Context context, String params) {
		record(context, "video_play", params);
	}

	public static void reportVideoPlayModule3(Context context, String params) {
		record(context, "video_play_module3", params);
	}

	public static void reportVideoPlayModule4(Context context, String params) {
		record(context, "video_play_module4", params);
	}

	public static void reportVideoPlayModule6(Context context, String params) {
		record(context, "video_play_module6", params);
	}

	public static void reportVideoDownload(Context context, String params) {
		record(context, "video_download", params);
	}

	public static void reportAudioPlay(Context context, String params) {
		record(context, "audio_play", params);
	}
}
