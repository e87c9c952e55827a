/*
 * Reports storage locations, three read from process environment variables and one from the
 * Android Environment API, and joins them into one text for diagnostics.
 */
package com.elnoren.bookshelf.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtil {
	private static final String EXTERNAL_STORAGE_NAME = "EXTERNAL_STORAGE";
	private static final String EMULATED_STORAGE_NAME = "EMULATED_STORAGE_TARGET";
	private static final String SECONDARY_STORAGE_NAME = "SECONDARY_STORAGE";
	
	public static File getExternalStorage() {
		return getStorageByEnv(EXTERNAL_STORAGE_NAME);
	}
	
	public static File getExternalStorageDir() {
		return Environment.getExternalStorageDirectory();
	}
	
	public static File getEmulatedStorage() {
		return getStorageByEnv(EMULATED_STORAGE_NAME);		
	}
	
	public static File getSecondaryStorage() {
		return getStorageByEnv(SECONDARY_STORAGE_NAME);		
	}
	
	/**
	 * Returns null when the variable is unset or empty, so callers must check the result before
	 * using the File.
	 */
	private static File getStorageByEnv(String envName) {
		String path = readEnv(envName);
		
		if(!TextUtils.isEmpty(path))
			return new File(path);
		else
			return null;
	}
	
	private static String readEnv(String envName) {
		return System.getenv(envName);
	}
	
	/**
	 * Locations that are absent print as the word null.
	 */
	public static String describeStorage() {
		return "ExternalStorage : " + getExternalStorage() + "\nExternalStorageDir : " + getExternalStorageDir() 
				+ "\nSecondaryStorage : " + getSecondaryStorage() + "\nEmulatedTarget : " + getEmulatedStorage();
	}
}
