/*
 * Converts between dp, sp and pixels and reports screen size and density, all from one
 * DisplayMetrics object cached in a static field on first use.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DensityUtil {
	private static DisplayMetrics metrics;

	public static DisplayMetrics getDisplayMetrics(Context context) {
		// Only the first call's context is used; later calls return the same cached metrics
		// whatever context they pass.
		if (metrics == null) {
			Resources resources = context.getResources();
			metrics = resources.getDisplayMetrics();
		}
		return metrics;
	}

	public static int dpToPx(Context context, int dp) {
		// With no context the value comes back unconverted, as if density were 1.
		if(context == null){
			return dp;
		}
		getDisplayMetrics(context);
		// Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) ((dp * metrics.density) + 0.5f);
	}
	
	public static int dpToPx(Context context, float dp) {
		if(context == null){
			return (int) dp;
		}
		getDisplayMetrics(context);
		return (int)((dp * metrics.density) + 0.5f);
	}
	
	public static int pxToDp(Context context, float px){
		if(context == null){
			return (int) px;
		}
		getDisplayMetrics(context);
		return (int) ((px / metrics.density) + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		if(context == null){
			return (int) sp;
		}
		getDisplayMetrics(context);
		return (int) ((sp * metrics.scaledDensity) + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		getDisplayMetrics(context);
		return metrics.widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		getDisplayMetrics(context);
		return metrics.heightPixels;
	}
	
	public static int getScreenWidthDp(Context context) {
		getDisplayMetrics(context);
		// Plain truncation here, without the 0.5: 1080 px at density 2.75 gives 392.7, returned as
		// 392.
		return (int) (metrics.widthPixels / metrics.density);
	}
	
	public static int getScreenHeightDp(Context context){
		getDisplayMetrics(context);
		return (int)(metrics.heightPixels/metrics.density);
	}

	public static float getDensity(Context context) {
		getDisplayMetrics(context);
		return metrics.density;
	}
	
	public static int getStatusBarHeight(Context context) {
		// The context must be an Activity; the top of its visible display frame is taken as the
		// status bar height.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}
}
