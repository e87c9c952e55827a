package com.gartetor.util;

/**
 * Resources for code without a context of its own, read with the application context.
 */
public class ResourceUtil {

	private ResourceUtil() {
	}

	public static String getString(int resId) {
		return ContextHolder.getContext().getString(resId);
	}
}
