package com.elnoren.mobile.chat.bean;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

/**
 * A message to send, not yet addressed: its IM message type and body. The sender makes one IM
 * message of it for each target conversation.
 */
public class ChatMessageBody {
    private EMMessage.Type type;
    private EMMessageBody messageBody;

    public ChatMessageBody(EMMessage.Type type, EMMessageBody messageBody) {
        this.type = type;
        this.messageBody = messageBody;
    }

    public EMMessage.Type getType() {
        return type;
    }

    public EMMessageBody getMessageBody() {
        return messageBody;
    }
}
