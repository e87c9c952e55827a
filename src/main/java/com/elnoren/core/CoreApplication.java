/*
 * Application subclass whose onCreate publishes itself and its context through static fields,
 * builds a shared thread pool and HTTP client, and sets up the image loader, the logger and the
 * leak watcher. Activities add themselves to the live and resumed sets from their lifecycle
 * callbacks. finishLiveActivities and exitApp walk the live set to finish each activity, and
 * exitApp also stops each recorded service class. The nested Guice module exposes the pool and
 * client for injection, and onTerminate shuts both down.
 */
package com.elnoren.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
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

import roboguice.RoboGuice;

import com.elnoren.core.util.PriorityRunnable;

public class CoreApplication extends Application {

    /**
     * Set in onCreate, so getAppContext returns null until the application has been created.
     */
    private static Context appContext;

	private ExecutorService executor;

	private HttpClient httpClient;

    public static Application application;

	/**
	 * Filled from activities' onCreate and emptied from their onDestroy; unlike resumedActivities,
	 * this set is read and changed without a lock.
	 */
	protected final Set<Activity> liveActivities = new HashSet<Activity>();

	/**
	 * Every method that touches this set synchronizes on the set itself.
	 */
	protected final Set<Activity> resumedActivities = new HashSet<Activity>();

	/**
	 * Fully qualified class names that exitApp resolves with Class.forName in order to stop the
	 * matching services.
	 */
	protected final Set<String> serviceClassNames = new HashSet<String>();

