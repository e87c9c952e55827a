/*
 * Sends HTTP GET requests, applying the headers field to each one, in one of three ways. One
 * passes the request to the async client and lets a callback save the body to a file. One submits
 * it to that client and waits, returning the body stream. One uses a new blocking
 * DefaultHttpClient and returns the body stream only for status 200. The stream methods return
 * null when the length is unknown or the request fails, and the caller reads the returned stream.
 */
package com.elnoren.video.download;

import com.elnoren.core.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDownloader {
	private NameValuePair[] headers;

	public int downloadToFile(AsyncHttpClient httpClient, final String url,
			final File file) {
		HttpUriRequest request = new HttpGet(url);
		request = applyHeaders(request, headers);
		httpClient.executeAsync(request, new FileSaveCallback(file));
		// The request only runs later on the client, so 0 is returned at once and says nothing
		// about success.
		return 0;
	}

	public InputStream fetchStream(AsyncHttpClient httpClient, final String url) {
		HttpUriRequest request = new HttpGet(url);
		request = applyHeaders(request, headers);
		Future<HttpResponse> future = httpClient.submit(request);
		HttpResponse response = null;
		HttpEntity entity = null;
		InputStream input = null;
		try {
			// 延迟线程会堵住
			response = future.get();
			entity = response.getEntity();
			// A negative length means the length is unknown, for example with chunked responses,
			// and such a body is refused. The status code is not checked in this method.
			if ((int) entity.getContentLength() < 0) {
				return null;
			}
			input = entity.getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return input;
	}

	public InputStream openStream(final String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpUriRequest request = new HttpGet(url);
		request = applyHeaders(request, headers);
		InputStream input = null;
		try {
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				int size = (int) entity.getContentLength();
				if (size < 0) {
					// The connection manager is shut down on every path that returns null. On
					// success it stays open so that the caller can read the stream.
					httpClient.getConnectionManager().shutdown();
					return null;
				}
				input = entity.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (input == null) {
			httpClient.getConnectionManager().shutdown();
		}
		return input;
	}

	class FileSaveCallback implements AsyncHttpClient.ResponseCallback {

		private File file;

		FileSaveCallback(File file) {
			this.file = file;
		}

		@Override
		public void onComplete(HttpUriRequest request, HttpResponse response,
				Object result, IOException exp) throws IOException {
			// A failed request leaves any existing file unchanged, while a non-200 status deletes
			// it.
			if (exp != null) {
				return;
			}
			if (response.getStatusLine().getStatusCode() != 200) {
				if (file.exists()) {
					file.delete();
				}
				return;
			}
			HttpEntity entity = response.getEntity();
			int size = (int) entity.getContentLength();
			if (size < 0) {
				return;
			}
			InputStream input = entity.getContent();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int remaining = size;
				// Each read is capped at the bytes still expected. For example, a size of 20000 is
				// read as 8192, 8192 and 3616. If the stream ends early, a short file is left with
				// no error.
				while (remaining > 0) {
					int l = input.read(buffer, 0,
							Math.min(buffer.length, remaining));
					if (l == -1) {
						break;
					}
					fos.write(buffer, 0, l);
					remaining -= l;
				}
			} finally {
				// The file is closed even when a read throws; consumeContent runs only after a
				// normal copy.
				fos.close();
			}
			entity.consumeContent();

			return;
		}
	}

	protected HttpUriRequest applyHeaders(HttpUriRequest request,
			NameValuePair[] headers) {
		if (headers != null) {
			for (NameValuePair header : headers) {
				// setHeader replaces any header of the same name, so a later pair with a duplicate
				// name wins.
				request.setHeader(header.getName(), header.getValue());
			}
		}
		return request;
	}
}
