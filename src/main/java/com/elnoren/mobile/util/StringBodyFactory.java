/*
 * Builds multipart string parts with UTF-8 text; if StringBody throws its encoding exception, the
 * trace is printed and null is returned.
 */
package com.elnoren.mobile.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.StringBody;

public class StringBodyFactory {
	public static StringBody toUtf8Body( String text ) {
		StringBody stringBody = null;
		try {
			stringBody = new StringBody( text, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return stringBody;
	}
}
