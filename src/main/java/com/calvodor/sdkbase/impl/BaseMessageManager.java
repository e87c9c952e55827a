/*
 * Handles incoming push notifications. A notification either triggers a server message fetch or
 * goes straight to the callback registered for its type. Text starting with "NMN" carries an id,
 * which is compared with stored maxima to decide whether a fetch is needed. Any other text is read
 * as "type,user id,body". The single instance is created eagerly and shared through getInstance.
 */
package com.calvodor.sdkbase.impl;

import android.text.TextUtils;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseMessageManager implements HttpCallback
{
	private static final String TAG = "BaseMessageManager";
	
	private static final BaseMessageManager mInstance = new BaseMessageManager();
	
	private BaseMessageManager()
	{
		
	}
	
	public static BaseMessageManager getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onThreadProgress(Progress progress)
	{
		
	}
	
	@Override
	public void onThreadResponse(Result msg)
	{
		if (msg.type == BaseHttpRequestType.BASE_ACK_MESSAGE)
		{

		}

	}

	/**
	 * 当有新消息时，GCM或者LPS终端会回调改接口
	 * @param message 消息体，若是RKCloud的GCM推送回调的是GCM推送内容体，若是RKCloud的LPS消息则是"NMN"+“-”+消息ID
	 */
	public void onReceivedMessage(String message)
	{
		
		// Nothing runs until config exists, and null or empty input is ignored.
		if(null != RKCloudImpl.config && !TextUtils.isEmpty(message))
		{

			RKCloudLog.d(TAG, String.format("onReceivedMessage--begin--message=%s", message));
			// 这里不判断登陆
			if (message.startsWith("NMN"))
			{
				long maxMessageId = RKCloudImpl.config.getLong("key_max_message_id", 0);
				RKCloudLog.d(TAG, "onReceivedMessage--maxMsgId=" + maxMessageId);

				long maxLpsMessageId = RKCloudImpl.config.getLong("key_max_lps_message_id", 0);
				RKCloudLog.d(TAG, "onReceivedMessage--maxLPSId=" + maxLpsMessageId);

				// 如果是登录通知,则获取msgid
				String[] message_lps_array = message.split("-");
				// The id is the part after the first '-'. Example: "NMN-42" with a stored LPS max
				// of 40 and a message max of 41 stores 42 and fetches; "NMN-40" is ignored.
				final long lps_id = Long.parseLong(message_lps_array[1]);
				RKCloudLog.d(TAG, "onReceivedMessage--Received NMN number= " + lps_id);
				if(lps_id <= maxLpsMessageId)
				{
					RKCloudLog.d(TAG, "onReceivedMessage--new LPS id <= old LPS id, so ignore and return.");
					return;
				}
				
				RKCloudLog.d(TAG, "onReceivedMessage--new LPS id > old LPS id");
				// The new LPS max is stored before the fetch decision, so the same notification
				// arriving again is dropped by the check above.
				RKCloudImpl.config.put("key_max_lps_message_id", lps_id);
				
				if(lps_id > maxMessageId)
				{

					RKCloudLog.d(TAG, "onReceivedMessage--new LPS id > old message id, so do get message");
					RKCloudImpl.rkCloudHttpKit.getMessage();
				}
				else
				{
					RKCloudLog.d(TAG, "onReceivedMessage--new LPS id <= old message id, so ignore");
				}
				
				
			}
			else
			{
				// GCM消息是"消息分类,用户id,消息体"这样格式的
				int index = message.indexOf(",");
				// A missing comma or an empty type field ends processing.
				if (index <= 0)
				{
					return;
				}
				
				int type = Integer.parseInt(message.substring(0, index));
				// Only types 0 to 3 are accepted.
				if (type < 0 || type > 3)
				{
					return;
				}
				
				HashMap<Integer, RKCloud.MessageCallBack> messageCallBackMap = RKCloudImpl.getMessageCallBacks();
				if (messageCallBackMap.get(type) != null)
				{
					// Skips the user id field. The body is everything after the second comma, so
					// it may itself contain commas. Example: "2,u1,a,b" gives type 2 and body
					// "a,b", delivered as a one-element list.
					index = message.indexOf(",", index + 1);
					if (index <= 0)
					{
						return;
					}
					
					ArrayList<String> messages = new ArrayList<String>();
					messages.add(message.substring(index + 1));
					messageCallBackMap.get(type).onMessageReceive(messages);
				}

			}
			RKCloudLog.d(TAG, "onReceivedMessage--end");
		}

	}
}
