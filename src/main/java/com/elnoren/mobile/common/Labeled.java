/*
 * Lets any object expose one text label through a single method.
 */
package com.elnoren.mobile.common;

public interface Labeled {
	String getLabel();
}
