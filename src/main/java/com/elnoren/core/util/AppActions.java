/*
 * Holds two broadcast action strings, and reads and writes one float, a screen brightness, in a
 * private preferences file that both methods share.
 */
package com.elnoren.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppActions {
	public static String ACTION_APP_START = "ssreader_activity_start";
	public static String ACTION_APP_STOP = "ssreader_activity_end";

	private static final String PREFS_NAME = "app_config_data";
	private static final String KEY_BRIGHTNESS = "screen_brightness";
	
	public static float getSavedBrightness(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Returns -1 when nothing has been saved yet; setScreenBrightness writes with commit, so
		// the value is stored by the time it returns.
		return prefs.getFloat(KEY_BRIGHTNESS, -1);
	}
	
	public static void setScreenBrightness(Context context, float brightness){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putFloat(KEY_BRIGHTNESS, brightness).commit();
	}
}
