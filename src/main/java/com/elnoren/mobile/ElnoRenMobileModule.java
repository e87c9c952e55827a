/*
 * Guice module binding three constants for injection: hardware info and unique id taken from
 * AppFlags, and the SharedPreferences name "ssreader" for RoboGuice. The static helpers reach the
 * same values without injection.
 */
package com.elnoren.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import roboguice.inject.SharedPreferencesName;

/**
 * 依赖注入模块
 */
public class ElnoRenMobileModule extends AbstractModule {

	@Override
	protected void configure() {
		
		// The AppFlags values are read once when configure runs, so injected constants keep the
		// values held at injector creation.
		bindConstant().annotatedWith(Names.named("HDDINFO")).to(AppFlags.hddInfo);
		bindConstant().annotatedWith(SharedPreferencesName.class).to("ssreader");
		bindConstant().annotatedWith(Names.named("uniqueId")).to(AppFlags.uniqueId);
	}

	/**
	 * The activity's Application must be an AppFlags instance, otherwise the cast throws
	 * ClassCastException.
	 */
	public static String getUniqueId(Activity activity) {
		return ((AppFlags)activity.getApplication()).getUniqueId();
	}
	
	/**
	 * Opens the same "ssreader" file that RoboGuice is configured to inject, in private mode.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("ssreader", Activity.MODE_PRIVATE);
	}
}
