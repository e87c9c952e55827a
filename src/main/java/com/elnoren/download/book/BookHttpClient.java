/*
 * Builds Apache HttpClient instances for book downloads, with a pooled thread-safe connection
 * manager, fixed timeouts, and an optional User-Agent and username/password credentials. The
 * constructors are private, so create is the only way to obtain one.
 */
package com.elnoren.download.book;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class BookHttpClient extends DefaultHttpClient {

	private BookHttpClient() {
		
	}

	private BookHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	private BookHttpClient(HttpParams params) {
		super(params);
	}
	
	@SuppressWarnings("deprecation")
	public static BookHttpClient create(String userAgent, String username,
										String password) {		
		HttpParams params = new BasicHttpParams();
		// Both keys are written again below by setConnectionTimeout and setSoTimeout, so the
		// values left in effect are the 30 s defaults, not 60 s and 90 s.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, HTTP_CONNECT_TIMEOUT);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, HTTP_SOCKET_TIMEOUT);
		// Allows up to 64 pooled connections overall and 32 to any one route.
		ConnManagerParams.setMaxTotalConnections(params, 64);
		ConnManagerParams.setMaxConnectionsPerRoute(params,
				new ConnPerRouteBean(32));

		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// A null userAgent leaves the User-Agent parameter unset.
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(params, userAgent);
		}
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setConnectionTimeout(params,
				DEFAULT_CONNECT_TIMEOUT);
		// Linger is disabled (-1), so closing sockets returns at once and the system sends pending data.
		HttpConnectionParams.setLinger(params, -1);
		HttpConnectionParams.setSoTimeout(params, DEFAULT_SO_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http on port 80 and https on port 443 are registered, so URLs with any other scheme
		// cannot be connected.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		BookHttpClient client = new BookHttpClient(cm, params);
		if (username != null && password != null) {
			// A null host, port -1 and null realm match any host, port and realm, so these
			// credentials are offered to every server that challenges.
			AuthScope scope = new AuthScope(null, -1, null);
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(
					username, password);
			client.getCredentialsProvider().setCredentials(scope, upc);
		}
		
		return client;
	}
	/**
	 * Timeouts in milliseconds; these are the values that create leaves in effect.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
	public static final int DEFAULT_SO_TIMEOUT = 30 * 1000;
	
	public static final int HTTP_CONNECT_TIMEOUT = 60 * 1000;
	public static final int HTTP_SOCKET_TIMEOUT = 90 * 1000;
}
