/*
 * Stores cookies per domain in the private SharedPreferences file "local_cookie", under one key
 * per domain, as a JSON map from cookie name to the full cookie line. saveCookies reads the stored
 * map, merges in the new lines and writes it back. A later cookie with the same name replaces the
 * earlier one. The Header[] overload only collects header values and delegates. getCookies turns
 * the map back into a list of lines. normalizeCookies splits combined header lines before they are
 * parsed. Every access goes through the context from ContextHolder.
 */
package com.gartetor.util;

import android.content.Context;

import com.gartetor.common.GsonHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CookieUtils {
	
	private static final String PREF_NAME = "local_cookie";
	
	private static final String DOMAIN_KEY_PREFIX = "cookie_domain_";
	
	public static final String DOMAIN = "library-portal.example";

	private static final String SET_COOKIE_HEADER = "set-cookie:";
	private static final String SET_COOKIE2_HEADER = "set-cookie2:";
	
	private CookieUtils() {
		
	}
	
	public static void clearCookies() {
		// Blanking the default domain's key comes first; the clear() on the next line then removes
		// every key in the file, so cookies for all domains go.
		ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(DOMAIN_KEY_PREFIX + DOMAIN, "").commit();
		ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	public static void saveCookies(String domain, List<String> cookies) {
		// An empty domain or a null or empty list does nothing and leaves the stored cookies as
		// they were.
		if (!StringUtils3.isEmpty(domain) && cookies != null && !cookies.isEmpty()) {
			try {
				String key = DOMAIN_KEY_PREFIX + domain;
				Gson gson = GsonHelper.getGson();
				HashMap<String, String> appliedCookies = null;
				String prevJson = ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
				if (!StringUtils3.isEmpty(prevJson)) {
					// If the stored JSON fails to parse, the catch below swallows the exception
					// and this call saves nothing.
					appliedCookies = gson.fromJson(prevJson, new TypeToken<HashMap<String, String>>(){}.getType());
				}
				if (appliedCookies == null) {
					appliedCookies = new HashMap<String, String>();
				}
				List<String> cookieLines = normalizeCookies(cookies);
				for (String cookieLine : cookieLines) {
					// A malformed line makes HttpCookie.parse throw, which aborts the whole batch
					// through the catch, so lines parsed before it are not written either.
					List<HttpCookie> applied = HttpCookie.parse(cookieLine);
					if (!applied.isEmpty()) {
						// Only the first cookie's name is used as the key, and the value is the
						// whole line. Saving "a=1; Path=/" and later "a=2" leaves {a: "a=2"}.
						appliedCookies.put(applied.get(0).getName(), cookieLine);
					}
				}
				String json = GsonHelper.getGson().toJson(appliedCookies);
				ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
						.edit().putString(key, json).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveCookies(String domain, Header[] cookieHeaders) {
		if (!StringUtils3.isEmpty(domain) && cookieHeaders != null && cookieHeaders.length != 0) {
			try {
				List<String> cookieLines = new ArrayList<String>();
				for (Header header : cookieHeaders) {
					String cookieLine = header.getValue();
					cookieLines.add(cookieLine);
				}
				saveCookies(domain, cookieLines);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Never returns null. A missing key, bad JSON or any exception gives an empty list.
	 */
	public static List<String> getCookies(String domain) {
		List<String> cookies = new ArrayList<String>();
		try {
			String key = DOMAIN_KEY_PREFIX + domain;
			String prevJson = ContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
			if (!StringUtils3.isEmpty(prevJson)) {
				Map<String, String> appliedCookies = GsonHelper.getGson()
						.fromJson(prevJson, new TypeToken<HashMap<String, String>>(){}.getType());
				if (appliedCookies != null) {
					for (Map.Entry<String, String> cookiePair : appliedCookies.entrySet()) {
						// The lines come back in HashMap iteration order, not in the order they
						// were saved.
						cookies.add(cookiePair.getValue());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cookies;
	}

	/**
	 * 将可能以逗号拼接的多个 Cookie 行拆开；含 expires= 的行保持原样。
	 */
	public static List<String> normalizeCookies(List<String> cookieLines) {
		List<String> normalized = new ArrayList<String>();
		for (String cookieLine : cookieLines) {
			if (!needsSplit(cookieLine)) {
				normalized.add(cookieLine);
				continue;
			}
			String line = cookieLine;
			// Removes the header name when the line still carries it, so that the first part after
			// splitting starts with the cookie itself.
			if (startsWithIgnoreCase(line, SET_COOKIE2_HEADER)) {
				line = line.substring(SET_COOKIE2_HEADER.length());
			} else if (startsWithIgnoreCase(line, SET_COOKIE_HEADER)) {
				line = line.substring(SET_COOKIE_HEADER.length());
			}
			List<String> parts = splitCookieHeader(line);
			for (String part : parts) {
				normalized.add(part);
			}
		}
		return normalized;
	}

	private static boolean needsSplit(String cookieLine) {
		String lower = cookieLine.toLowerCase();
		// True only when there is no expires= and the line has version=, max-age or a set-cookie2:
		// prefix. A plain "a=1, b=2" is therefore stored as one line.
		return lower.indexOf("expires=") == -1
				&& (lower.indexOf("version=") != -1
				|| lower.indexOf("max-age") != -1
				|| startsWithIgnoreCase(lower, SET_COOKIE2_HEADER));
	}

	private static boolean startsWithIgnoreCase(String value, String prefix) {
		if (value == null || prefix == null) {
			return false;
		}
		// Compares case-insensitively, and a null value or prefix gives false.
		return value.length() >= prefix.length()
				&& prefix.equalsIgnoreCase(value.substring(0, prefix.length()));
	}

	// 按逗号拆分，忽略双引号内的逗号
	private static List<String> splitCookieHeader(String cookieHeader) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		// Splits only on commas that come after an even number of quotes. 'a=1; Version=1,
		// b="x,y"' gives "a=1; Version=1" and ' b="x,y"', and the leading space is kept.
		int quoteCount = 0;
		for (int i = 0; i < cookieHeader.length(); i++) {
			char c = cookieHeader.charAt(i);
			if (c == '"') {
				quoteCount++;
			}
			if (c == ',' && quoteCount % 2 == 0) {
				parts.add(cookieHeader.substring(start, i));
				start = i + 1;
			}
		}
		// The text after the last comma is always added, so a string with no comma comes back as a
		// one-element list.
		parts.add(cookieHeader.substring(start));
		return parts;
	}

}
