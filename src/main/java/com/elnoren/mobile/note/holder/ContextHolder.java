/*
 * Holds an Android Context that is set once at construction and read only through getContext.
 */
package com.elnoren.mobile.note.holder;

import android.content.Context;

public class ContextHolder {
    private Context context;
    public ContextHolder(Context context) {
        this.context = context;
    }
    public Context getContext() {
        return context;
    }
}
