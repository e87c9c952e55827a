/*
 * Opens the voice call screen for an incoming call broadcast, but only while CallReceiverManager
 * reports that it is registered; otherwise the broadcast is ignored.
 */
package com.elnoren.mobile.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.CallReceiverManager;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.hyphenate.util.EMLog;

/**
 * 接收呼叫的广播接收者
 */
public class CallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	    CallReceiverManager callReceiverManager = CallReceiverManager.getInstance();
	    if(!callReceiverManager.isRegistered()){
	    	return;
	    }

		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		// Any type other than "video", including a missing one, opens VoiceCallActivity with the
		// caller's id. A video call is only logged. FLAG_ACTIVITY_NEW_TASK is required because a
		// receiver's context is not an activity.
		if("video".equals(type) == false){
			context.startActivity(new Intent(context, VoiceCallActivity.class)
			.putExtra("username", from)
			.putExtra("isComingCall", true)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
