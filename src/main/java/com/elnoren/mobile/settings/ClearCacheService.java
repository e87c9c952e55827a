/*
 * A bound service whose binder holds the callback lists and runs each clear. clearItems copies the
 * items and tells every clear callback that the clear has started. A new thread then walks the
 * items in order, deleting each one's file tree and its shelf or download-center record, and posts
 * one progress count per item and then one finish through the main-looper handler. Registration
 * and notification share the two lists on the service, so a client registers through the binder
 * before calling clearItems to hear every event.
 */
package com.elnoren.mobile.settings;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes downloaded caches (courses, subjects, bookshelf books) for the clear-download screen.
 * Each item's files are at its path (a file or a folder), its children's likewise; a shelf book
 * leaves the shelf with its file, a course download the download center. The work runs off the
 * main thread; the callbacks hear of it on the main thread.
 */
public class ClearCacheService extends Service {

    public interface LoadCallback {
        void onLoadStart();

        void onLoadSuccess(ClearCacheData cacheData);

        void onLoadFailed();
    }

    public interface ClearCallback {
        void onClearProgress(int progress);

        void onClearStart();

        void onClearFinish();
    }

    /**
     * Bound to the main looper; the worker thread sends every progress and finish notice through
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LoadCallback> loadCallbacks = new ArrayList<LoadCallback>();
    private final List<ClearCallback> clearCallbacks = new ArrayList<ClearCallback>();
    private final ClearCacheBinder binder = new ClearCacheBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ClearCacheBinder extends Binder {

        /**
         * A callback already in the list is not added again, so registering it twice still gives
         * one call per event.
         */
        public void addLoadCallback(LoadCallback callback) {
            if (!loadCallbacks.contains(callback)) {
                loadCallbacks.add(callback);
            }
        }

        public void removeLoadCallback(LoadCallback callback) {
            loadCallbacks.remove(callback);
        }

        public void addClearCallback(ClearCallback callback) {
            if (!clearCallbacks.contains(callback)) {
                clearCallbacks.add(callback);
            }
        }

        public void removeClearCallback(ClearCallback callback) {
            clearCallbacks.remove(callback);
        }

        /**
         * Deletes the files of the given items; progress is the number of items done so far.
         */
        public void clearItems(List<ClearCacheItem> items) {
            // Copied so that changes the caller makes to its list after this call do not alter the
            // items the worker thread walks.
            final List<ClearCacheItem> toClear = new ArrayList<ClearCacheItem>(items);
            // Iterates over a copy so that a callback removing itself while being told does not
            // break the loop with a ConcurrentModificationException. onClearStart runs on the
            // calling thread, before the worker starts.
            for (ClearCallback callback : new ArrayList<ClearCallback>(clearCallbacks)) {
                callback.onClearStart();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Items are cleared one at a time in list order. With three items, progress
                    // goes 1, 2, 3 and then finish; with an empty list only start and finish are
                    // sent.
                    for (int i = 0; i < toClear.size(); i++) {
                        deleteItem(toClear.get(i));
                        if (toClear.get(i).getItemType() == ClearCacheItem.CACHE_TYPE_BOOKSHELF) { // no book left on the shelf without its file
                            new SqliteShelfDao(ClearCacheService.this).delete(toClear.get(i).getItemId());
                        } else if (toClear.get(i).getItemType() == ClearCacheItem.CACHE_TYPE_COURSE) { // nor a download kept without its file
                            DownloadTask task = new DownloadTask();
                            task.setId(toClear.get(i).getItemId());
                            DownloadManager.getInstance(ClearCacheService.this).removeTask(task);
                        }
                        // Copied into a final local for the posted Runnable; it counts the items
                        // done, not a percentage.
                        final int progress = i + 1;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (ClearCallback callback : new ArrayList<ClearCallback>(clearCallbacks)) {
                                    callback.onClearProgress(progress);
                                }
                            }
                        });
                    }
                    // Posted after every progress post on the same handler, so callbacks hear
                    // finish last.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ClearCallback callback : new ArrayList<ClearCallback>(clearCallbacks)) {
                                callback.onClearFinish();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The item's own path is deleted first, then each child item recursively; an item with a null
     * path still has its children cleared.
     */
    private static void deleteItem(ClearCacheItem item) {
        if (item.getItemPath() != null) {
            delete(new File(item.getItemPath()));
        }
        for (ClearCacheItem child : item.getChildItem()) {
            deleteItem(child);
        }
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory. listFiles gives
     * null for a plain file, so a file goes straight to delete.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
