package com.elnoren.reader.notexml;

/**
 * Reads the numbers of note XML attributes and link fields; an empty or unparsable value counts
 * as 0.
 */
public class NumberUtil {

	public static float parseFloat(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A whole number; a value written with a fraction ("12.0") is cut to its integer part. */
	public static int parseNumber(String value) {
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return (int) parseFloat(value);
		}
	}

	public static int toInt(String value) {
		return parseNumber(value);
	}
}
