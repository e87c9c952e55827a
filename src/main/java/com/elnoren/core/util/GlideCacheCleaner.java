package com.elnoren.core.util;

import android.content.Context;

import com.bumptech.glide.c_2;

public class GlideCacheCleaner {
    public static Boolean isClearing = false;
    /**
     * A call made while a clear is still running returns at once.
     */
    public static void clearGlideCache(Context context) {
        if(isClearing){
            return;
        }
        isClearing = true;
        c_2.c(context).a();
        isClearing = false;
    }

}
