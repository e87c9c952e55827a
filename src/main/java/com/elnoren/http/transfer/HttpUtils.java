/*
 * Static helpers for an Android client's HTTP traffic: network-type checks, GET and form POST
 * requests through the Apache client, HttpURLConnection downloads and multipart uploads, and small
 * URL and query-string parsers. The Apache-based GET and POST helpers tag each request with the
 * device locale through addLocaleHeader. getString and downloadResumable also send the cookies
 * held by the CookieHolder singleton. The request methods mostly catch their own errors and report
 * failure through the return value: null, an empty string, a negative code or a partly filled
 * CloudResult. downloadResumable and postMultipart can still throw IOException. The class keeps no
 * state of its own between calls, and each request builds a fresh client or connection.
 */
package com.elnoren.http.transfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elnoren.core.CoreApplication;
import com.elnoren.document.CloudResult;
import com.elnoren.document.CookieHolder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils
{
  private static final String TAG = "b";

  /**
   * Used as both the connect and the read timeout, in milliseconds, by postString and uploadFile.
   */
  private static final int TIMEOUT_MS = 50000;
  private static final String CHARSET = "utf-8";

  /**
   * Looks only at the active network and returns false when no network is active.
   */
  public static boolean isMobileNetwork(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
  }

  /**
   * Same check as isMobileNetwork, but for the Wi-Fi type; both can be false at once, for example
   * when no network is active.
   */
  public static boolean isWifiNetwork(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return (localNetworkInfo != null) && (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);
  }

  /**
   * Buffers the whole response body in memory, reading 1 KB chunks, and returns it, or null on any
   * failure; a 3-second connect timeout is set, but no read timeout.
   */
  public static byte[] downloadBytes(String paramString)
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[1024];
    InputStream localInputStream = null;
    URL localURL;

    try
    {
      localURL = new URL(paramString);
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
      // A malformed URL leaves this null, so openConnection below throws NullPointerException,
      // which the generic catch turns into a null result.
      localURL = null;
    }
    HttpURLConnection localHttpURLConnection = null;
    byte[] arrayOfByte2;
    try
    {
      localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
      localHttpURLConnection.setConnectTimeout(3000);
      localInputStream = localHttpURLConnection.getInputStream();
      while (true)
      {
        int i = localInputStream.read(arrayOfByte);
        if (i == -1)
          break;
        localByteArrayOutputStream.write(arrayOfByte, 0, i);
      }
      arrayOfByte2 = localByteArrayOutputStream.toByteArray();
    }
    catch (Exception localException)
    {
      arrayOfByte2 = null;
    }
    finally
    {
      // Failures while releasing the connection and streams are only printed and do not change the
      // value already chosen for return.
      try
      {
        if (localHttpURLConnection != null)
          localHttpURLConnection.disconnect();
        if (localInputStream != null)
          localInputStream.close();
        if (localByteArrayOutputStream != null)
          localByteArrayOutputStream.close();
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
    }
    return arrayOfByte2;
  }

  /**
   * Performs a GET with the shared cookies and returns the trimmed body on status 200; any other
   * status, a protocol or I/O error, or an OutOfMemoryError while buffering the body yields an
   * empty string rather than null.
   */
  public static String getString(String paramString)
  {
    HttpGet localHttpGet = new HttpGet(paramString);
    addLocaleHeader(localHttpGet);

    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
    HttpParams localHttpParams = localDefaultHttpClient.getParams();
    // Connect timeout of 300000 ms (5 minutes) and socket read timeout of 500000 ms, both far
    // longer than TIMEOUT_MS.
    HttpConnectionParams.setConnectionTimeout(localHttpParams, 300000);
    HttpConnectionParams.setSoTimeout(localHttpParams, 500000);
    // Cookies are copied into this fresh client's own store; nothing here writes cookies set by
    // the response back to CookieHolder.
    List localList = CookieHolder.getInstance().getCookies();
    if (localList != null)
      for (int i = 0; i < localList.size(); i++)
      {
        Cookie localCookie = (Cookie)localList.get(i);
        localDefaultHttpClient.getCookieStore().addCookie(localCookie);
      }
    try
    {
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
      int j = localHttpResponse.getStatusLine().getStatusCode();
      if (j == 200)
        return EntityUtils.toString(localHttpResponse.getEntity()).trim();
      Log.e(TAG, "getString error: ResponseCode=" + j);
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      Log.e(TAG, "getString:" + localClientProtocolException.toString() + ",url=" + paramString);
      // Aborting the request releases its connection after a failed execute.
      localHttpGet.abort();
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      Log.e(TAG, "getString:" + localOutOfMemoryError.toString() + ",url=" + paramString);
      localHttpGet.abort();
    }
    catch (IOException localIOException)
    {
      Log.e(TAG, "getString:" + localIOException.toString() + ",url=" + paramString);
      localHttpGet.abort();
    }
    return "";
  }

  /**
   * Sends paramList as a UTF-8 URL-encoded form and returns the body only for status 200; a
   * non-200 status is logged and, like any exception from encoding or the connection, results in
   * null.
   */
  public static String postString(String paramString, List<NameValuePair> paramList)
  {
    HttpPost localHttpPost = new HttpPost(paramString);
    addLocaleHeader(localHttpPost);
    try
    {
      localHttpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      // These string keys are the Apache parameter names for the connect and socket timeouts, both
      // set to TIMEOUT_MS.
      localDefaultHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(TIMEOUT_MS));
      localDefaultHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(TIMEOUT_MS));
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
      int i = localHttpResponse.getStatusLine().getStatusCode();
      if (i == 200)
      {
        return EntityUtils.toString(localHttpResponse.getEntity());
      }
      Log.e(TAG, " postString error: ResponseCode=" + i);
      return null;
    }
    catch (Exception localException)
    {
      Log.e(TAG, " postString error occurs: " + localException.toString());
    }
    return null;
  }

  /**
   * A plain GET with no cookies, no explicit timeouts and no trimming; it returns the body for
   * status 200 and null for any other status or on protocol or I/O errors.
   */
  public static String getRawString(String paramString)
  {
    String str = null;
    HttpGet localHttpGet = new HttpGet(paramString);
    addLocaleHeader(localHttpGet);
    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
    try
    {
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
      int i = localHttpResponse.getStatusLine().getStatusCode();
      if (i == 200)
        str = EntityUtils.toString(localHttpResponse.getEntity());
      return str;
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
      localHttpGet.abort();
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localHttpGet.abort();
    }
    return null;
  }

  /**
   * Same form POST as postString but with the client's default timeouts and no logging; a non-200
   * status falls out of the try and, like every failure path, returns null.
   */
  public static String postStringQuietly(String paramString, List<NameValuePair> paramList)
  {
    HttpPost localHttpPost = new HttpPost(paramString);
    addLocaleHeader(localHttpPost);
    try
    {
      localHttpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
      DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
      HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
      int i = localHttpResponse.getStatusLine().getStatusCode();
      if (i == 200)
      {
        return EntityUtils.toString(localHttpResponse.getEntity());
      }
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
      localHttpPost.abort();
      return null;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      localHttpPost.abort();
      return null;
    }
    catch (Exception localException)
    {
      // Reached for any other exception after the two specific handlers; unlike them, it does not
      // abort the request.
      localException.printStackTrace();
    }
    return null;
  }

  /**
   * Appends the response body to paramFile, asking the server to continue from the file's current
   * length, and on success returns the resulting file size in bytes. Negative results are failure
   * codes: -2 for any exception, including a 404; -3 when the response has no Content-Length; -1
   * when the byte count does not equal the old length plus Content-Length.
   */
  public static long downloadResumable(String paramString, File paramFile)
    throws IOException
  {
    long l1;
    HttpURLConnection localHttpURLConnection = null;
    InputStream localInputStream1 = null;
    FileOutputStream localFileOutputStream2 = null;
    long l2 = paramFile.length();
    try
    {
      localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
      // The Range header is sent only when part of the file already exists; both headers must be
      // set before getContentLength, because that call connects and request properties cannot be
      // changed after connecting.
      if (l2 > 0L)
        localHttpURLConnection.setRequestProperty("RANGE", "bytes=" + l2 + "-");
      localHttpURLConnection.setRequestProperty("Cookie", CookieHolder.getInstance().getCookieString());
      // Content-Length of this response, which for a ranged request covers only the remaining
      // bytes, or -1 when the server sends none.
      int i = localHttpURLConnection.getContentLength();
      if (localHttpURLConnection.getResponseCode() == 404)
      {
        localHttpURLConnection.disconnect();
        // Thrown only to reach the generic catch, which maps it to -2.
        throw new Exception("fail!");
      }
      localInputStream1 = localHttpURLConnection.getInputStream();
      // Opened in append mode, so the new bytes follow what is already on disk.
      localFileOutputStream2 = new FileOutputStream(paramFile, true);
      byte[] arrayOfByte = new byte[4096];
      // The running total starts at the existing length so it can be compared with the full
      // expected size: 1000 bytes on disk plus a Content-Length of 500 gives 1500 once all bytes
      // arrive, and 1500 is returned.
      int j = (int)(0L + l2);
      while (true)
      {
        int k = localInputStream1.read(arrayOfByte);
        if (k <= 0)
          break;
        localFileOutputStream2.write(arrayOfByte, 0, k);
        j += k;
      }
      // -3: length unknown, -1: size mismatch, otherwise the total file size
      if (i == -1)
        l1 = -3L;
      else if (j == i + l2)
        l1 = j;
      else
        l1 = -1L;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      l1 = -2L;
    }
    finally
    {
      // Close failures here are not caught and propagate as IOException, which is why the method
      // declares it.
      if (localHttpURLConnection != null)
        localHttpURLConnection.disconnect();
      if (localInputStream1 != null)
        localInputStream1.close();
      if (localFileOutputStream2 != null)
        localFileOutputStream2.close();
    }
    return l1;
  }

  public static String getOrigin(String paramString)
  {
    int i;
    if (paramString.startsWith("http://"))
      i = paramString.indexOf("/", "http://".length());
    else if (paramString.startsWith("https://"))
      i = paramString.indexOf("/", "https://".length());
    else if (paramString.startsWith("ftp://"))
      i = paramString.indexOf("/", "ftp://".length());
    else
      i = -1;
    if (i == -1)
      return paramString;
    return paramString.substring(0, i);
  }

  public static String getHost(String paramString)
  {
    int i;
    int j;
    if (paramString.startsWith("http://"))
    {
      i = "http://".length();
      j = paramString.indexOf("/", i);
    }
    else if (paramString.startsWith("https://"))
    {
      i = "https://".length();
      j = paramString.indexOf("/", i);
    }
    else if (paramString.startsWith("ftp://"))
    {
      i = "ftp://".length();
      j = paramString.indexOf("/", i);
    }
    else
    {
      i = 0;
      j = -1;
    }
    if (j == -1)
      return paramString.substring(i);
    return paramString.substring(i, j);
  }

  /**
   * Parses the query of a full URI into name/value pairs decoded as UTF-8; input that is not valid
   * URI syntax gives null instead of an exception, so callers must check for null.
   */
  public static List<NameValuePair> parseQuery(String paramString)
  {
    List<NameValuePair> localObject = null;
    try
    {
      localObject = URLEncodedUtils.parse(new URI(paramString), "utf-8");
    }
    catch (URISyntaxException localURISyntaxException)
    {
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
    }
    return localObject;
  }

  /**
   * Scans in list order and returns the value of the first pair whose name matches exactly
   * (case-sensitive), so later duplicates are ignored; returns null when the name is absent, and
   * params must not be null.
   */
  public static String findParamValue(List<NameValuePair> params, String paramString)
  {
    Iterator localIterator = params.iterator();
    while (localIterator.hasNext())
    {
      NameValuePair localNameValuePair = (NameValuePair)localIterator.next();
      if (localNameValuePair.getName().equals(paramString))
        return localNameValuePair.getValue();
    }
    return null;
  }

  public static String getQueryParam(String paramString1, String paramString2)
  {
    List<NameValuePair> localList = parseQuery(paramString1);
    return localList == null ? null : findParamValue(localList, paramString2);
  }

  /**
   * Posts only the first line of the file, as the form field content, through postString. A null
   * or missing file returns an empty string without any request, while postString failures return
   * null. If reading fails, an empty string is sent; an empty file sends the null that readLine
   * returns.
   */
  public static String postFileLine(File paramFile, String paramString)
  {
    if ((paramFile == null) || (!paramFile.exists()))
      return "";
    BufferedReader localBufferedReader;
    String str = "";
    try
    {
      localBufferedReader = new BufferedReader(new FileReader(paramFile));
      str = localBufferedReader.readLine();
      localBufferedReader.close();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new BasicNameValuePair("content", str));
    return postString(paramString, localArrayList);
  }

  /**
   * Wraps paramString1 as the single form field content and posts it to the URL paramString2
   * through postString.
   */
  public static String postContent(String paramString1, String paramString2)
  {
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new BasicNameValuePair("content", paramString1));
    return postString(paramString2, localArrayList);
  }

  /**
   * Uploads one file as a multipart form field named file. The returned CloudResult's result holds
   * the HTTP status, and its msg holds the trimmed body for status 200. A null file returns the
   * CloudResult before any body is written. URL and I/O errors are printed, and the method returns
   * whatever fields were set so far.
   */
  public static CloudResult uploadFile(File paramFile, String paramString)
  {
    CloudResult localCloudResult = new CloudResult();
    // A random UUID serves as the part boundary, so the delimiter differs on every upload.
    String boundary = UUID.randomUUID().toString();
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    try
    {
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
      localHttpURLConnection.setReadTimeout(TIMEOUT_MS);
      localHttpURLConnection.setConnectTimeout(TIMEOUT_MS);
      localHttpURLConnection.setDoInput(true);
      localHttpURLConnection.setDoOutput(true);
      localHttpURLConnection.setUseCaches(false);
      localHttpURLConnection.setRequestMethod("POST");
      localHttpURLConnection.setRequestProperty("Charset", "utf-8");
      localHttpURLConnection.setRequestProperty("connection", "keep-alive");

      localHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
      if (paramFile == null)
        return localCloudResult;
      // Getting the output stream connects, so every request property must be set above this
      // point.
      DataOutputStream localDataOutputStream = new DataOutputStream(localHttpURLConnection.getOutputStream());

      StringBuffer localStringBuffer2 = new StringBuffer();
      StringBuffer localStringBuffer3 = localStringBuffer2.append(twoHyphens).append(boundary).append(lineEnd).append("Content-Disposition: form-data; name=\"file\"; filename=\"" + paramFile.getName() + "\"" + lineEnd);

      String contentTypeLine = "Content-Type: application/octet-stream; charset=utf-8" + lineEnd;
      StringBuffer localStringBuffer4 = localStringBuffer3.append(contentTypeLine).append(lineEnd);
      byte[] arrayOfByte1 = localStringBuffer4.toString().getBytes();
      localDataOutputStream.write(arrayOfByte1);
      FileInputStream localFileInputStream = new FileInputStream(paramFile);
      byte[] arrayOfByte2 = new byte[1024];
      while (true)
      {
        int j = localFileInputStream.read(arrayOfByte2);
        if (j == -1)
          break;
        localDataOutputStream.write(arrayOfByte2, 0, j);
      }
      localFileInputStream.close();
      // Ends the file part with CRLF and then writes the closing delimiter, the boundary wrapped
      // in double hyphens, which ends the multipart body.
      byte[] arrayOfByte3 = lineEnd.getBytes();
      localDataOutputStream.write(arrayOfByte3);
      StringBuilder localStringBuilder1 = new StringBuilder();
      StringBuilder localStringBuilder2 = localStringBuilder1.append(twoHyphens).append(boundary).append(twoHyphens).append(lineEnd);
      byte[] arrayOfByte4 = localStringBuilder2.toString().getBytes();
      localDataOutputStream.write(arrayOfByte4);
      localDataOutputStream.flush();
      // getResponseCode completes the request and waits for the server's status line.
      int k = localHttpURLConnection.getResponseCode();
      localCloudResult.result = k;

      if (k == 200)
      {
        InputStream localInputStream = localHttpURLConnection.getInputStream();
        StringBuffer localStringBuffer1 = new StringBuffer();
        while (true)
        {
          // The body is read one byte at a time, and each byte is appended as one char.
          int m = localInputStream.read();
          if (m == -1)
            break;
          localStringBuffer1.append((char)m);
        }
        localCloudResult.msg = localStringBuffer1.toString().trim();
      }
      else
      {
        System.out.println("uploadfile-util: request error, resCode=" + k);
      }
    }
    catch (MalformedURLException localMalformedURLException)
    {
      localMalformedURLException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    return localCloudResult;
  }

  /**
   * Posts a multipart form in which each paramMap entry becomes a text/plain field. Each paramMap1
   * entry (the map may be null) then becomes a file part under the field name file, with the map
   * key as filename. Returns the response body with line breaks removed. For an error status,
   * getInputStream throws, and that IOException, like any other, reaches the caller.
   */
  public static String postMultipart(String paramString, Map<String, String> paramMap, Map<String, File> paramMap1)
    throws IOException
  {
    String boundary = UUID.randomUUID().toString();
    String lineEnd = "\r\n";
    String twoHyphens = "--";

    HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
    // Only a 5-second read timeout is set; the connect timeout keeps the platform default.
    localHttpURLConnection.setReadTimeout(5000);
    localHttpURLConnection.setDoInput(true);
    localHttpURLConnection.setDoOutput(true);
    localHttpURLConnection.setUseCaches(false);
    localHttpURLConnection.setRequestMethod("POST");
    localHttpURLConnection.setRequestProperty("connection", "keep-alive");
    localHttpURLConnection.setRequestProperty("Charsert", "UTF-8");
    localHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

    StringBuilder localStringBuilder1 = new StringBuilder();
    // Text parts are built in memory first and written in one go once the output stream is open.
    Iterator localIterator = paramMap.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localStringBuilder1.append(twoHyphens);
      localStringBuilder1.append(boundary);
      localStringBuilder1.append(lineEnd);
      localStringBuilder1.append("Content-Disposition: form-data; name=\"" + (String)localEntry.getKey() + "\"" + lineEnd);
      localStringBuilder1.append("Content-Type: text/plain; charset=" + "UTF-8" + lineEnd);
      localStringBuilder1.append("Content-Transfer-Encoding: 8bit" + lineEnd);
      localStringBuilder1.append(lineEnd);
      localStringBuilder1.append((String)localEntry.getValue());
      localStringBuilder1.append(lineEnd);
    }

    DataOutputStream localDataOutputStream = new DataOutputStream(localHttpURLConnection.getOutputStream());
    localDataOutputStream.write(localStringBuilder1.toString().getBytes());
    if (paramMap1 != null)
    {
      Iterator localIterator1 = paramMap1.entrySet().iterator();
      while (localIterator1.hasNext())
      {
        Map.Entry localEntry2 = (Map.Entry)localIterator1.next();
        // Every file part uses the same field name, file, so the parts differ only by their
        // filename.
        String dispositionLine = "Content-Disposition: form-data; name=\"file\"; filename=\"" + ((String)localEntry2.getKey() + "\"") + lineEnd;
        String contentTypeLine = "Content-Type: application/octet-stream; charset=" + "UTF-8" + lineEnd;
        byte[] arrayOfByte3 = (twoHyphens + boundary + lineEnd + dispositionLine + contentTypeLine + lineEnd).getBytes();
        localDataOutputStream.write(arrayOfByte3);
        InputStream localInputStream1 = new FileInputStream((File)localEntry2.getValue());
        byte[] arrayOfByte4 = new byte[1024];
        while (true)
        {
          int k = localInputStream1.read(arrayOfByte4);
          if (k == -1)
            break;
          localDataOutputStream.write(arrayOfByte4, 0, k);
        }
        localInputStream1.close();
        localDataOutputStream.write(lineEnd.getBytes());
      }
    }
    // The closing delimiter is written after all parts, even when no file map is given.
    String closingLine = twoHyphens + boundary + twoHyphens + lineEnd;
    localDataOutputStream.write(closingLine.getBytes());
    localDataOutputStream.flush();

    int i = localHttpURLConnection.getResponseCode();
    InputStream localInputStream = localHttpURLConnection.getInputStream();
    InputStreamReader localInputStreamReader = new InputStreamReader(localInputStream);
    BufferedReader localBufferedReader = new BufferedReader(localInputStreamReader);
    String response = "";
    // Lines are joined without separators, so a body of two lines "a" and "b" is returned as "ab".
    while (true)
    {
      String line = localBufferedReader.readLine();
      if (line == null)
        break;
      response = response + line;
    }
    if (i == 200)
    {
      StringBuilder localStringBuilder13 = new StringBuilder();
      while (true)
      {
        int j = localInputStream.read();
        if (j == -1)
          break;
        localStringBuilder13.append((char)j);
      }
    }
    localDataOutputStream.close();
    localHttpURLConnection.disconnect();
    return response;
  }

  /**
   * Adds an Accept-Language header built with Locale.toString, which gives a form such as "en_US"
   * with an underscore; no header is added when CoreApplication returns no context.
   */
  private static void addLocaleHeader(HttpRequest paramHttpRequest)
  {
    Context localContext = CoreApplication.getAppContext();
    if (localContext != null)
      paramHttpRequest.addHeader("Accept-Language", localContext.getResources().getConfiguration().locale.toString());
  }
}
