package com.elnoren.mobile;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.elnoren.http.module.AbstractHttpAsyncService;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.elnoren.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app's Application as Robolectric makes it for each test (it takes Test + the manifest's name): every test
 * is a new start of the app, but the JVM keeps the static state an earlier test's run left. Before each test it
 * forgets the double-tap guard's last taps, timed by a clock that each test starts again, and the person loader's
 * uids in flight or tried (each test's server gives its uids again, to other people), and starts a new Glide: a load
 * whose end, posted to the main looper, was dropped as an earlier test ended stays pending in the old one, and a load of
 * the same address (the server's port and ids come again) would wait on it for good. It has Glide's TransformationUtils
 * make its paints here: made first by a decode still running as the environment is reset, a paint finds no default
 * locale list, and the class, failed, fails every later decode of the run. After each test it lets the shared task
 * pools finish (3 s at most), AsyncTask's backup pool (tasks past its pool's twenty threads, as when a move lists
 * again the folders that earlier tests left open), the support library's loaders' and the test's Glide's among them: a
 * result posted while the next test's environment is being set up would run before that test's application exists, and
 * a decode ended after the next test's start asks for a new Glide with the old application, which the package manager
 * no longer knows, so that Glide, failed half-initialized, refuses every later load of the run.
 */
public class TestAppFlags extends AppFlags implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        ReflectionHelpers.<Map<?, ?>>getStaticField(CommonUtils.class, "lastClickTimes").clear();
        ReflectionHelpers.setStaticField(PersonInfoLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        TransformationUtils.getBitmapDrawableLock();
        // The host's part of binding the HTTP service (bound by its action, as HttpClientProvider binds it, by the
        // shelf and the path-server lookup): the service hands out its binder.
        Intent http = new Intent(AppConstants.httpAsyncServiceAction).setPackage(getPackageName());
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(http, new ComponentName(this,
                AbstractHttpAsyncService.class), Robolectric.buildService(AbstractHttpAsyncService.class).create().get().onBind(http));
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && (busy(AsyncTask.THREAD_POOL_EXECUTOR) || backupBusy()
                || busy(ChatExecutors.getExecutor())
                || busy(ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(TestAppFlags.class.getClassLoader(),
                        "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR")) || glideBusy())) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static boolean backupBusy() {
        Executor backup = ReflectionHelpers.getStaticField(AsyncTask.class, "sBackupExecutor");
        return backup != null && busy(backup);
    }

    private static boolean glideBusy() {
        Glide glide = ReflectionHelpers.getStaticField(Glide.class, "glide");
        if (glide == null) {
            return false;
        }
        Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
        for (String pool : new String[]{"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor"}) {
            if (busy(ReflectionHelpers.getField(ReflectionHelpers.getField(jobs, pool), "delegate"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean busy(Executor executor) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
