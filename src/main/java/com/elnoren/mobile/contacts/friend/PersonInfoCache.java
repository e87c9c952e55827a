/*
 * An in-memory singleton map from string keys to values, where each entry expires on its own
 * timer. put stamps each entry with the current time and a TTL, 10 s by default. A fetch that does
 * not remove the entry refreshes its timestamp, so entries expire only after a stretch without
 * access. Every put and fetch also sweeps expired entries, and all map access is synchronized on
 * the map.
 */
package com.elnoren.mobile.contacts.friend;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PersonInfoCache {

    private static PersonInfoCache instance;
    private Map<String, CacheEntry> entries = new HashMap<>();

    private PersonInfoCache() {
    }

    public static PersonInfoCache getInstance() {
        if (instance == null) {
            instance = new PersonInfoCache();
        }
        return instance;
    }

    /**
     * Stores the entry with the default 10 s TTL.
     */
    public void put(String key, Object object) {
        put(key, object, 0);
    }

    /**
     * 缓存一个对象
     *
     * @param key      键
     * @param object   缓存对象
     * @param cacheTtl 缓存超时时间，毫秒数
     */
    public void put(String key, Object object, int cacheTtl) {
        // The sweep runs before inserting, so an expired entry under the same key is dropped
        // before being replaced.
        evictExpired();
        CacheEntry entry = new CacheEntry();
        entry.value = object;
        entry.timestamp = System.currentTimeMillis();
        // A TTL of zero or less keeps the 10000 ms default.
        if (cacheTtl > 0) {
            entry.ttl = cacheTtl;
        }
        synchronized (entries) {
            entries.put(key, entry);
        }
    }

    public <T> T take(String key) {
        return fetch(key, true);
    }

    /**
     * With remove true the entry is taken out; otherwise its timestamp is refreshed. For example,
     * a put at t=0 with a TTL of 10000 and a fetch at t=9000 means it expires only after t=19000.
     */
    public <T> T fetch(String key, boolean remove) {
        CacheEntry entry;
        if (remove) {
            synchronized (entries) {
                entry = entries.remove(key);
            }
        } else {
            synchronized (entries) {
                entry = entries.get(key);
                if (entry != null) {
                    entry.timestamp = System.currentTimeMillis();
                }
            }
        }
        // The entry is read before the sweep, so take can return a value whose TTL has passed if
        // no sweep has run since.
        evictExpired();
        if (entry == null) {
            return null;
        }
        // An unchecked cast: the caller's T decides the type, and a mismatch fails where the value
        // is used.
        return (T) entry.value;
    }

    private void evictExpired() {
        synchronized (entries) {
            Iterator<Map.Entry<String, CacheEntry>> it = entries.entrySet().iterator();
            long now = System.currentTimeMillis();
            while (it.hasNext()) {
                CacheEntry entry = it.next().getValue();
                // Age counts from the last put or non-removing fetch. The test is strict, so an
                // entry exactly ttl ms old survives.
                if (now - entry.timestamp > entry.ttl) {
                    it.remove();
                }
            }
        }
    }

    private class CacheEntry {
        private Object value;
        private long timestamp;
        private int ttl = 10 * 1000;
    }
}
