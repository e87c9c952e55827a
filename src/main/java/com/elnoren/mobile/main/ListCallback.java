/*
 * Delivers a loaded list of items of type T in one call.
 */
package com.elnoren.mobile.main;

import java.util.List;

public interface ListCallback<T> {
    void onItemsLoaded(List<T> data);
}
