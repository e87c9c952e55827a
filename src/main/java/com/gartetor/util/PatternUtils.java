/*
 * Checks and extracts text patterns with regexes. The is* methods use Pattern.matches and so need
 * the whole string to match. The extract and contains methods use find and take the first match
 * anywhere. findMentions records where each @-mention starts and ends. Each regex except
 * URL_PATTERN is compiled again on every call. Blank input is rejected up front with false or
 * null, except in the CharSequence findMentions, which rejects only null.
 */
package com.gartetor.util;

import android.util.SparseIntArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {

	public static final Pattern URL_PATTERN = Pattern.compile(
			"((https?|ftp)(:\\/\\/[-_.!~*\\'()a-zA-Z0-9;\\/?:\\@&=+\\$,%#]+))", Pattern.CASE_INSENSITIVE);

	public static boolean isEmail(String value) {
		if (value == null) {
			return false;
		}
		String regex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		if (Pattern.matches(regex, value)) {
			return true;
		}
		return false;
	}

	public static boolean isMobile(String value) {
		if (value == null) {
			return false;
		}

		// Exactly 11 digits starting with 1, for example "13800000000". Spaces or a leading +
		// fail.
		String regex = "^(1)\\d{10}$";
		if (Pattern.matches(regex, value)) {
			return true;
		}
		return false;
	}

	public static boolean isIsbn(String isbn) {
		if (StringUtils3.isBlank(isbn)) {
			return false;
		}
		// One to five digits, then three groups of one to seven digits with optional hyphens, then
		// a digit or X. "978-7-111-12345-6" matches as 978, -7, -111, -12345, -6.
		String regex = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
		if (Pattern.matches(regex, isbn)) {
			return true;
		} 
		return false;
	}
	
	public static String extractIsbn(String isbn) {
		if (StringUtils3.isBlank(isbn)) {
			return null;
		}
		String regex = "(\\d){1,5}(-?(\\d){1,7}){3}-?(\\d|X)";
		Matcher matcher = Pattern.compile(regex).matcher(isbn);
        // The loop returns on the first find, so it acts as an if.
        while (matcher.find()) {
        	return matcher.group();
        }
        return null;
	}
	
	public static boolean containsUrl(String url) {
		if (StringUtils3.isBlank(url)) {
			return false;
		}
		Matcher matcher = URL_PATTERN.matcher(url);
        while (matcher.find()) {
        	return true;
        }
        return false;
	}
	
	public static String extractUrl(String url) {
		if (StringUtils3.isBlank(url)) {
			return null;
		}
		Matcher matcher = URL_PATTERN.matcher(url);
        while (matcher.find()) {
        	return matcher.group();
        }
        return null;
	}
	
	public static SparseIntArray findMentions(String text) {
		if (StringUtils3.isBlank(text)) {
			return null;
		}
		// Each match is one or more @, word characters, then any run of whitespace, '+', ',' or
		// full-width comma. In "@tom, hi" it maps 0 to 6.
		String regex = "@+\\w+[\\s+,，]*";
		SparseIntArray mentions = new SparseIntArray();
		Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
        	mentions.put(matcher.start(), matcher.end());
        }
        return mentions;
	}
	
	public static SparseIntArray findMentions(CharSequence text) {
		if (text == null) {
			return null;
		}
		// Unlike the String overload, empty text gives an empty array, not null.
		String regex = "@+\\w+[\\s+,，]*";
		SparseIntArray mentions = new SparseIntArray();
		Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
        	mentions.put(matcher.start(), matcher.end());
        }
        return mentions;
	}
}
