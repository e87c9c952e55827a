/*
 * Holds a compile-time debug switch, set to false.
 */
package com.elnoren;

/**
 * 调试开关
 */
public class DebugFlags {
	
	public static final boolean DEBUG = false;
	
}
