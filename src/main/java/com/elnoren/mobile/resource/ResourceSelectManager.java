package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Holds the callback of the page that opened the resource selector, so the selector can hand it
 * the chosen resources.
 */
public class ResourceSelectManager {

    private static ResourceSelectManager instance;

    private ResourceSelectCallback callback;

    private ResourceSelectManager() {
    }

    public static synchronized ResourceSelectManager getInstance() {
        if (instance == null) {
            instance = new ResourceSelectManager();
        }
        return instance;
    }

    public void setCallback(ResourceSelectCallback callback) {
        this.callback = callback;
    }

    /**
     * Hands the selection to the callback, if one is set.
     */
    public void deliver(List<Resource> resources) {
        if (callback != null) {
            callback.onSelected(resources);
        }
    }
}
