package com.gartetor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtils3 {

	private StringUtils3() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str);
	}

	/**
	 * Blank means null, empty or only whitespace.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Two nulls are equal; a null never equals a non-null string.
	 */
	public static boolean isEqual(String str1, String str2) {
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equals(str2);
	}

	public static boolean equals(String str1, String str2) {
		return isEqual(str1, str2);
	}

	public static boolean isSameString(String str1, String str2) {
		return isEqual(str1, str2);
	}

	public static boolean equalsText(String str1, String str2) {
		return isEqual(str1, str2);
	}

	/**
	 * True when the text starts with an http, https or ftp address; a relative path or a bare host
	 * name is not a url.
	 */
	public static boolean isUrl(String str) {
		if (isBlank(str)) {
			return false;
		}
		return PatternUtils.URL_PATTERN.matcher(str.trim()).lookingAt();
	}

	/**
	 * URL-decodes with UTF-8; text that is not validly encoded comes back unchanged.
	 */
	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return str;
	}
}
