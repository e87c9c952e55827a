/*
 * Network helpers. It checks connectivity through ConnectivityManager and fetches HTTP content in
 * three forms: raw bytes over HttpURLConnection, or a string or a live stream through Apache
 * DefaultHttpClient. It also splits URL strings into origin and host, encodes query values, and
 * looks up query parameters. Fetch failures are printed and returned as null rather than thrown.
 * The methods share no mutable state.
 */
package com.elnoren.video.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NetworkUtils2 {
	
	/**
	 * In milliseconds, so 15 seconds. The Apache methods use it for both connect and read
	 * timeouts; downloadBytes sets only the connect timeout.
	 */
	private static int connectTimeout = 15*1000;
	
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager conManager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network this is null, so the method returns false.
		NetworkInfo info = conManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static boolean isWifiConnected(Context context){
		ConnectivityManager conManager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conManager!=null){
			NetworkInfo[] netInfos = conManager.getAllNetworkInfo();
			if(netInfos!=null){
				for(int i=0;i<netInfos.length;i++){
					// Passes when any network whose type name is "WIFI", in any letter case, is
					// connected.
					if(netInfos[i].getTypeName().equalsIgnoreCase("WIFI") && netInfos[i].isConnected()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Reads the whole response body into memory in 1024-byte chunks. Returns null for a malformed
	 * URL or any IOException, including an HTTP error status that makes getInputStream throw.
	 */
	public static byte[] downloadBytes(String urlStr){
		URL url = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int length;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			// A URL that failed to parse has already returned null above, so url is set here.
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			input = connection.getInputStream();
			while((length = input.read(b)) != -1){
				output.write(b, 0, length);
			}
			// The finally block still runs before this value reaches the caller, disconnecting and
			// closing both streams.
			return output.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try{
				if(connection!=null)
					connection.disconnect();
				if(input!=null)
					input.close();
				if(output!=null)
					output.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the body only for status 200. Any other status, and any failure, gives null. The
	 * finally block shuts down the client's connection manager on every path, so each call uses
	 * its own short-lived client.
	 */
	public static String httpGetString(String urlStr){
		HttpGet get = new HttpGet(urlStr);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, connectTimeout);
		HttpResponse response;
		try {
			response = client.execute(get);
			if(response.getStatusLine().getStatusCode()==200){
				return EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			get.abort();
		} catch (IOException e) {
			e.printStackTrace();
			get.abort();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	public static InputStream httpGetStream(String urlStr){
		HttpGet get = new HttpGet(urlStr);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, connectTimeout);
		HttpResponse response;
		try {
			response = client.execute(get);
			// On success the client is left open so the caller can read the returned stream, and
			// the caller must close it; readStreamToString does so.
			if(response.getStatusLine().getStatusCode()==200){
				return response.getEntity().getContent();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			get.abort();
		} catch (IOException e) {
			e.printStackTrace();
			get.abort();
		}
		// Reached only for a non-200 status or after an exception.
		client.getConnectionManager().shutdown();
		return null;
	}
	
	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". Decoding uses the platform
	 * default charset. On an IOException, the text read so far is returned. The stream is closed
	 * on every path.
	 */
	public static String readStreamToString(InputStream stream){
		BufferedReader reader = 
				new BufferedReader(new InputStreamReader(stream));
		String lineStr;
		StringBuilder builder = new StringBuilder();
		try{
			while((lineStr=reader.readLine())!=null){
				builder.append(lineStr);
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}	
	public static String getOrigin(String url){
		int offset = -1;
		if(url.startsWith("http://")){
			offset = url.indexOf("/", 7);
		}else if(url.startsWith("https://")){
			offset = url.indexOf("/", 8);
		}else if(url.startsWith("ftp://")){
			offset = url.indexOf("/", 6);
		}
		if(offset==-1){
			return url;
		}
		return url.substring(0, offset);
	}
	
	public static String getHostName(String url){
		int offset = -1;
		int startIndex = 0;
		if(url.startsWith("http://")){
			startIndex = 7;
			offset = url.indexOf("/", 7);
		}else if(url.startsWith("https://")){
			startIndex = 8;
			offset = url.indexOf("/", 8);
		}else if(url.startsWith("ftp://")){
			startIndex = 6;
			offset = url.indexOf("/", 6);
		}
		if(offset==-1){
			return url.substring(startIndex);
		}
		return url.substring(startIndex, offset);
	}
	
	/**
	 * Encodes each query value as GB2312 and leaves names alone, e.g. "?a=x y&b=1" becomes
	 * "?a=x+y&b=1".
	 */
	public static String encodeQueryValues(String url){
		int beginIndex = url.indexOf('?');
		if(beginIndex==-1){
			return url;
		}
		beginIndex++;
		String baseStr = url.substring(0, beginIndex);
		String[] temp = url.substring(beginIndex).split("&");
		StringBuffer builder = new StringBuffer(baseStr);
		if(temp!=null){
			for(String paramStr:temp){
				// The base string always ends in '?', so a longer builder means a parameter was
				// already written and needs a separator. If the first segment is empty, as in
				// "?&b=1", nothing is written for it and no '&' precedes b, giving "?b=1".
				if(builder.length()>baseStr.length()){
					builder.append('&');
				}
				// For a segment with no '=', indexOf gives -1 and this gives 0, so the name is
				// empty and the whole segment is encoded as a value.
				int equalsIndex = paramStr.indexOf('=')+1;
				String paramName = paramStr.substring(0, equalsIndex);
				String paramValue = paramStr.substring(equalsIndex);
				try {
					builder.append(paramName).append(URLEncoder.encode(paramValue, "gb2312"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.toString();
	}	

	/**
	 * Returns an empty list when the URL cannot be parsed as a URI.
	 */
	public static List<NameValuePair> parseUrlParams(String url){
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		try{
			// Values are decoded as UTF-8. An IllegalArgumentException also leaves the result as
			// the empty list.
			result = URLEncodedUtils.parse(new URI(url), "utf-8");
		}catch(URISyntaxException e){}
		catch(IllegalArgumentException e){}
		return result;
	}
	
	/**
	 * Matches names exactly and returns the first match, so later duplicates are ignored. Returns
	 * null when no name matches.
	 */
	public static String getParamValue(List<NameValuePair> result, String paramName){
		// Throws NullPointerException if given null.
		for(NameValuePair nv : result){
			if(nv.getName().equals(paramName)){
				return nv.getValue();
			}
		}
		return null;
	}
	
	/**
	 * A URL that cannot be parsed gives an empty list, and so a null result.
	 */
	public static String getUrlParam(String url, String paramName){
		return getParamValue(parseUrlParams(url), paramName);
	}
}
