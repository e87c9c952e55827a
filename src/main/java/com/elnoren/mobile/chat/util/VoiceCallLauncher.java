/*
 * Starts an outgoing voice call to a user: it shows a toast instead if the chat client is not
 * connected or if VoiceCallManager reports a call in progress, and otherwise opens
 * VoiceCallActivity with the callee in the "username" extra.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.gartetor.util.ToastUtils;
import com.hyphenate.chat.EMClient;

/**
 * @description 语音电话功能,启动类
 */
public class VoiceCallLauncher {

    public static void startVoiceCall(Context mContext, String toUid) {
        String notConnectedText = mContext.getResources().getString(R.string.not_connect_to_server);
        if (!EMClient.getInstance().isConnected()) {
            ToastUtils.showText(mContext, notConnectedText);
        } else {
            boolean isPeerTalking = VoiceCallManager.isCalling();
            if(isPeerTalking) {
                ToastUtils.showText(mContext, "正在通话中");
            } else {
                mContext.startActivity(new Intent(mContext, VoiceCallActivity.class).putExtra("username", toUid)
                        .putExtra("isComingCall", false));
            }

        }
    }
}
