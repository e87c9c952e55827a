/*
 * Creates a group-chat text message tagged with a boolean attribute, recognizes it by that
 * attribute, and detects system tip messages by a string attribute.
 */
package com.elnoren.mobile.chat.util;

import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * 聊天初始化消息。
 */
public class InitMessages {
    /**
     * 用于标识是否为初始消息的属性。
     */
    public static final String INIT_MESSAGE_KEY = "init_message";

    /**
     * 创建一条初始消息
     */
    public static EMMessage createInitMessage() {
        // No sender or recipient is set here.
        EMMessage messageText = EMMessage.createSendMessage(EMMessage.Type.TXT);
        messageText.addBody(new EMTextMessageBody("欢迎"));
        messageText.setChatType(EMMessage.ChatType.GroupChat);
        messageText.setAttribute(INIT_MESSAGE_KEY, true);
        return messageText;
    }

    /**
     * 是否为一条初始化消息
     */
    public static boolean isInitMessage(EMMessage msg) {
        if (msg == null) {
            return false;
        }

        // Messages without the attribute count as false.
        return msg.getBooleanAttribute(INIT_MESSAGE_KEY, false);
    }


    /**
     * 是否是系统提示消息
     */
    public static boolean hasChatMessageTip(EMMessage msg) {
        if (msg == null) {
            return false;
        }
        // True only when the "chatMessageTip" attribute exists and is non-empty.
        return !TextUtils.isEmpty(msg.getStringAttribute("chatMessageTip", null));
    }

}
