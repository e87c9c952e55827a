// Stand-in for the native chat-room IM library com.ndk.cxim (JNI): com.ndk.cxim.CXIMMessage, one chat-room message.
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMMessageBody;

public class CXIMMessage {
    private final String sendUid;
    private final CXIMDefines.CXMessagetype messageType;
    private final long messageTimestamp;
    private final CXIMMessageBody[] messageBodys;

    public CXIMMessage(String sendUid, long messageTimestamp, CXIMDefines.CXMessagetype messageType,
                       CXIMMessageBody... messageBodys) {
        this.sendUid = sendUid;
        this.messageTimestamp = messageTimestamp;
        this.messageType = messageType;
        this.messageBodys = messageBodys;
    }

    public String getSendUid() {
        return sendUid;
    }

    /** When the message was sent, in milliseconds since the epoch. */
    public long getMessageTimestamp() {
        return messageTimestamp;
    }

    public CXIMDefines.CXMessagetype getMessageType() {
        return messageType;
    }

    public CXIMMessageBody[] getMessageBodys() {
        return messageBodys;
    }
}
