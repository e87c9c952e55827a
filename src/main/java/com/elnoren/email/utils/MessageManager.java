/*
 * Front for the local mail store. getInstance creates one MailDao on first use, and the query
 * methods fall back to a fixed result, logging any error, when there is no AppConfig.mailSession
 * or a call throws. notifyChanged fires the one listener set through setListener.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.util.Log;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.callback.MessageChangeListener;

public class MessageManager {
    private static final String TAG = "MessagesUtils.class";

    private static MessageManager INSTANCE;
    private static MailDao store;
    private MessageChangeListener listener;

    private MessageManager(){}

    /**
     * Only the first call's context is used, because later calls reuse the existing store. The DAO
     * gets the application context rather than the caller's context.
     */
    public static MessageManager getInstance(Context context){
        if(INSTANCE==null)
            INSTANCE = new MessageManager();
        if (store==null)
            store = new MailDao(context.getApplicationContext());
        return INSTANCE;
    }

    public boolean isEnabled(){
        return true;
    }

    /**
     * Returns 0 both when there is no session and when the query fails, so 0 alone does not prove
     * the store was read.
     */
    public int getUnreadCount(){
        int result = 0;
        try {
            if (AppConfig.mailSession==null||store==null)
                return result;
            result = store.getUnreadCount();
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    public void notifyChanged() {
        if(listener==null||store==null) return;
        listener.invoke();
    }

    /**
     * Returns true in every case, including when there is no session and after a logged failure.
     */
    public boolean clearMessages() {
        try{
            if (AppConfig.mailSession==null||store==null)
                return true;
            store.clearMails();
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e));
        }
        return true;
    }

    /**
     * Gives 0 when there is no session or the read fails.
     */
    public long getLastSyncTime() {
        long result = 0;
        try {
            if (AppConfig.mailSession==null||store==null)
                return result;
            try {
                result = store.getLastSyncTime();
            } catch (Exception e) {
                LogUtils2.error(TAG, Log.getStackTraceString(e));
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, Log.getStackTraceString(e));
        }
        return result;
    }

    public void setListener(MessageChangeListener listener) {
        this.listener = listener;
    }
}
