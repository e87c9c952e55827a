package com.elnoren.mobile.resource;

import android.content.Context;

import com.elnoren.mobile.sync.ResourceLogUploader;

/**
 * Records a resource that was opened (from a web page) in the recent-resource log.
 */
public class RecentResourceStore {

    public static void save(Context context, Resource resource) {
        ResourceLogUploader.getInstance().saveResource(context, resource);
    }
}
