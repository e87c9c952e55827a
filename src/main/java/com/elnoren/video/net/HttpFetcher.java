/*
 * Fetches a URL as text or as an Android Bitmap, through HttpURLConnection or the Apache
 * HttpClient. Callers set the target with setUrl, call one fetch method, then read getStatusCode
 * and getBody or getBitmap; fetchBitmap takes its own URL and returns the image. Every fetch
 * except downloadBitmaps writes the shared statusCode, so an instance reports only its latest
 * call.
 */
package com.elnoren.video.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class HttpFetcher {

	private static final String TAG = "HttpRequest";
	private static final int READ_TIMEOUT = 20000;
	private static final int CONNECT_TIMEOUT = 20000;
	/**
	 * Set only by downloadBitmap after a 200 response.
	 */
	private Bitmap bitmap = null;
	/**
	 * Written only on a 200 response; otherwise it keeps any earlier value.
	 */
	private String body;
	/**
	 * -1 until a fetch runs; then the HTTP code, or 0 after an exception in fetchBody, or 1 after
	 * a caught exception in the other methods.
	 */
	private int statusCode = -1;
	/**
	 * Read by every fetch method except fetchBitmap, so setUrl must run first.
	 */
	private String url;

	public String getBody() {
		return body;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public int getStatusCode(){
		return statusCode;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}

	public void fetchBody() {
		try {
			URL url = new URL(this.url);
			URLConnection urlConnection = url.openConnection();
			// A URL whose connection is not HTTP, such as a file URL, fails this cast and ends in
			// the catch with statusCode 0.
			HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
			// getResponseCode connects by itself; a non-200 answer returns before body is touched.
			statusCode = httpConnection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK)
				return;
			InputStream in = urlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			// Starts at 32 bytes and grows as bytes are appended one at a time; the whole buffer
			// is then decoded as UTF-8.
			ByteArrayBuffer baf = new ByteArrayBuffer(32);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			body = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
			bis.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			statusCode = 0;
		}
	}

	/**
	 * Each call builds a new client with 20-second connect and read timeouts; the caller must shut
	 * down its connection manager, as the finally block below does, even after the early return.
	 */
	public HttpClient createHttpClient() {
		BasicHttpParams mHttpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(mHttpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(mHttpParams, READ_TIMEOUT);
		return new DefaultHttpClient(mHttpParams);
	}

	public void fetchBodyWithHttpClient() {
		HttpClient mHttpClient = createHttpClient();
		HttpGet mHttpGet = new HttpGet(this.url);
		try {
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
			StatusLine status = mHttpResponse.getStatusLine();
			statusCode = status.getStatusCode();
			if (status.getStatusCode() == HttpStatus.SC_OK) {
				InputStream mInputStream = mHttpResponse.getEntity()
						.getContent();
				BufferedReader br = new BufferedReader(
						new InputStreamReader(mInputStream));
				StringBuffer sb = new StringBuffer("");
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					// readLine drops line breaks, so "a\nb" becomes "ab"; the reader uses the
					// default charset.
					sb.append(line);
				}
				body = sb.toString();
				return;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			// Protocol and I/O failures both give 1; a non-200 status keeps its real code and
			// leaves body unchanged.
			statusCode = 1;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.toString());
			statusCode = 1;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 通过HttpURLConnection下载网络bitmap，同时拉取json数据不要用此方法，用fetchBody方法
	 * */
	public void downloadBitmap() {
		URL url = null;
		try {
			url = new URL(this.url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			statusCode = 1;
			return;
		}
		try {
			// A malformed URL returns above, so url is set here.
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Only a 10-second read timeout is set; the connect timeout keeps its default.
			conn.setReadTimeout(10000);
			conn.connect();

			statusCode = conn.getResponseCode();

			if (statusCode != HttpURLConnection.HTTP_OK) {
				return;
			}
			InputStream inputStream = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, so bitmap may be null even with
			// statusCode 200.
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			statusCode = 1;
		}
	}
	
	/**
	 * Same steps as downloadBitmap for the given URL, returning the image instead of storing it;
	 * still overwrites statusCode and returns null on a bad URL, non-200 code or I/O error.
	 */
	public Bitmap fetchBitmap(String url){
    	URL aURL = null;
		try {
			aURL = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			statusCode = 1;
			return null;
		}  
        try {
            //得到连接  
        	HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();  
            //设置超时  
            conn.setDoInput(true);
            conn.setReadTimeout(10000);
            //连接设置获得数据流  
            conn.connect();  

            statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
            	return null;
            }
            InputStream inputStream = conn.getInputStream();
            //将得到的数据转化成bitmap  
            Bitmap bm=BitmapFactory.decodeStream(inputStream);  
            inputStream.close();
            return bm;  
        } catch (IOException e) {
        	e.printStackTrace();
        	statusCode = 1;
        }  
        return null;  
	}
	
	public List<Bitmap> downloadBitmaps(BitmapCallback callback){
		// Wraps the single url field in a one-element list, so the loop runs once.
		List<String> urls = Arrays.asList(url);
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		InputStream inputStream=null;
		for (String urlString : urls) {
		    try {
		        URLConnection urlConnection = new URL(urlString).openConnection();
		        inputStream = urlConnection.getInputStream();
		        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		        // The callback sees each bitmap, possibly null, before it joins the returned list.
		        callback.onBitmap(bitmap);
		        bitmaps.add(bitmap);
		        String in="";
				Log.i("downlaod no: ", in);
		    } catch (Exception e) {
		        // No status is checked; any failure, including a bad URL, is rethrown unchecked
		        // and statusCode stays untouched.
		        throw new RuntimeException(e);
		    } finally {
		    	if(inputStream!=null){
		    		try {
		    			inputStream.close();
		    		} catch (IOException e) {
		    			e.printStackTrace();
		    		}
		    	}
		    }
		}
		return bitmaps;
	}
	
	public interface BitmapCallback{
		public void onBitmap(Bitmap bitmap);
	}
}
