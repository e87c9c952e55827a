/*
 * Holds one JavaMail Session shared across the app through a lazily created singleton.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.content.Intent;

import com.elnoren.email.R;
import com.elnoren.email.activity.AccountActivity;

import javax.mail.Session;

public final class SessionHolder {
    private Session session;
    private SessionHolder(){}

    public static SessionHolder getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void clearSession(){
        this.session = null;
    }

    /**
     * When no session is stored, it shows a toast and starts AccountActivity;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch it. It still returns null in that
     * case, so callers must check the result.
     */
    public Session getSession(Context context) {
        if(session==null) {
            ToastUtils.showToastRes(context, R.string.session_invalid);
            Intent intent = new Intent(context,AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return session;
    }

    private static class InstanceHolder {
        static final SessionHolder INSTANCE = new SessionHolder();
    }


}
