/*
 * Null-tolerant emptiness check: null and collections with no elements both count as empty.
 */
package com.elnoren.email.utils;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty() || collection.size() == 0;
    }
}
