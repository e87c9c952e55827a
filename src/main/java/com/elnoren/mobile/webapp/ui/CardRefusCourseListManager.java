/*
 * Acts as a process-wide hub that forwards a status change to every listener held in its list.
 */
package com.elnoren.mobile.webapp.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表刷新：页面（CLIENT_REFRESH_STATUS）通知状态变化后，已登记的课程列表重新加载。
 */
public class CardRefusCourseListManager {

    private static CardRefusCourseListManager instance;
    private final List<RefreshListener> listeners = new ArrayList<RefreshListener>();

    public interface RefreshListener {
        void onRefresh(int status);
    }

    /**
     * synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized CardRefusCourseListManager getInstance() {
        if (instance == null) {
            instance = new CardRefusCourseListManager();
        }
        return instance;
    }

    public void refreshCourseListFragment(int status) {
        List<RefreshListener> copy;
        synchronized (this) {
            // Listeners run on a copy taken under the lock, so a listener that changes the list
            // during onRefresh does not disturb the loop, and the lock is not held during
            // callbacks.
            copy = new ArrayList<RefreshListener>(listeners);
        }
        for (RefreshListener listener : copy) {
            listener.onRefresh(status);
        }
    }
}
