/*
 * Runs HTTP requests for components that bind to this service. The binder hands out a
 * RequestProcessor through the AsyncHttpClient interface, and the processor is created in
 * onCreate. The submit methods queue a Callable on the injected ExecutorService and return a
 * Future. The execute methods start a new thread per call to run an HttpRequestTask. That task
 * executes the request, reports the outcome to a ResponseCallback, then aborts the request and
 * drains its entity. Requests tagged with a Book get credentials from AppConstants when both are
 * set, plus longer timeouts.
 */
package com.elnoren.http.module;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.AsyncHttpClient;
import com.elnoren.core.AsyncHttpClient.ResponseCallback;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import roboguice.service.RoboService;

public class AbstractHttpAsyncService extends RoboService {
	
	private static final String TAG = AbstractHttpAsyncService.class.getSimpleName();

	/**
	 * Shared by every request. The Book path casts it to DefaultHttpClient, so Book requests need
	 * the injected client to be of that type.
	 */
	@Inject protected HttpClient httpClient;
	/**
	 * Used only by the submit methods; the execute methods start their own threads instead.
	 */
	@Inject protected ExecutorService executor;
	
	 protected IBinder binder = new LocalBinder();
	 public static String action ="";
	 /**
	  * Assigned in onCreate and returned by LocalBinder.getProcessor.
	  */
	 protected RequestProcessor processor;

