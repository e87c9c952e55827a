/*
 * Shared static settings: numeric request-type codes, intent action strings, a temp directory
 * name, a key string and the storage directories for videos and covers. Every value is set when
 * the class loads.
 */
package com.elnoren.video.support;

import android.content.Context;
import android.os.Environment;

public class AppConfig {

	public static boolean debugEnabled = false;
	public static final int requestTypeOne = 1;
	public static final int requestTypeTwo = 2;
	public static final int requestTypeThree = 3;
	public static final int requestTypeFour = 4;
	public static final int requestTypeFive = 5;
	public static final int requestTypeSix = 6;
	public static final int requestTypeSeven = 7;
	
	public static final String tempDirName = "/.temp/";
	
	public static String playVideoAction = "com.elnoren.video.action.PLAY_VIDEO";
	public static String downloadVideoAction = "com.elnoren.video.action.DOWNLOAD_VIDEO";
	public static String playAudioAction = "com.elnoren.video.action.PLAY_AUDIO";
	
	public static final String keyValue = "<KEY_VALUE>";
	public static void init(Context applicationContext) {
	}
	/**
	 * Read once at class load. Static fields initialize top to bottom, so this must stay above
	 * videoDir and coverDir. For a root of "/sdcard", videoDir is "/sdcard/ssvideo/" and coverDir
	 * is "/sdcard/covers/".
	 */
	public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String videoDir = storageRoot + "/ssvideo/";
	public static String coverDir = storageRoot + "/covers/";
}
