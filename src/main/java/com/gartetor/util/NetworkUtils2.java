package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Connectivity checks and the HTTP requests of the app. Requests send back the cookies the server
 * has set. The methods returning the body as a String give null when the request fails or the
 * server answers with an error status.
 */
public class NetworkUtils2 {

	public static final String TAG = "NetworkUtils2";

	private static final int DEFAULT_TIMEOUT = 30 * 1000;

	private static final String CHARSET = "UTF-8";

	private NetworkUtils2() {
	}

	/**
	 * Parses a response entity; resultCode is 1 for an HTTP 200 answer and 0 otherwise.
	 */
	public interface EntityHandler<T> {
		T handle(int resultCode, HttpEntity entity) throws Exception;
	}

	// ---- connectivity ----

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/**
	 * Also true while a connection is still being set up.
	 */
	public static boolean isConnecting(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * The first IPv4 address of this device that is not a loopback address, or "".
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// ---- encoding and url parameters ----

	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String encodeValue(String value) {
		return encode(value);
	}

	public static String encodeUrl(String value) {
		return encode(value);
	}

	public static String urlEncode(String value) {
		return encode(value);
	}

	/**
	 * "a=1&b=2" (values URL-encoded, as a form body) from the pairs.
	 */
	public static String toParamString(List<? extends NameValuePair> params) {
		if (params == null) {
			return "";
		}
		return URLEncodedUtils.format(params, CHARSET);
	}

	/**
	 * The pairs of a "a=1&b=2" string; names and values are URL-decoded.
	 */
	public static List<NameValuePair> parseParams(String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (StringUtils3.isEmpty(content)) {
			return params;
		}
		for (String pair : content.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq == -1 ? pair : pair.substring(0, eq);
			String value = eq == -1 ? "" : pair.substring(eq + 1);
			params.add(new BasicNameValuePair(decode(name), decode(value)));
		}
		return params;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, CHARSET);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * The decoded value of the query parameter name in url, or null when it is not there.
	 */
	public static String getUrlParam(String url, String name) {
		if (url == null || name == null) {
			return null;
		}
		int q = url.indexOf('?');
		if (q == -1) {
			return null;
		}
		String query = url.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash != -1) {
			query = query.substring(0, hash);
		}
		for (NameValuePair pair : parseParams(query)) {
			if (name.equals(pair.getName())) {
				return pair.getValue();
			}
		}
		return null;
	}

	public static String getUrlParameter(String url, String name) {
		return getUrlParam(url, name);
	}

	public static String getQueryParameter(String url, String name) {
		return getUrlParam(url, name);
	}

	// ---- requests ----

	/**
	 * Headers every request of the app carries.
	 */
	public static void addCommonHeaders(HttpRequest request) {
		String agent = System.getProperty("http.agent");
		if (!StringUtils3.isEmpty(agent)) {
			request.setHeader("User-Agent", agent);
		}
		request.setHeader("Accept-Encoding", "gzip");
	}

	public static HttpUriRequest prepareRequest(String url) {
		HttpGet get = new HttpGet(url);
		addCommonHeaders(get);
		return get;
	}

	private static class Response {
		int status;
		byte[] body;
	}

	/**
	 * Sends the request (a POST when body is not null) and reads the whole answer.
	 */
	private static Response execute(String url, HttpEntity body, Header[] headers, int timeout) throws IOException {
		ensureCookieHandler();
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setInstanceFollowRedirects(true);
			String agent = System.getProperty("http.agent");
			if (!StringUtils3.isEmpty(agent)) {
				conn.setRequestProperty("User-Agent", agent);
			}
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (headers != null) {
				for (Header header : headers) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (body.getContentType() != null) {
					conn.setRequestProperty("Content-Type", body.getContentType().getValue());
				}
				long length = body.getContentLength();
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
			}
			Response response = new Response();
			response.status = conn.getResponseCode();
			InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				response.body = readAll(in);
			} else {
				response.body = new byte[0];
			}
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Cookies the server sets are kept by the process-wide java.net.CookieManager, installed on the
	 * first request, and sent back with later requests to the same host.
	 */
	private static synchronized void ensureCookieHandler() {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
	}

	private static String toString(Response response) throws UnsupportedEncodingException {
		return new String(response.body, CHARSET);
	}

