package com.elnoren.util;

import com.elnoren.mobile.ApiUrls;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches files of the reader over HTTP: a book's catalog XML into a file, or any document as a
 * stream (the update check).
 */
public class CatalogDownloader {

	/** Address of the catalog XML of a book on the app's server. */
	public static String getCatalogUrl(String ssid) {
		try {
			return ApiUrls.getServer() + "/reader/catalog?ssid=" + URLEncoder.encode(ssid, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Downloads url into file with the given client.
	 * @return whether the file was written (status 200)
	 */
	public boolean download(HttpClient client, String url, File file) throws IOException {
		HttpResponse response = client.execute(new HttpGet(url));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (response.getEntity() != null) {
				response.getEntity().consumeContent();
			}
			return false;
		}
		InputStream in = response.getEntity().getContent();
		OutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
		return true;
	}

	/** The body of url, or null when the server does not answer with 200. */
	public InputStream getInputStream(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			return null;
		}
		return connection.getInputStream();
	}
}
