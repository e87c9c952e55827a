// Stand-in for the Tencent XG push wrapper: com.qq.xg.PushActionListener.
package com.qq.xg;

import android.content.Context;

/** The app's receiver of push events. */
public interface PushActionListener {
    void onBindSuccess(Context context, String token);

    void onBindFaild(Context context, int status);

    void onNotifactionClicked(Context context, String title, String content, String customContent);

    void onMessageReceived(Context context, String message);
}
