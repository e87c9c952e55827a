package com.elnoren.document;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * The cookies of the app's HTTP session, shared by the transfer requests: handed to each new
 * client as cookies, or sent as one Cookie header.
 */
public class CookieHolder {
	private static CookieHolder instance;

	private List<Cookie> cookies = new ArrayList<Cookie>();

	public static synchronized CookieHolder getInstance() {
		if (instance == null) {
			instance = new CookieHolder();
		}
		return instance;
	}

	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies);
	}

	/** "name=value; name=value" of every cookie. */
	public synchronized String getCookieString() {
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append('=').append(cookie.getValue());
		}
		return sb.toString();
	}
}
