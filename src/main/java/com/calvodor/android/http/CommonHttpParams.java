/*
 * Builds one shared Apache HttpParams the first time getInstance is called. getInstance is
 * synchronized, so two threads calling it first still get the same object.
 */
package com.calvodor.android.http;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The one HttpParams object the SDK's requests share (HTTP/1.1, UTF-8). Callers set their own
 * timeouts on it before each request.
 */
public class CommonHttpParams {
    private static CommonHttpParams mInstance;
    private final HttpParams httpParams;

    private CommonHttpParams() {
        httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
        // These defaults are 10000 ms to connect and 30000 ms to wait for data. getHttpParams
        // returns this same object, so a change made by any caller applies to every later request
        // that uses it.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);
    }

    public static synchronized CommonHttpParams getInstance() {
        if (mInstance == null) {
            mInstance = new CommonHttpParams();
        }
        return mInstance;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }
}
