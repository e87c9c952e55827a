package com.gartetor.loader;

import android.content.Context;

import com.gartetor.core.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL for the loaders, on the calling (background) thread. The request is a POST when
 * form fields or an entity are given (form fields win), else a GET. All loaders share one
 * cookie store, so the cookies a reply sets go with the next requests.
 */
public class LoaderHelper {

	private static final String CHARSET = "UTF-8";

	private static final CookieManager cookieManager = new CookieManager();

	/**
	 * GETs url. The reply is the result's raw data; parsing it is left to the caller. A failed
	 * request, an empty url or an empty reply give status 0 and a message for the user.
	 */
	public Result load(Context context, String url) {
		return load(context, url, null, null);
	}

	public Result load(Context context, String url, List<NameValuePair> parameters, HttpEntity entity) {
		Result result = new Result();
		if (StringUtils3.isEmpty(url)) {
			fail(result, context.getString(R.string.exception_url_is_empty));
			return result;
		}
		try {
			String rawData = request(url, parameters, entity);
			result.setRawData(rawData);
			if (StringUtils3.isEmpty(rawData)) {
				fail(result, context.getString(R.string.exception_data_is_empty));
			}
		} catch (Exception e) {
			e.printStackTrace();
			fail(result, ActivityUtils.getErrorMessage(context, e));
		}
		return result;
	}

	private static void fail(Result result, String message) {
		result.setStatus(0);
		result.setMessage(message);
	}

	/**
	 * Sends the request and returns the body of the reply as text.
	 *
	 * @throws IOException when the request fails or the server answers with an error status
	 */
	public static String request(String url, List<NameValuePair> parameters, HttpEntity entity) throws IOException {
		URI uri = URI.create(url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 8 s to connect and 12 s to read, as the app's other HTTP clients.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(12000);
			for (Map.Entry<String, List<String>> header : cookieManager.get(uri, Collections.<String, List<String>>emptyMap()).entrySet()) {
				for (String value : header.getValue()) {
					connection.addRequestProperty(header.getKey(), value);
				}
			}
			if (parameters != null) {
				byte[] form = URLEncodedUtils.format(parameters, CHARSET).getBytes(CHARSET);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = connection.getOutputStream();
				out.write(form);
				out.close();
			} else if (entity != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
				OutputStream out = connection.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int statusCode = connection.getResponseCode();
			cookieManager.put(uri, connection.getHeaderFields());
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + statusCode + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString(CHARSET);
		} finally {
			connection.disconnect();
		}
	}
}
