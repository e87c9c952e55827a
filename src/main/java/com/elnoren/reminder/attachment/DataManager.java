/*
 * Keeps a RemindDbHelper created from the supplied Context, together with that Context. Each
 * lifecycle method takes a Context argument and does nothing with it.
 */
package com.elnoren.reminder.attachment;

import android.content.Context;

import com.elnoren.reminder.storage.RemindDbHelper;

public class DataManager {
    private RemindDbHelper dbHelper;
    private Context context;

    public DataManager(Context context) {
        dbHelper = new RemindDbHelper(context);
        this.context = context;
    }

    public void init(Context context) {
    }

    public void start(Context context) {
    }

    public void stop(Context context) {
    }

    public void release(Context context) {
    }

}
