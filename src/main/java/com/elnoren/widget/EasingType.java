/*
 * Holds the Type enum that picks which half of an easing curve is used: IN, OUT or INOUT.
 */
package com.elnoren.widget;

public class EasingType {
	public enum Type {
		IN, OUT, INOUT
	};
}
