/*
 * Downloads a URL's whole response body into memory over HttpURLConnection, and fetchBitmap
 * decodes those bytes as an Android Bitmap.
 */
package com.elnoren.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader
{
	public static Bitmap fetchBitmap(final String url) throws Throwable
	{
		byte[] buf = fetchBytes(url);
		// decodeByteArray returns null rather than throwing when the bytes are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(buf, 0, buf.length, null);
	}
	
	public static byte[] fetchBytes(final String url) throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		// The timeout is in milliseconds, so 500000 waits up to 500 seconds to connect; no read
		// timeout is set.
		conn.setConnectTimeout(500000);
		InputStream in_connection = null;
		try
		{
			in_connection = conn.getInputStream();
			for(;;)
			{
				int len = in_connection.read(buf);
				if(len == -1)
					break;
				baos.write(buf, 0, len);
			}
		}
		finally
		{
			try
			{
				if(in_connection != null)
					in_connection.close();
			}
			finally
			{
				conn.disconnect();
			}
		}
		return baos.toByteArray();
	}
}
