/*
 * Holds global status codes, placeholder strings, the package name for search and a timeout; NAME,
 * TITLE and LABEL stay null until assigned.
 */
package com.gartetor.util;

public class AppConstants {
	
	public static int STATUS_ONE = 1;
	
	public static int STATUS_TWO = 2;
	
	public static String EMPTY_NAME = "";
	
	public static String EMPTY_VALUE = "";
	
	public static String NAME;
	
	public static String TITLE;
	
	public static String LABEL;
	
	public static String SEARCH_PACKAGE = "com.gartetor.search";
	
	public static int TIMEOUT_MS = 1000;

}