    /**
     * getToasts returns this live set itself, not a copy.
     */
    protected final Set<Toast> toasts = new HashSet<Toast>();

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = getApplicationContext();
        // The pool and client are created here; AppModule reads these fields and binds only the
        // non-null ones.
        executor = createExecutor();
        httpClient = createHttpClient();
        initImageLoader(this);
        // Logging is set to full output only when the app is debuggable.
        initLogger(isDebuggable(this));
        // LegacyFragment.onDestroy hands destroyed fragments to the RefWatcher kept here.
        refWatcher = LeakCanary.install(this);
    };

    private static RefWatcher refWatcher;

    /**
     * Returns null until onCreate has run.
     */
    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }
    public static Context getAppContext(){
        return appContext;
    }
    private void runStartupTask() {
        Injector injector = RoboGuice.getInjector(getApplicationContext());
        SetupTaskQueue setupTasks = injector.getInstance(SetupTaskQueue.class);
        onStartupTask(setupTasks);
        setupTasks.start();
    }

    protected void onStartupTask(SetupTaskQueue setupTasks) {}

    /**
     * Pooled client for many threads: 64 connections in total and 32 per route, 8000 ms to
     * connect, 12000 ms socket read timeout, browser-compatible cookies and HTTP/1.1.
     * ThreadSafeClientConnManager lets several worker threads share it. Subclasses may override
     * this method.
     */
    protected HttpClient createHttpClient() {
        HttpParams params;
        params = new BasicHttpParams();
        ConnManagerParams.setMaxTotalConnections(params, 64);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
        HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setConnectionTimeout(params, 8000);
        // A negative value leaves SO_LINGER disabled.
        HttpConnectionParams.setLinger(params, -1);
        HttpConnectionParams.setSoTimeout(params, 12000);

        final SchemeRegistry schemeRegistry;
        schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry),
                params);
    }

	/**
	 * The pool has no core threads and uses a SynchronousQueue, so each task goes straight to an
	 * idle worker or starts a new thread, up to 256. A task arriving while 256 are busy is
	 * rejected by the default policy. Idle threads end after 300000 ms, which is five minutes.
	 */
	protected ExecutorService createExecutor() {
		return new ThreadPoolExecutor(0, 256,
				300000L, TimeUnit.MILLISECONDS,
				new SynchronousQueue<Runnable>(),
				new ThreadFactory() {
					public Thread newThread(Runnable runnable) {
						// Each new worker is placed in its own new ThreadGroup named
						// droid-thread-pool.
						Thread t = new Thread(new ThreadGroup("droid-thread-pool"), runnable);
						if (runnable instanceof PriorityRunnable) {
							PriorityRunnable priorityTask = (PriorityRunnable) runnable;
							t.setDaemon(priorityTask.isDaemon());
							t.setPriority(priorityTask.getPriority());
						} else {
							// Non-priority threads are daemons, so they don't keep the process
							// alive, and run at MAX_PRIORITY / 2, which is 10 / 2 = 5.
							t.setDaemon(true);
							t.setPriority(Thread.MAX_PRIORITY / 2);
						}
						return t;
					}
				}) {
			// This runs on the worker before each task, so a reused thread takes the priority of
			// the task it is about to run.
			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				// The factory above gets the pool's worker, never the task, so each task's
				// priority is applied here.
				t.setPriority(r instanceof PriorityRunnable
						? ((PriorityRunnable) r).getPriority() : Thread.MAX_PRIORITY / 2);
			}
		};
	}
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Either field may be null if an overriding create method returned null.
        if (executor != null) {
            executor.shutdown();
        }
        if (httpClient != null) {
            // Shutting down the connection manager closes its pooled connections.
            httpClient.getConnectionManager().shutdown();
        }
    }

    public void addLiveActivity(Activity  activity) {
        liveActivities.add(activity);
    }

    public void addResumedActivity(Activity  activity) {
    	synchronized (resumedActivities) {
    		resumedActivities.add(activity);
		}
    }

    /**
     * Scans the resumed activities linearly for one whose component equals componentName, and
     * prunes null entries it meets. Returns null when nothing matches, for example when the target
     * has paused and was removed.
     */
    public Activity findActivity(ComponentName componentName) {
    	synchronized (resumedActivities) {
    		Iterator<Activity> iterator = resumedActivities.iterator();
    		while (iterator.hasNext()) {
				Activity activity = iterator.next();
				if (activity == null) {
                    iterator.remove();// 去除空对象
                } else if (activity.getComponentName().equals(componentName)) {
                    return activity;
                }
			}
    		return null;
		}
    }

    public void removeLiveActivity(Activity  activity) {
        liveActivities.remove(activity);
    }

    public void removeResumedActivity(Activity  activity) {
    	synchronized (resumedActivities) {
            resumedActivities.remove(activity);
        }
    }

    public void addServiceClass(String clsName) {
        serviceClassNames.add(clsName);
    }
    public void finishLiveActivities() {
        // Finishes each live activity; the set shrinks only later, as each activity's onDestroy
        // calls removeLiveActivity.
        for(Activity activity : liveActivities) {
            activity.finish();
        }
    }

    public void exitApp() {
        for(Activity activity : liveActivities) {
            activity.finish();
        }
        // A class name that cannot be resolved is only logged, and the remaining services are
        // still stopped.
        for (String name : serviceClassNames) {
            try {
                stopService(new Intent(this, Class.forName(name)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Finally tells the analytics agent, through onKillProcess, that the process is about to
        // be killed.
        MobclickAgent.onKillProcess(this);
    }

    public void initImageLoader(Context context) {

        // Images are cached in memory only and never on disk.
        DisplayImageOptions defaultOptions =
                new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(false)
                        .build();

        // Five loader threads at priority 5 take tasks in FIFO order, with a memory cache of 10 *
        // 1024 * 1024 bytes, which is 10 MiB.
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(this)
                        .threadPriority(5)
                        .threadPoolSize(5)
                        .memoryCacheSize(10 * 1024 * 1024)
                        .tasksProcessingOrder(QueueProcessingType.FIFO)
                        .defaultDisplayImageOptions(defaultOptions)
                        .build();
        ImageLoader.getInstance().init(config);
    }

    public void addToast(Toast toast) {
        toasts.add(toast);
    }

    public Set<Toast> getToasts() {
        return toasts;
    }
    /**
     * Logs use the tag CX_STUDY and show 3 stack frames at an offset of 2, without thread info.
     * Non-debuggable builds get LogLevel.NONE, so nothing is printed.
     */
    private void initLogger(boolean isDebuggable) {
        LogLevel logLevel = LogLevel.FULL;
        if (!isDebuggable) {
            logLevel = LogLevel.NONE;
        }
        Logger.init("CX_STUDY")
                .methodCount(3)
                .hideThreadInfo()
                .logLevel(logLevel)
                .methodOffset(2);
    }

    /**
     * Binds the application's pool to both ExecutorService and Executor, and its HTTP client to
     * HttpClient, each only when the field is non-null. It reads the outer fields, so it must be
     * configured after onCreate has set them. Requests for AsyncHttpClient receive
     * DefaultAsyncHttpClient.
     */
    class AppModule extends AbstractModule {
        @Override
        protected void configure() {
            if (executor != null) {
                bind(ExecutorService.class).toInstance(executor);
                bind(Executor.class).toInstance(executor);
            }
            if (httpClient != null) {
                bind(HttpClient.class).toInstance(httpClient);
            }
            bind(AsyncHttpClient.class).to(DefaultAsyncHttpClient.class);
        }
    }
    /**
     * Tests FLAG_DEBUGGABLE in the application flags; any exception, such as one from a null
     * context, yields false.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            int flags = ctx.getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                debuggable = true;
        } catch (Exception ignored) {
        }
        return debuggable;
    }
}
