/*
 * run copies the request's identifying fields into a Result and posts request.params as a UTF-8
 * form body to request.url on request.host, through the client HttpUtil returns. It then records
 * the status and, for 200, the body. Result code 1 marks a failure: a status other than 200, or an
 * I/O error. The callback runs on whichever thread runs the task.
 */
package com.calvodor.android.http;

import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends one form POST on the calling thread and hands the Result, with the HTTP status (-1 when
 * the call failed with an I/O error), to the request's callback.
 */
public class RequestTask implements Runnable {
    private static final String TAG = "RequestTask";
    private final Request request;

    public RequestTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        // These fields are copied so the callback can match the result to the request that
        // produced it.
        Result result = new Result(request.type);
        result.requesterId = request.requesterId;
        result.arg0 = request.arg0;
        result.arg1 = request.arg1;
        result.obj = request.obj;
        HttpResponse httpResp = null;
        try {
            HttpPost httpPost = new HttpPost(request.url);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                nvps.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpClient client = HttpUtil.getHttpClient(30);
            httpResp = client.execute(request.host, httpPost);
            int status = httpResp.getStatusLine().getStatusCode();
            result.setHttpCode(status);
            // The body is read only for 200. For example, a 404 keeps httpCode 404 and gets
            // resultCode 1, with no JSON set.
            if (status == HttpStatus.SC_OK) {
                result.setJsonResult(EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8));
            } else {
                result.setResultCode(1);
            }
        } catch (IOException e) {
            // This covers connect and read failures and timeouts, including errors while reading
            // the body. An httpCode of -1 tells these apart from a status the server sent.
            RKCloudLog.w(TAG, "run--IOException info=" + e.getMessage());
            result.setHttpCode(-1);
            result.setResultCode(1);
        } finally {
            // The entity is released even when reading the body threw.
            if (httpResp != null) {
                HttpUtil.closeHttpEntity(httpResp.getEntity());
            }
        }
        // Reached once in every outcome, after the entity is released.
        if (request.mHttpCallback != null) {
            request.mHttpCallback.onThreadResponse(result);
        }
    }
}
