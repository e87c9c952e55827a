/*
 * Builds local text messages that carry a ChatMessageTip, serialized to JSON, in the
 * "chatMessageTip" attribute, copying sender, recipient, chat type and direction from an existing
 * message. The send variants pass the result to ChatGroupHelper.insertMessage, optionally with a
 * caller-chosen timestamp in place of the current time.
 */
package com.elnoren.mobile.chat.util;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.elnoren.mobile.chat.manager.ChatGroupHelper;
import com.gartetor.common.GsonHelper;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TipMessageUtils {

	public static EMMessage createTipMessage(EMMessage originalMessage,
			ChatMessageTip chatMessageTip) {
		EMMessage message;
		// A received original yields a received tip and any other direction a sent one, so the tip
		// takes the same direction as the message it refers to.
		if (originalMessage.direct() == EMMessage.Direct.RECEIVE) {
			message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		} else {
			message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		}
		EMTextMessageBody txtBody;
		txtBody = new EMTextMessageBody(" ");
		try {
			message.setAttribute("chatMessageTip", new JSONObject(
					GsonHelper.getInstance().toJson(chatMessageTip)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.addBody(txtBody);
		message.setFrom(originalMessage.getFrom());
		message.setTo(originalMessage.getTo());
		message.setChatType(originalMessage.getChatType());
		message.setMsgTime(System.currentTimeMillis());
		return message;
	}

	public static EMMessage createTipMessage(EMMessage originalMessage,
			String content) {
		ChatMessageTip chatMessageTip = new ChatMessageTip();
		chatMessageTip.setMsg(content);
		return createTipMessage(originalMessage, chatMessageTip);
	}

	public static void sendTipMessage(EMMessage originalMessage, String content) {
		EMMessage message = createTipMessage(originalMessage, content);
		ChatGroupHelper.insertMessage(message);
	}

	public static void sendTipMessageAt(EMMessage originalMessage,
			String content, long time) {
		EMMessage message = createTipMessage(originalMessage, content);
		message.setMsgTime(time);
		ChatGroupHelper.insertMessage(message);
	}
}
