/*
 * Receives pushed messages and opened notifications forwarded by PushManager2.
 */
package com.elnoren.mobile.push;

import android.content.Context;

public interface PushCallback {

    void onMessage(Context context, String message);
    
    void onNotificationOpen(Context context, String title, String content, String custom);
}