	/**
	 * The body of a 2xx answer, else null.
	 */
	private static String requestBody(String url, HttpEntity body, int timeout) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		try {
			Response response = execute(url, body, null, timeout);
			if (response.status >= 200 && response.status < 300) {
				return toString(response);
			}
			Log.w(TAG, "HTTP " + response.status + " " + url);
		} catch (IOException e) {
			Log.w(TAG, url, e);
		}
		return null;
	}

	private static HttpEntity formEntity(List<NameValuePair> params) {
		try {
			return new UrlEncodedFormEntity(params == null ? new ArrayList<NameValuePair>() : params, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// GET, body as String

	public static String getContent(String url) {
		return requestBody(url, null, DEFAULT_TIMEOUT);
	}

	/**
	 * encrypted: the url already carries its signed parameters; the request itself is the same.
	 */
	public static String getContent(String url, boolean encrypted) {
		return getContent(url);
	}

	public static String getContentWithTimeout(String url, int timeout, boolean encrypted) {
		return requestBody(url, null, timeout);
	}

	public static String fetchString(String url) {
		return getContent(url);
	}

	public static String fetch(String url) {
		return getContent(url);
	}

	public static String fetchContent(String url, boolean encrypted) {
		return getContent(url);
	}

	/**
	 * Runs a prepared GET (see prepareRequest) with its headers.
	 */
	public static String fetchContent(HttpUriRequest request) {
		String url = request.getURI().toString();
		try {
			Response response = execute(url, null, request.getAllHeaders(), DEFAULT_TIMEOUT);
			if (response.status >= 200 && response.status < 300) {
				return toString(response);
			}
			Log.w(TAG, "HTTP " + response.status + " " + url);
		} catch (IOException e) {
			Log.w(TAG, url, e);
		}
		return null;
	}

	public static String getString(String url) {
		return getContent(url);
	}

	public static String httpGet(String url) {
		return getContent(url);
	}

	public static String requestString(String url) {
		return getContent(url);
	}

	public static String getResponse(String url) {
		return getContent(url);
	}

	public static String getResponseString(String url) {
		return getContent(url);
	}

	public static String get(String url, boolean secure) {
		return getContent(url);
	}

	public static String request(String url, boolean cacheEnabled) {
		return getContent(url);
	}

	/**
	 * Unlike the other requests, the answer of any status is given back: "status" holds the HTTP
	 * status code and "response" the body. A failed connection throws.
	 */
	public static Map<String, String> getResponseMap(String url, boolean encrypted) throws IOException {
		Response response = execute(url, null, null, DEFAULT_TIMEOUT);
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", String.valueOf(response.status));
		map.put("response", toString(response));
		return map;
	}

	/**
	 * GETs url and hands the answer to the handler; a failed connection throws.
	 */
	public static <T> T fetch(String url, boolean encrypted, EntityHandler<T> handler) throws Exception {
		return fetch(url, encrypted, DEFAULT_TIMEOUT, handler);
	}

	public static <T> T fetch(String url, boolean encrypted, int timeout, EntityHandler<T> handler) throws Exception {
		Response response = execute(url, null, null, timeout);
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(new java.io.ByteArrayInputStream(response.body));
		entity.setContentLength(response.body.length);
		return handler.handle(response.status == HttpURLConnection.HTTP_OK ? 1 : 0, entity);
	}

	// POST, body as String

	public static String post(String url, HttpEntity entity) {
		return requestBody(url, entity, DEFAULT_TIMEOUT);
	}

	public static String post(String url, List<NameValuePair> params) {
		return post(url, formEntity(params));
	}

	public static String post(String url, List<NameValuePair> params, boolean secure, boolean dataFlag) {
		return post(url, params);
	}

	public static String postMultipart(String url, HttpEntity entity) {
		return post(url, entity);
	}

	public static String postMultipart(String url, HttpEntity entity, boolean secure) {
		return post(url, entity);
	}

	public static String postEntity(String url, HttpEntity entity, boolean secure) {
		return post(url, entity);
	}

	public static String postParams(String url, List<NameValuePair> params, boolean secure, boolean useProxy) {
		return post(url, params);
	}

	public static String postContent(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	public static String postContent(String url, List<NameValuePair> params, boolean encrypted, boolean compressed) {
		return post(url, params);
	}

	public static String getContent(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	public static String fetchString(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	public static String fetch(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	public static String request(String url, List<NameValuePair> params) {
		return post(url, params);
	}

	public static String requestWithParams(String url, List<NameValuePair> params, boolean cacheEnabled,
			boolean forceRefresh) {
		return post(url, params);
	}

	public static String requestWithEntity(String url, HttpEntity entity, boolean cacheEnabled) {
		return post(url, entity);
	}
}
