/*
 * Wraps an Android Context in a public field that can be reassigned.
 */
package com.elnoren.mobile.note.holder;

import android.content.Context;

public class ContextBox {
    public Context context;

    public ContextBox(Context context) {
        this.context = context;
    }
}
