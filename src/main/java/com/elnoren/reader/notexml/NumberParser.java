package com.elnoren.reader.notexml;

/**
 * Reads the numbers of PDF note XML attributes; an empty or unparsable attribute counts as 0.
 */
public class NumberParser {

	public static int toInt(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int) toFloat(value);
		}
	}

	public static float toFloat(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
