/*
 * Pairs a Context with a name string, both fixed at construction and read through getters; neither
 * is checked for null.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

public class ContextStringHolder {
    private Context context;
    private String name;

    public ContextStringHolder(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
