/*
 * Keeps one process-wide list of live web page fragments and pushes client events into each of
 * them. Fragments add themselves in onCreate and remove themselves in onDestroy through the
 * package-private register and unregister. notifySignSuccess fires CLIENT_REFRESH_EVENT into every
 * listed page.
 */
package com.elnoren.mobile.webapp.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的网页界面。客户端里发生了页面关心的事（如签到成功）时，通知每个页面刷新。
 */
public class WebAppManager {

    private static final String REFRESH_EVENT = "CLIENT_REFRESH_EVENT";
    private static WebAppManager instance;
    private final List<WebAppViewerFragment> pages = new ArrayList<WebAppViewerFragment>();

    public static synchronized WebAppManager getInstance() {
        if (instance == null) {
            instance = new WebAppManager();
        }
        return instance;
    }

    /**
     * Neither method checks for duplicates: registering a page twice lists it twice, and
     * unregister removes only one entry.
     */
    synchronized void register(WebAppViewerFragment page) {
        pages.add(page);
    }

    synchronized void unregister(WebAppViewerFragment page) {
        pages.remove(page);
    }

    /**
     * 签到成功后，打开着的页面收到 CLIENT_REFRESH_EVENT，重新取签到状态。
     */
    public void notifySignSuccess() {
        // The list is copied under the lock and events are fired outside it, so a page that
        // registers or unregisters meanwhile cannot disturb the loop.
        List<WebAppViewerFragment> copy;
        synchronized (this) {
            copy = new ArrayList<WebAppViewerFragment>(pages);
        }
        for (WebAppViewerFragment page : copy) {
            page.fireEvent(REFRESH_EVENT);
        }
    }
}
