/*
 * Global push switches: register's on/off gate and openApp's main-activity class name.
 */
package com.elnoren.mobile.push;

public class PushConfig {
	
	public static boolean pushEnabled = true;
	
	public static String mainActivityClassName = "";

}
