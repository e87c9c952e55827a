/*
 * Resolves a URL to its final location by following HTTP 302 responses by hand, one request per
 * hop, and reports the resolved address to a TaskCallback. doInBackground starts from its first
 * parameter, not from the constructor's url, which only getUrl returns. The visited set is shared
 * across the recursive hops of one run.
 */
package com.gartetor.bookstore.task;

import android.webkit.URLUtil;

import com.elnoren.util.AppConstants;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class RedirectUrlTask extends MyAsyncTask<String, Void, String> {

	private TaskCallback listener;

	private String url;

	/**
	 * Holds each location already requested in this task, so a redirect cycle ends instead of
	 * recursing without end.
	 */
	private final Set<String> visited = new HashSet<String>();

	public RedirectUrlTask(String url, TaskCallback listener) {
		super();
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected String doInBackground(String... params) {
		return followRedirects(params[0]);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void deliverResult(String result) {
		super.deliverResult(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	private String followRedirects(String location) {
		// A location seen before yields null, and the caller one level up then returns its own
		// location instead.
		if (!visited.add(location)) {
			return null;
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		final HttpParams httpParams = httpClient.getParams();
		HttpProtocolParams.setUserAgent(httpParams,
				AppConstants.USER_AGENT);
		// redirects are handled manually below
		httpClient.setRedirectHandler(new RedirectHandler() {
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				return null;
			}

			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				return false;
			}
		});

		HttpGet httpGet = null;
		HttpResponse response = null;
		httpGet = new HttpGet(location);

		try {
			response = httpClient.execute(httpGet);
			// Only 302 counts as a redirect, so any other status returns the current location as
			// final.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
				location = response.getFirstHeader("Location").getValue();
				if (!URLUtil.isValidUrl(location)) {
					URI uri = httpGet.getURI();
					location = new URL(uri.getScheme(), uri.getHost(), location)
							.toString();
				}
				String redirected = followRedirects(location);
				// When the next hop fails or loops, this redirect target is still returned rather
				// than null.
				return redirected != null ? redirected : location;
			} else {
				return location;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			// A fresh client is made per hop, so its connection manager is shut down here on every
			// exit path.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public String getUrl() {
		return url;
	}

}
