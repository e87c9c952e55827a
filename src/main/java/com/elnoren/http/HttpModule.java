/*
 * Guice module that builds one shared HTTP client and one thread pool and binds them for
 * injection. configure sets connection, protocol and timeout parameters, registers the http and
 * https schemes, and wraps them in a thread-safe connection manager that the client uses. It then
 * builds the pool and binds it under two interfaces along with the client. Both objects are also
 * kept in static fields, so onTerminate can shut them down later. Each run of configure replaces
 * those fields.
 */
package com.elnoren.http;

import com.elnoren.core.SetupTaskQueue;
import com.elnoren.core.util.PriorityRunnable;
import com.elnoren.util.AppConstants;
import com.google.inject.AbstractModule;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpModule extends AbstractModule {
   public static final int OPDS_SO_TIMEOUT = 90000;
   public static final int OPDS_CONNECTION_TIMEOUT = 60000;
   public static final int DEFAULT_CONNECTION_TIMEOUT = 30000;
   public static final int DEFAULT_SO_TIMEOUT = 30000;
   /**
    * Public and static: set by configure and read by onTerminate.
    */
   public static ExecutorService executorService;
   private static HttpClient httpClient;

   @Override protected void configure() {
      HttpParams mParams = new BasicHttpParams();

      // Up to 64 pooled connections in total and 32 per route, so two hosts using their full share
      // at once fill the pool.
      ConnManagerParams.setMaxTotalConnections(mParams, 64);
      ConnManagerParams.setMaxConnectionsPerRoute(mParams, new ConnPerRouteBean(32));

      // Uses browser-compatible cookie handling.
      HttpClientParams.setCookiePolicy(mParams, CookiePolicy.BROWSER_COMPATIBILITY);
      HttpProtocolParams.setVersion(mParams, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setUserAgent(mParams, AppConstants.userAgent);

      // 8192-byte socket buffer; both timeouts below are 30000 ms, or 30 s, for connecting and for
      // waiting on data.
      HttpConnectionParams.setSocketBufferSize(mParams, 8192);
      HttpConnectionParams.setConnectionTimeout(mParams, DEFAULT_CONNECTION_TIMEOUT);
      // Linger is disabled (-1), so closing sockets returns at once and the system sends pending
      // data.
      HttpConnectionParams.setLinger(mParams, -1);
      HttpConnectionParams.setSoTimeout(mParams, DEFAULT_SO_TIMEOUT);

      // Create and initialize scheme registry
      SchemeRegistry mSchemeRegistry = new SchemeRegistry();
      // Default ports: 80 for plain sockets and 443 for SSL sockets.
      mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
      mSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

      // The thread-safe manager lets the one client serve requests from many pool threads at once.
      ThreadSafeClientConnManager mConnectionManager =
         new ThreadSafeClientConnManager(mParams, mSchemeRegistry);

      httpClient = new DefaultHttpClient(mConnectionManager, mParams);

      // Core size 0, maximum 256, idle timeout 5 * 60 * 1000 = 300000 ms (5 minutes). A
      // SynchronousQueue stores no tasks, so each task goes straight to an idle thread or a new
      // one. Once 256 threads are busy, the default policy throws RejectedExecutionException.
      executorService = new ThreadPoolExecutor(0, 256, 5 * 60 * 1000, TimeUnit.MILLISECONDS,
         new SynchronousQueue<Runnable>(), new ThreadFactory() {
         @Override public Thread newThread(Runnable r) {
            // Each thread gets its own new ThreadGroup.
            Thread t = new Thread(new ThreadGroup("ssreader-thread-pool"), r);
            // The pool hands its own worker here, not the task, so pool threads are daemon threads
            // and never keep the process alive; beforeExecute applies each task's priority.
            if (r instanceof PriorityRunnable) {
               PriorityRunnable pr = (PriorityRunnable) r;
               t.setDaemon(pr.isDaemon());
               t.setPriority(pr.getPriority());
            } else {
               t.setDaemon(true);
               t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
         }
      }) {
         // Runs on the worker before every task, so a reused thread takes the priority of its
         // current task, or NORM_PRIORITY (5) for plain Runnables.
         @Override protected void beforeExecute(Thread t, Runnable r) {
            t.setPriority(r instanceof PriorityRunnable
               ? ((PriorityRunnable) r).getPriority() : Thread.NORM_PRIORITY);
         }
      };

      // One pool instance is bound under both ExecutorService and Executor, so either injection
      // point shares the same threads.
      bind(ExecutorService.class).toInstance(executorService);
      bind(Executor.class).toInstance(executorService);
      bind(HttpClientProvider.class);
      bind(HttpClient.class).toInstance(httpClient);
      bind(SetupTaskQueue.class);
   }

   public static void onTerminate() {
      // The null checks let this run even when configure never did.
      if (executorService != null) {
         // Running tasks finish, but no new ones are accepted.
         executorService.shutdown();
      }
      if (httpClient != null) {
         // Closes the connections held by the shared manager.
         httpClient.getConnectionManager().shutdown();
      }
   }
}
