/*
 * Process-wide singleton that forwards reminder events to a single registered RemindListener.
 * Every call is dropped silently while no listener is set, and setting a new one replaces the old
 * one.
 */
package com.elnoren.reminder.callback;

import android.content.Context;

import com.elnoren.reminder.bean.RemindBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindDispatcher {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static RemindDispatcher instance = new RemindDispatcher();

    private RemindListener listener;

    public static RemindDispatcher getInstance() {
        return instance;
    }

    private RemindDispatcher() {

    }

    public void removeRemind(Context context, String url) {
        if (listener != null) {
            listener.openAttachment(context, url);
        }
    }

    public void addRemind(Context context, RemindBean remindBean) {
        if (listener != null) {
            listener.forwardRemind(context, remindBean);
        }
    }

    public void showNotification(Context context, String title) {
        try {
            // The argument is parsed as a JSON object and only its description string reaches the
            // listener. Malformed JSON or a missing key is printed and not passed on.
            JSONObject o = new JSONObject(title);
            String title2 = o.getString("description");
            if (listener != null) {
                listener.openLive(context, title2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void changeRemind(Context context, String title) {
        if (listener != null) {
            listener.openChatContent(context, title);
        }
    }

    public void setListener(RemindListener listener) {
        this.listener = listener;
    }

}
