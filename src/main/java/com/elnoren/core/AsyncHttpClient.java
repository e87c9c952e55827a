/*
 * Declares a client that runs Apache HttpClient requests off the caller's thread, returning a
 * Future or reporting to a callback with an optional context and tag.
 */
package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public interface AsyncHttpClient {

    Future<HttpResponse> submit(HttpUriRequest request);

    Future<HttpResponse> submitWithContext(HttpUriRequest request, HttpContext context);

    void executeAsync(HttpUriRequest request, ResponseCallback callback);

    void executeWithTag(HttpUriRequest request, Object tag, ResponseCallback callback);

    void executeWithContext(HttpUriRequest request, HttpContext context, Object tag, ResponseCallback callback);

    boolean isAvailable();

    public static interface ResponseCallback {
        /**
         * Receives the response, or the IOException that ended the request, plus the tag given at
         * submission.
         */
        void onComplete(HttpUriRequest request, HttpResponse response, Object tag, IOException e) throws IOException;
    }
}
