/*
 * Keeps at most maxSize entries in an access-ordered LinkedHashMap and drops the least recently
 * used one when a put goes over the limit. Every public method locks the cache, and onEntryRemoved
 * is called for each evicted, replaced or cleared value.
 */
package com.elnoren.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private LinkedHashMap<K, V> map;
    private int maxSize;
    private static final float LOAD_FACTOR = 0.75F;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
        // Sized so the map does not rehash before it holds maxSize entries: maxSize 100 gives
        // ceil(133.3) + 1 = 135, whose 0.75 threshold is 101.
        final int capacity = (int) Math.ceil(maxSize / LOAD_FACTOR) + 1;
        this.map = new LinkedHashMap<K, V>(capacity, LOAD_FACTOR, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
                // Runs after each insertion; with maxSize 2, a third distinct key makes the size
                // 3, so the entry least recently read or written is passed to onEntryRemoved and
                // dropped.
                boolean shouldRemove = size() > LruCache.this.maxSize;
                if (shouldRemove) {
                    LruCache.this.onEntryRemoved(entry.getKey(), entry.getValue());
                }
                return shouldRemove;
            }
        };
    }

    public synchronized V get(K key) {
        return this.map.get(key);
    }

    public synchronized void put(K key, V value) {
        V old = this.map.put(key, value);
        // Replacing a key's value reports the old value as removed, though the key stays.
        if (old != null) {
            LruCache.this.onEntryRemoved(key, old);
        }
    }

    public synchronized void evictAll() {
        for (Map.Entry<K, V> entry : this.map.entrySet()) {
            LruCache.this.onEntryRemoved(entry.getKey(), entry.getValue());
        }
        this.map.clear();
    }

    public synchronized int size2() {
        return this.map.size();
    }

    public synchronized Collection<Map.Entry<K, V>> entries() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<Map.Entry<K, V>>(map.entrySet());
    }

    protected void onEntryRemoved(K k, V v) {
    }
}
