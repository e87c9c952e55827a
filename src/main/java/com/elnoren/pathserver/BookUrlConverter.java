/*
 * Maps book addresses to HTTP URIs and names GBK as the response charset.
 */
package com.elnoren.pathserver;

import java.net.URI;
import java.net.URISyntaxException;


public class BookUrlConverter implements AsynPathRequest.RequestConfig {

	@Override
	public URI buildUri(String bookUrl) {
		try {
			return new URI(bookUrl.replaceFirst("^book://", "http://"));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getCharset() {
		return "gbk";
	}

}
