package com.gartetor.util;

import android.content.Context;

import com.elnoren.core.CoreApplication;

/**
 * Gives code without a context of its own the application context (set when the app starts).
 */
public class ContextHolder {

	private ContextHolder() {
	}

	public static Context getContext() {
		return CoreApplication.application;
	}
}
