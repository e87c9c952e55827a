/*
 * Exposes an asynchronous HTTP client that is held by a bound local service, acting as the service
 * connection and the client at once. Every request method logs and then forwards its arguments
 * unchanged to the delegate client. The delegate is assigned only in onServiceConnected, from the
 * processor the service's binder returns, so requests need the connection to be made first.
 * isAvailable lets callers check that state. getAction returns the service action name taken from
 * AppConstants.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.AsyncHttpClient;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.util.AppConstants;

import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class HttpClientProvider extends AbstractServiceConnection
   implements AsyncHttpClient {

   private static final String TAG = "httpAsyncClientProvider";
   /**
    * Null until onServiceConnected runs.
    */
   private AsyncHttpClient httpAsyncClient;

   @Override public boolean isAvailable() {
      // True only when the base connection reports available, the delegate has been set, and the
      // delegate itself reports available, in that order, so the null check guards the last call.
      return super.isAvailable() && httpAsyncClient != null && httpAsyncClient.isAvailable();
   }

   @Override public void executeAsync(HttpUriRequest request,
      ResponseCallback callback) {
      Log.v(TAG, "execute httpAsyncClient.execute(request, callback)");

      // Results come back through the callback, so this returns at once.
      httpAsyncClient.executeAsync(request, callback);
   }

   @Override public void executeWithTag(HttpUriRequest request,
      Object tag, ResponseCallback callback) {
      Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback);");

      httpAsyncClient.executeWithTag(request, tag, callback);
   }

   @Override public void executeWithContext(HttpUriRequest request,
      HttpContext context, Object tag, ResponseCallback callback) {
      Log.v(TAG, "execute httpAsyncClient.execute(request, attachment, callback)");

      httpAsyncClient.executeWithContext(request, context, tag, callback);
   }

   @Override public Future<HttpResponse> submit(HttpUriRequest request) {
      Log.v(TAG, "execute httpAsyncClient.execute(request)");

      // Unlike the callback methods, this hands back a Future that the caller waits on for the
      // response.
      return httpAsyncClient.submit(request);
   }

   @Override public Future<HttpResponse> submitWithContext(HttpUriRequest request,
      HttpContext httpContext) {
      Log.v(TAG, "execute httpAsyncClient.execute(request,context)");

      return httpAsyncClient.submitWithContext(request, httpContext);
   }

   @Override public void onServiceConnected(ComponentName className, IBinder service) {
      // The base class records the connection before the delegate is taken from the binder.
      super.onServiceConnected(className, service);

      Log.v(TAG, "onServiceConnected  (HttpAsyncClientBinder) service");

      // The cast works only when the binder is the local binder from AbstractHttpAsyncService; any
      // other binder throws ClassCastException.
      httpAsyncClient = ((AbstractHttpAsyncService.LocalBinder) service).getProcessor();
   }

   @Override protected String getAction() {
      Log.v(TAG, "getAction " + AppConstants.httpAsyncServiceAction);

      return AppConstants.httpAsyncServiceAction;
   }

   @Override public void onServiceDisconnected(ComponentName name) {
      Log.v(TAG, "onServiceDisconnected");
      super.onServiceDisconnected(name);
   }
}
