/*
 * Clients bind to the service and work through DownloadBinder, which edits a shared list of
 * collections under that list's lock and hands out the one DownloadController. startDownload
 * checks the enabled flag, the running flag and the Wi-Fi rule, then starts a thread that runs
 * downloadAll over a copy of the list. For each collection, downloadCollection reads the site's
 * item list through NPDataParser.parseChannelItems and saves the articles not yet stored. Set the
 * user setting and the listener before starting: with no setting the run ignores Wi-Fi, and with
 * no listener the posted events are dropped.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.SiteNewsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the articles of the user's subscriptions marked for offline reading into each site's
 * table (SiteNewsDao), one collection after the other on a worker thread. The user setting
 * (UserSettingDao's RssPagingInfo: totalCount 1 = Wi-Fi only) stops a download off Wi-Fi. The
 * listener hears on the main thread of each collection's progress (percent 0..100), of the
 * change to the next one and of the end.
 */
public class RssDownloadService extends Service {

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Bound to the main looper, so posted listener calls run on the main thread even though
     * downloadAll runs on a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by the binder methods, reset and downloadAll; each of them locks on this list while
     * reading or changing it.
     */
    private final List<RssDownloadCollectionsInfo> collections = new ArrayList<>();
    private final DownloadController controller = new DownloadController();
    /**
     * Each posted event reads this field when it runs, so a listener set or cleared mid-run takes
     * effect for the events still queued.
     */
    private DownloadListener listener;
    private RssPagingInfo userSetting;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; work is started only through
        // the binder.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // This only sets a flag. The worker thread sees it before its next article or collection,
        // so the article in hand still finishes after the service is gone.
        controller.cancel();
        super.onDestroy();
    }

    private boolean wifiOnly() {
        // True only when a setting was given and its totalCount is 1; a null setting means
        // downloads may use any network.
        return userSetting != null && userSetting.getTotalCount() == 1;
    }

    public interface DownloadListener {
        void onWifiOnly();

        void onItemChanged();

        void onProgress(int index, String name, int percent);

        void onFinished();
    }

    public class DownloadBinder extends Binder {

        /**
         * Reloads the collections marked for offline reading; once a run has started the list is
         * left alone, since the run updates (and the screen shows) those very rows.
         */
        public void refresh() {
            // started is cleared only by reset, so once a run has begun, even a finished one,
            // refresh does nothing until reset is called.
            if (controller.isStarted()) {
                return;
            }
            UserInfo user = LoginSession.getInstance(RssDownloadService.this).getUser();
            synchronized (collections) {
                collections.clear();
                for (RssCollectionsInfo info : RssCollectionsDao.getInstance(RssDownloadService.this)
                        .getCollections(user.getUnitId(), user.getId())) {
                    if (info.getReadOffline() == 1) {
                        collections.add(new RssDownloadCollectionsInfo(info));
                    }
                }
            }
        }

        public List<RssDownloadCollectionsInfo> getCollections() {
            return collections;
        }

        public DownloadController getController() {
            return controller;
        }

        public void setListener(DownloadListener downloadListener) {
            listener = downloadListener;
        }

        public void setPagingInfo(RssPagingInfo pagingInfo) {
            userSetting = pagingInfo;
        }

        public void setUserSetting(RssPagingInfo setting) {
            userSetting = setting;
        }

        /**
         * Ignores a collection whose siteId is already listed. A running download works on the
         * copy it took at the start, so an addition waits for the next run.
         */
        public void addDownload(RssDownloadCollectionsInfo info) {
            synchronized (collections) {
                for (RssDownloadCollectionsInfo c : collections) {
                    if (StringUtils3.isEqual(c.getSiteId(), info.getSiteId())) {
                        return;
                    }
                }
                collections.add(info);
            }
        }

        /**
         * Removes only the first collection with that siteId; as with addDownload, a run already
         * going keeps its own copy.
         */
        public void removeDownload(RssDownloadCollectionsInfo info) {
            synchronized (collections) {
                for (int i = 0; i < collections.size(); i++) {
                    if (StringUtils3.isEqual(collections.get(i).getSiteId(), info.getSiteId())) {
                        collections.remove(i);
                        return;
                    }
                }
            }
        }

        public void removeAll() {
            // The run is told to stop first; it marks its current collection canceled in its copy,
            // while this list is emptied.
            controller.cancel();
            synchronized (collections) {
                collections.clear();
            }
        }
    }

    /**
     * The download run: idle (index -1) until started, then running through the collections;
     * cancel() stops it after the article in hand, setEnabled(false) keeps it from starting.
     */
    public class DownloadController {
        private volatile boolean running;
        private volatile boolean started;
        private volatile boolean cancelled;
        private volatile boolean enabled = true;
        /**
         * -1 before any run and after reset; otherwise the index of the last collection the worker
         * began, which stays set after the run ends.
         */
        private volatile int currentIndex = -1;
        /**
         * Measured in hundreds per collection: 100 for each finished collection plus the percent
         * of the one in hand.
         */
        private volatile int progress;
        private volatile int completedCount;

        public void prepare() {
            binder.refresh();
        }

        /**
         * Returns the controller to the idle state that isIdle reports and lets refresh reload the
         * list. Every listed collection is marked as waiting.
         */
        public void reset() {
            cancelled = false;
            started = false;
            currentIndex = -1;
            progress = 0;
            completedCount = 0;
            synchronized (collections) {
                for (RssDownloadCollectionsInfo info : collections) {
                    info.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_WAITING);
                }
            }
        }

        public void start() {
            startDownload();
        }

        public void startDownload() {
            if (running || !enabled) {
                return;
            }
            // The network is checked only here, so a run that started on Wi-Fi goes on if the
            // connection changes later.
            if (wifiOnly() && !NetworkUtils2.isWifiConnected(RssDownloadService.this)) {
                if (listener != null) {
                    listener.onWifiOnly();
                }
                return;
            }
            // The flags are set before the thread starts, so a second startDownload returns at
            // once and isRunning is already true.
            running = true;
            started = true;
            cancelled = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadAll();
                }
            }).start();
        }

        public void cancel() {
            cancelled = true;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isStarted() {
            return started;
        }

        public boolean isPaused() {
            // True for a run that was stopped by cancel and has not been restarted or reset;
            // startDownload clears cancelled again.
            return started && !running && cancelled;
        }

        public boolean isIdle() {
            return !running && currentIndex == -1;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        /** Progress over all collections, 100 for each finished one. */
        public int getProgress() {
            return progress;
        }

        public int getCompletedCount() {
            return completedCount;
        }

        private void downloadAll() {
            List<RssDownloadCollectionsInfo> list;
            synchronized (collections) {
                // downloadAll works on this copy, so the binder can change the shared list while
                // the run goes on.
                list = new ArrayList<>(collections);
            }
            // After a cancel the loop stops, and the collections it has not reached keep their
            // earlier percent.
            for (int i = 0; i < list.size() && !cancelled; i++) {
                currentIndex = i;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onItemChanged();
                        }
                    }
                });
                RssDownloadCollectionsInfo info = list.get(i);
                boolean done = downloadCollection(i, info);
                // Cancel is checked before the result, so a collection whose items all finished is
                // still marked canceled when cancel came just after.
                if (cancelled) {
                    info.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_CANCELED);
                } else if (done) {
                    info.setPercent(100);
                    completedCount++;
                } else {
                    info.setPercent(RssDownloadCollectionsInfo.DOWNLOAD_FAILED);
                }
                // Failed and canceled collections also count a full 100: after the second of three
                // collections progress is 200, whatever its result.
                progress = (i + 1) * 100;
            }
            // cancelled is left as it was, so a run ended by cancel reads as paused afterwards.
            running = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            });
        }

        /**
         * The site's items and then each item's article; true when the item list could be read.
         */
        private boolean downloadCollection(final int index, final RssDownloadCollectionsInfo info) {
            String url = ApiUrls.getServer() + "/apps/rss/channelItems?siteId="
                    + NetworkUtils2.encode(info.getSiteId()) + "&type=" + info.getResourceType();
            List<RssChannelItemInfo> items = new ArrayList<>();
            // A null result means the request or its reply failed, and downloadAll marks the
            // collection failed. An empty item list skips the loop and returns true, so no
            // division by zero can happen.
            if (NPDataParser.parseChannelItems(url, items) == null) {
                return false;
            }
            SiteNewsDao siteStore = SiteNewsDao.getInstance(RssDownloadService.this, info.getSiteId());
            int count = 0;
            for (RssChannelItemInfo item : items) {
                if (cancelled) {
                    return false;
                }
                // Items already stored or without a link are not fetched but still count toward
                // the percent.
                if (!siteStore.exists(item.getId()) && !StringUtils3.isEmpty(item.getLink())) {
                    RssNewsDetailInfo detail = NPDataParser.fetchArticle(item, item.getLink());
                    siteStore.save(RssInfoConverter.newsDetailToSiteInfo(detail));
                }
                count++;
                // Integer percent of the items handled: the 3rd of 8 items gives 37.
                final int percent = count * 100 / items.size();
                info.setPercent(percent);
                // The collection at index 1 with 37 percent done gives 137.
                progress = index * 100 + percent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // index and percent are fixed when the event is posted, but the site
                            // name is read when it runs on the main thread.
                            listener.onProgress(index, info.getSiteName(), percent);
                        }
                    }
                });
            }
            return true;
        }

        private void post(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
