package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
    /**
     * A client for http and https whose read timeout is the given number of seconds (connect: 10
     * seconds). Its connection pool is thread-safe, so one client may serve several threads.
     */
    public static DefaultHttpClient getHttpClient(int timeoutSeconds) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
        return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
    }

    public static void closeHttpEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                EntityUtils.consume(entity);
            } catch (IOException e) {
                // the connection is dropped anyway
            }
        }
    }

    /** Reads a 200 response's body into a Result of the request's type. */
    public static Result process(Request request, HttpResponse httpResp) throws IOException {
        Result result = new Result(request.type);
        result.setJsonResult(EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8));
        return result;
    }
}
