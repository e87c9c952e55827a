package com.elnoren.download.record;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remembers, per task id, where a download comes from and goes to and its full size, so a stopped
 * download can be shown and resumed later. Kept in the preferences file "download_records".
 */
public class DownloadRecordStore {

    private static DownloadRecordStore instance;

    private final SharedPreferences prefs;

    private DownloadRecordStore(Context context) {
        prefs = context.getSharedPreferences("download_records", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    public void put(String id, String url, String path, long totalLen) {
        JSONObject record = new JSONObject();
        try {
            record.put("url", url);
            record.put("path", path);
            record.put("total", totalLen);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(id, record.toString()).apply();
    }

    /**
     * The record of the task, null when none is kept.
     */
    public JSONObject get(String id) {
        String json = prefs.getString(id, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void remove(String id) {
        prefs.edit().remove(id).apply();
    }
}
