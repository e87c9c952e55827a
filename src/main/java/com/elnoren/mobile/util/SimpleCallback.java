/*
 * A callback with no arguments and no result, run through its single execute method.
 */
package com.elnoren.mobile.util;

public interface SimpleCallback {
	void execute();
}
