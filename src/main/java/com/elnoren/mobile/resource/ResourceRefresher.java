package com.elnoren.mobile.resource;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells the screens that show recently opened resources that the log changed, so they load it
 * again. refresh() is called on the main thread after a log entry was written.
 */
public class ResourceRefresher {

    private static ResourceRefresher instance;

    private final Set<OnRefreshListener> listeners = new CopyOnWriteArraySet<>();

    private ResourceRefresher() {
    }

    public static synchronized ResourceRefresher getInstance() {
        if (instance == null) {
            instance = new ResourceRefresher();
        }
        return instance;
    }

    public void refresh() {
        for (OnRefreshListener listener : listeners) {
            listener.onRefresh();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
