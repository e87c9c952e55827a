/*
 * Writes a warning to the Android log, under the shared PullToRefresh tag, naming a deprecated
 * attribute and the one that replaces it.
 */
package com.gartetor.refresh.rotate;

import android.util.Log;

public class DeprecationLogger {

	static final String TAG = "PullToRefresh";

	public static void logDeprecatedAttr(String original, String newAttr) {
		Log.w(TAG, "You're using the deprecated " + original + " attr, please switch over to " + newAttr);
	}

}
