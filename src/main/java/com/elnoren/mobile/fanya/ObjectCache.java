/*
 * A process-wide, lazily created map from string keys to arbitrary objects.
 */
package com.elnoren.mobile.fanya;

import java.util.HashMap;
import java.util.Map;

public class ObjectCache {
    private static ObjectCache instance;

    public static ObjectCache getInstance() {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    /**
     * Values come back as Object, so callers must cast.
     */
    Map<String, Object> cache = new HashMap<String, Object>();

    public void put(String key, Object object) {
        cache.put(key, object);
    }

    public Object get(String key) {
        return cache == null ? null : cache.get(key);
    }

    public void clear() {
        // Dropping the instance means the next getInstance call builds an empty replacement.
        cache.clear();
        instance = null;
    }
}
