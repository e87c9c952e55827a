/*
 * Caches the recipient list as a JSON string in a private preferences file and fills it from the
 * EmailHost delegate on fetch. Reading and clearing work without a delegate. Fetch returns null
 * and refresh does nothing when no delegate is set.
 */
package com.elnoren.email.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;

/**
 * 收件人列表缓存
 */

public class CurrentUserCache {
    private static final String PREF_NAME = "recipients";
    private static final String KEY_NAME = "recipients_key";
    private EmailHost delegate;

    public static CurrentUserCache getInstance() {
        return RecipientsHolder.INSTANCE;
    }

    private static class RecipientsHolder {
        private static CurrentUserCache INSTANCE = new CurrentUserCache();
    }

    private CurrentUserCache() {

    }

    /**
     * Pulls the list from the host and stores its text form before returning it, so getRecipients
     * then sees the same data.
     */
    public JSONArray fetchRecipients(Context context) {
        if (delegate != null) {
            JSONArray json = delegate.loadRecipients(context);
            saveRecipients(context, json.toString());
            return json;
        }
        return null;
    }

    public void saveRecipients(Context context, String json) {
        // Null or empty text is not written, so any previously cached list stays; commit writes
        // synchronously.
        if (!TextUtils.isEmpty(json)) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString(KEY_NAME, json).commit();
        }
    }

    public String getRecipients(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing is cached.
        return prefs.getString(KEY_NAME, "");
    }

    public void clearRecipients(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    public void setDelegate(EmailHost emailHost) {
        this.delegate = emailHost;
    }

    public void refreshDelegate() {
        if (delegate != null) {
            delegate.refresh();
        }
    }
}
