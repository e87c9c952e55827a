package com.gartetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp and sp to pixels with the metrics of the given context's display.
 */
public class DisplayUtils {

	private DisplayUtils() {
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getDensity(Context context) {
		return getMetrics(context).density;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 10.3dp at density 2.0 gives 21.
	 */
	public static int dp2px(Context context, float dp) {
		return (int) (dp * getDensity(context) + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	/**
	 * Not rounded: for sizes kept as float, such as text sizes.
	 */
	public static float toPixelSize(Context context, float dp) {
		return dp * getDensity(context);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * getMetrics(context).scaledDensity + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return sp2px(context, sp);
	}

	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return getMetrics(context).heightPixels;
	}
}
