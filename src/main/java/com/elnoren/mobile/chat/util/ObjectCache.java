/*
 * Caches objects parsed by Gson, keyed by the JSON text itself together with the target class. On
 * a miss, get parses on the calling thread. getAsync returns a hit at once; otherwise it returns
 * null, parses on a shared executor and passes the value to the callback on the main thread. Both
 * add to one list and, once it reaches 1000 entries, cut the 201 added first.
 */
package com.elnoren.mobile.chat.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.common.ChatExecutors;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * App缓存
 */
public class ObjectCache {
    private static ObjectCache instance;
    private List<CacheEntry> entries;
    /**
     * Static, so all getAsync parsing shares this one executor.
     */
    private static Executor executor = ChatExecutors.newExecutor(2, 3, 5);

    private ObjectCache() {
        entries = Collections.synchronizedList(new ArrayList<CacheEntry>());
    }

    public static ObjectCache getInstance() {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        CacheEntry entry = null;
        // Iterating a copied array avoids holding the list's lock and cannot fail if another
        // thread adds or removes entries meanwhile.
        Object[] snapshot = entries.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            CacheEntry candidate = (CacheEntry) snapshot[i];
            // The type matches by Class identity, so a request for a subclass or superclass uses a
            // different entry.
            if (type == candidate.type && TextUtils.equals(key, candidate.key)) {
                candidate.lastAccessTime = System.currentTimeMillis();
                if (candidate.value != null) {
                    return (T) candidate.value;
                }
                // An entry found with a null value is reused and parsed again below rather than
                // duplicated.
                entry = candidate;
                break;
            }
        }

        trimIfOversized();
        if (entry == null) {
            entry = new CacheEntry();
            entry.key = key;
            entry.type = type;
            entry.lastAccessTime = System.currentTimeMillis();
            entries.add(entry);
        }
        T ret = GsonHelper.getInstance().fromJson(key, type);
        entry.value = ret;
        return ret;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAsync(final String key, final Class<T> type, final TaskCallback callback) {
        Object[] snapshot = entries.toArray();
        for (int i = 0; i < snapshot.length; i++) {
            CacheEntry entry = (CacheEntry) snapshot[i];
            // A hit returns the value directly and the callback is not called, so callers must
            // treat a non-null return as the result.
            if (entry != null && entry.value != null && type == entry.type && TextUtils.equals(key, entry.key)) {
                entry.lastAccessTime = System.currentTimeMillis();
                return (T) entry.value;
            }
        }

        // On a miss a new entry is always added, even if one with a null value already exists.
        new AsyncTask<Void, Void, CacheEntry>() {
            @Override
            protected CacheEntry doInBackground(Void... params) {
                return loadEntry(params);
            }

            @Override
            protected void onPostExecute(CacheEntry entry) {
                onResult(entry);
            }

            protected CacheEntry loadEntry(Void[] params) {
                trimIfOversized();

                CacheEntry entry = new CacheEntry();
                entry.key = key;
                entry.type = type;
                entry.lastAccessTime = System.currentTimeMillis();
                entries.add(entry);

                T ret = GsonHelper.getInstance().fromJson(key, type);
                entry.value = ret;
                return entry;
            }

            protected void onResult(CacheEntry entry) {
                if (callback != null && entry != null) {
                    // onPostExecute runs on the main thread, so the callback receives the value
                    // there.
                    callback.onPostExecute(entry.value);
                }
            }
        }.executeOnExecutor(executor);
        return null;
    }

    /**
     * 缓存数据量过大时清理部分数据
     */
    private void trimIfOversized() {
        if (entries.size() >= 1000) {
            evictEntries();
        }
    }

    private synchronized void evictEntries() {
        int i = 0;
        // Removes from the head, which holds the entries added first; lastAccessTime plays no
        // part. The check after each removal stops the loop after 201 removals, so 1000 entries
        // become 799.
        while (!entries.isEmpty()) {
            entries.remove(0);
            if (++i > 200) {
                break;
            }
        }
    }

    private class CacheEntry<T> {
        private String key;
        private Class<T> type;
        private T value;
        private long lastAccessTime;
    }
}
