/*
 * Each load call starts its own thread, which reads the current user's store and course resources
 * in that order into one list. The result is then posted to the main looper, where the listener
 * present at that moment gets onLoaded or onFailed. Both the instance and the listener slot are
 * process-wide, so separate screens replace each other's listener.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads all resources of the logged-in user (those of ResourceStore and the courses of
 * CourseResourceDao) off the main thread and hands them to the listener on it. The listener is
 * read when the result arrives, so it may be set right after load.
 */
public class ResourceLoader {

    /**
     * Created on first getInstance; the synchronized accessor keeps concurrent first calls from
     * building two instances.
     */
    private static ResourceLoader instance;

    /**
     * Bound to the main looper, so both listener callbacks run on the UI thread whatever thread
     * called load.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One slot only: a second set replaces the first, and null makes finished loads deliver
     * nothing.
     */
    private OnResourcesLoadedListener listener;

    private ResourceLoader() {
    }

    public static synchronized ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    public void setOnResourcesLoadedListener(OnResourcesLoadedListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        // The worker thread keeps only the application context, not the calling screen.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null stands for failure, so having no logged-in user ends in onFailed just as an
                // exception does.
                List<Resource> resources = null;
                try {
                    UserInfo user = LoginSession.getInstance(appContext).getUser();
                    if (user != null) {
                        resources = new ArrayList<>();
                        resources.addAll(ResourceStore.getInstance(appContext).listByOwner(user.getId()));
                        resources.addAll(CourseResourceDao.getInstance(appContext).listByUserId(user.getId()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Discards a partly filled list, so a store that throws midway still reports
                    // failure rather than half the data.
                    resources = null;
                }
                final List<Resource> result = resources;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read here on the main thread, not when load was called;
                        // with none set the result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (result == null) {
                            listener.onFailed();
                        } else {
                            listener.onLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnResourcesLoadedListener {
        void onLoaded(List<Resource> resources);

        void onFailed();
    }
}
