/*
 * Clears Glide's memory cache, skipping the call while a static flag shows that a clear is already
 * under way.
 */
package com.elnoren.core.util;

import android.content.Context;

import com.bumptech.glide.Glide;

public class GlideCacheCleaner {
    public static Boolean isClearing = false;
    public static void clearGlideCache(Context context) {
        if(isClearing){
            return;
        }
        isClearing = true;
        Glide.get(context).clearMemory();
        isClearing = false;
    }

}