	@Override
	public void onCreate() {
		
		super.onCreate();

		Log.v(TAG, "onCreate");
		processor = new RequestProcessor();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.v(TAG, "HttpAsyncService is destory.");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "onBind return binder");
		Log.v(TAG, "onBind ACTION " + action);
		return binder;
	}

	/**
	 * Binder for in-process clients. It exposes the processor only as an AsyncHttpClient.
	 */
	public class LocalBinder extends Binder {
		public AsyncHttpClient getProcessor() {
			Log.v(TAG, "HttpAsyncClientBinder return process");
			return processor;
		}
	}

	 /**
	  * Holds one request with its optional context, caller data and callback for a single run.
	  */
	 private class HttpRequestTask implements Runnable{
		 HttpContext context;
	        HttpUriRequest request;
	        Object data;
	        ResponseCallback callback;
	        
	        HttpRequestTask(HttpUriRequest request,
	        		HttpContext context,  Object data, ResponseCallback callback) {
	        	 
	        	Log.v(TAG, "Class HttpRequestDD ");
	            this.request = request;
	            this.data = data;
	            this.context = context;
	            this.callback = callback;
	            
	            
	        }
	        
	        @Override
	        public void run() {
	        	Log.v(TAG, "Class HttpRequestDD run");
	        	IOException exception = null;
	        	Book book=null;
	        	// Data is an opaque tag passed back to the callback. Only a Book selects the
	        	// credential path; null or any other type takes the plain path.
	        	if(data!=null){
	        		if(data instanceof Book){
	        			book=(Book) data;
	        		}
	        	}
	        	HttpResponse response = null;
	        	if(book!=null){
	        		 // Book requests use HTTP credentials and longer timeouts
		    		DefaultHttpClient client = (DefaultHttpClient) httpClient;
		    		
		            // If either value is null, the request still gets the longer timeouts but is
		            // sent without credentials.
		            if (AppConstants.username != null && AppConstants.password != null) {
		        		String username = AppConstants.username;
		        		String password = AppConstants.password;
		            	// AuthScope limited to the request's host and port; the credentials and
		            	// settings apply to this request only, not the shared client.
		            	BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
		            	// A null realm matches any realm on that host. A URI without an explicit
		            	// port yields -1, which AuthScope treats as any port.
		            	credsProvider.setCredentials(
		        			new AuthScope(request.getURI().getHost(), request.getURI().getPort(), null),
		        			new UsernamePasswordCredentials(username, password));
		            	// The caller's context becomes the parent, so its attributes stay visible
		            	// through lookups while the caller's own object is left unchanged. A null
		            	// caller context is allowed here.
		            	context = new BasicHttpContext(context);
		            	context.setAttribute(ClientContext.CREDS_PROVIDER, credsProvider);
		        	}
		        	
		            // The connect timeout is 60*1000 = 60000 ms and the read timeout is 90*1000 =
		            // 90000 ms. Set on the request's params, they take precedence over the client
		            // defaults for this request.
		            request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60*1000);
		        	request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 90*1000);
		        	
		        	
		            try {
		                // On this path the context is null only when no credentials were added.
		                if (context==null){
		                	Log.v(TAG, "Class HttpRequestDD run context==null opds");
		                	response = httpClient.execute(request);
		                }
		                else{
		                	Log.v(TAG, "Class HttpRequestDD run context!=null opds");
		                	response = httpClient.execute(request, context);
		                }
		            } catch (IOException e) {
		                exception = e;
		                e.printStackTrace();
		            }
		            try {
		                // The callback runs on this worker thread, not the main thread. Any
		                // exception it throws is printed and swallowed so the finally block still
		                // releases the connection.
		                if (callback != null) {
		                	Log.v(TAG, "Class HttpRequestDD run callback!=null,  callback.callback()");
		                	callback.onComplete(request, response,data, exception);
		                }
		            } catch (Exception e) {
		                //ignore
		            	e.printStackTrace();
		            } finally {
		                // If the callback already aborted the request, this cleanup is skipped.
		                if (!request.isAborted()) {
		                    request.abort();
		                    consumeResponse(response);
		                }
		            }
	        	}else{
	        		 // Same sequence as the Book path, but without credentials and with the
	        		 // client's default timeouts.
	        		 try {
	 	                if (context==null){
	 	                	Log.v(TAG, "Class HttpRequestDD run context==null");
	 	                	response = httpClient.execute(request);
	 	                }
	 	                else{
	 	                	Log.v(TAG, "Class HttpRequestDD run context!=null");
	 	                	response = httpClient.execute(request, context);
	 	                }
	 	            } catch (IOException e) {
	 	                exception = e;
	 	                e.printStackTrace();
	 	            }
	 	            try {
	 	                if (callback != null) {
	 	                	Log.v(TAG, "Class HttpRequestDD run callback!=null,  callback.callback()");
	 	                	callback.onComplete(request, response,data, exception);
	 	                }
	 	            } catch (Exception e) {
	 	                //ignore
	 	            	e.printStackTrace();
	 	            } finally {
	 	                if (!request.isAborted()) {
	 	                    request.abort();
	 	                    consumeResponse(response);
	 	                }
	 	            }
	        	}
	           
	        }

	        /**
	         * Reads and discards any remaining entity content. A null response from a failed
	         * execute, or a response with no entity, makes this a no-op.
	         */
	        private void consumeResponse(HttpResponse response) {
	            if (response != null){
	                HttpEntity entity = response.getEntity();
	                if (entity != null){
	                    try {
	                        entity.consumeContent();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }


	    }
	 
	 /**
	  * Offers two styles: Future-based submit through the executor, and fire-and-forget execution
	  * with a callback on a new thread.
	  */
	 private class RequestProcessor implements AsyncHttpClient{
		
		@Override
		public Future<HttpResponse> submit(final HttpUriRequest request) {

			Log.v(TAG, "Processor execute");
			return submitWithContext(request,(HttpContext)null);
		}

		@Override
		public Future<HttpResponse> submitWithContext(final HttpUriRequest request, final HttpContext context) {

			Log.v(TAG, "Processor--execute.submit(new Callable<HttpResponse>)");
			 // The Future yields the raw response; an exception from execute surfaces as an
			 // ExecutionException from get. Nothing here aborts the request or consumes the
			 // entity, so that is left to the caller.
			 return executor.submit(new Callable<HttpResponse>(){
	              @Override
	              public HttpResponse call() throws Exception
	              {
	                  return execute();
	              }

	              public HttpResponse execute() throws Exception
	              {	   
	                  if (context==null)
	                    return httpClient.execute(request);
	                else
	                    return httpClient.execute(request, context);
	              }

	          });
		}
		
		@Override
		public boolean isAvailable()
		{
			Log.v(TAG, "Processor--isReady");
		    // Only checks that injection supplied a client; no connection is attempted.
		    return httpClient!=null;
		}
		
		@Override
		public void executeWithContext(final HttpUriRequest request,
				 final HttpContext context, final Object data, final ResponseCallback callback) {
			Log.v(TAG, "Processor----execute.execute(new HttpRequestDD)");
			// Each call creates its own thread, so concurrent calls run in parallel regardless of
			// the executor.
			new Thread(new HttpRequestTask(request,context,data,callback)).start();
			
		}

		@Override
		public void executeAsync(HttpUriRequest request, ResponseCallback callback) {
			// With no data, the request can never take the Book credential path.
			executeWithContext(request, null, null,callback);
			
		}

		
		@Override
		public void executeWithTag(HttpUriRequest request, Object data,ResponseCallback callback) {
			// The data reaches the callback unchanged; passing a Book switches the task to the
			// credential path.
			executeWithContext(request, null, data,callback);
			
		}

	}
    
}
