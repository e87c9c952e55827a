/*
 * Runs HttpClient requests on an injected ExecutorService. The submit paths return a Future whose
 * value is the response, or null if the request was aborted before it ran. The callback paths wrap
 * each request in a Runnable that executes it and reports the response or IOException to the
 * callback. An abort before or during execution becomes an abort IOException, and the request is
 * aborted at the end in any case. The executor and the HttpClient come from injection or from the
 * setters.
 */
package com.elnoren.core;

import android.util.Log;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class DefaultAsyncHttpClient implements AsyncHttpClient {

    private static final String TAG = "o";

    /**
     * Both must be set, by injection or the setters, before any submit or execute call.
     */
    @Inject private ExecutorService executor;
    @Inject private HttpClient httpClient;

    @Override
    public Future<HttpResponse> submit(HttpUriRequest request) {
        return submitWithContext(request, null);
    }

    @Override
    public Future<HttpResponse> submitWithContext(final HttpUriRequest request, final HttpContext context) {
        return executor.submit(new Callable<HttpResponse>() {
            @Override
            public HttpResponse call() throws Exception {
                // Exceptions from execute are not caught here; Future.get rethrows them wrapped in
                // an ExecutionException.
                return executeRequest();
            }

            public HttpResponse executeRequest() throws Exception {
                if (request.isAborted()) {
                    return null;
                }
                if (context == null) {
                    return httpClient.execute(request);
                }
                return httpClient.execute(request, context);
            }
        });
    }

    @Override
    public boolean isAvailable() {
        // Only the HttpClient is checked; the executor is not.
        if (httpClient != null) {
            return true;
        }
        return false;
    }

    @Override
    public void executeWithContext(HttpUriRequest request, HttpContext context, Object tag, ResponseCallback callback) {
        // The callback runs on an executor thread, not on the caller's thread.
        executor.execute(new RequestTask2(request, context, tag, callback));
    }

    @Override
    public void executeAsync(HttpUriRequest request, ResponseCallback callback) {
        executeWithContext(request, null, null, callback);
    }

    @Override
    public void executeWithTag(HttpUriRequest request, Object tag, ResponseCallback callback) {
        executeWithContext(request, null, tag, callback);
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    private class RequestTask2 implements Runnable {

        HttpUriRequest request;
        Object tag;
        ResponseCallback callback;
        HttpContext context;

        RequestTask2(HttpUriRequest request, HttpContext context, Object tag, ResponseCallback callback) {
            this.request = request;
            this.tag = tag;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpResponse resp = null;
            IOException e1 = null;
            try {
                // If the request was aborted before it ran, no network call is made and the
                // callback gets an abort IOException.
                if (request.isAborted()) {
                    if (callback != null) {
                        callback.onComplete(request, null, tag, new IOException("User abort this request."));
                    }
                    return;
                }
                // An IOException is kept so the callback receives it in place of a response; other
                // exceptions leave run without a callback.
                resp = context == null ? httpClient.execute(this.request) : httpClient.execute(this.request, context);
            } catch (IOException ex) {
                e1 = ex;
            }
            try {
                // An abort during execution overrides any response or error already obtained.
                if (request.isAborted()) {
                    if (callback != null) {
                        callback.onComplete(request, null, tag, new IOException("User abort this request."));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onComplete(request, resp, tag, e1);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            } finally {
                // Release the connection once the callback is done with it
                if (!request.isAborted()) {
                    request.abort();
                }
            }
        }
    }
}
