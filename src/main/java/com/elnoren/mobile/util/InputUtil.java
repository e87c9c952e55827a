package com.elnoren.mobile.util;

import android.graphics.Rect;
import android.view.View;

/**
 * Rejects a second click on the same target within 500 ms; the state is static and shared across
 * the whole process.
 */
public class InputUtil {
	private static Object lastTarget;
	private static long lastTime;

	public synchronized static boolean isRapidClick(Object target) {
		return isRapidClick(target, 500);
	}

	private synchronized static boolean isRapidClick(Object target, long interval) {

		long time = System.currentTimeMillis();

		// Targets compare by identity; a different target always passes and becomes the new
		// reference point.
		if (lastTarget == target && (time - lastTime) < interval) {
			return true;
		} else {
			lastTarget = target;
			lastTime = time;
			return false;
		}
	}

	/**
	 * The soft keyboard counts as shown when it covers more than a fifth of the window that holds
	 * the view (the threshold LegacyFragment uses).
	 */
	public static boolean isKeyboardShown(View view) {
		View root = view.getRootView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		return root.getHeight() - visible.bottom > root.getHeight() / 5;
	}
}
